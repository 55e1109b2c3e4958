/*
 * Stand-in for the SweetAlertDialog library, which no registry reachable here serves: a plain
 * AlertDialog with a title, a text and two buttons, each calling its listener with the dialog.
 * Only the members the app calls.
 */
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SweetAlertDialog extends AlertDialog {
	public static final int SUCCESS_TYPE = 2;

	private OnSweetClickListener confirmListener;
	private OnSweetClickListener cancelListener;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
	}

	public SweetAlertDialog setTitleText(String text) {
		setTitle(text);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		setMessage(text);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		setButton(BUTTON_POSITIVE, text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (confirmListener != null) confirmListener.onClick(SweetAlertDialog.this);
			}
		});
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		setButton(BUTTON_NEGATIVE, text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (cancelListener != null) cancelListener.onClick(SweetAlertDialog.this);
			}
		});
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelListener = listener;
		return this;
	}

	public void dismissWithAnimation() {
		dismiss();
	}
}
