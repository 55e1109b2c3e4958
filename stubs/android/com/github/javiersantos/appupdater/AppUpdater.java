/*
 * Stand-in for the AppUpdater library, which no registry reachable here serves. Checking for an
 * update needs the app store, which is not here: it keeps its settings, finds no update and shows
 * nothing. Only the members the app calls.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;

public class AppUpdater {
	private final Context context;
	private String titleUpdate, contentUpdate, buttonUpdate, buttonDismiss, buttonDoNotShowAgain;
	private int iconResId;
	private boolean cancelable = true;

	public AppUpdater(Context context) {
		this.context = context;
	}

	public AppUpdater setTitleOnUpdateAvailable(String title) {
		titleUpdate = title;
		return this;
	}

	public AppUpdater setContentOnUpdateAvailable(String content) {
		contentUpdate = content;
		return this;
	}

	public AppUpdater setButtonUpdate(String text) {
		buttonUpdate = text;
		return this;
	}

	public AppUpdater setButtonDismiss(String text) {
		buttonDismiss = text;
		return this;
	}

	public AppUpdater setButtonDoNotShowAgain(String text) {
		buttonDoNotShowAgain = text;
		return this;
	}

	public AppUpdater setIcon(int iconResId) {
		this.iconResId = iconResId;
		return this;
	}

	public AppUpdater setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	/** No store answers here, so no newer version is ever found and no dialog is shown. */
	public void start() {
	}
}
