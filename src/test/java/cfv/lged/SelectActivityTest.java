/*
 * Exercises SelectActivity's cascade of project, upazila and scheme spinners. Each load is an
 * AsyncTask, so every selection is followed by runTasks. The tests check the loaded lists, the
 * placeholders and toasts when a load is rejected, the extras passed to the picture and video
 * screens, the guards against missing choices, logout, the footer link, the location settings
 * prompt, and the update check.
 */
package cfv.lged;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SelectActivityTest extends AppTest {

	/**
	 * The project list is requested during setup, and runTasks lets it arrive before the test
	 * reads the spinner.
	 */
	private SelectActivity select(String password) {
		Intent intent = new Intent(app, SelectActivity.class).putExtra("username", "field1").putExtra("password", password);
		SelectActivity select = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
		runTasks();
		return select;
	}

	/**
	 * setSelection triggers the spinner's selection handling, and runTasks completes any load it
	 * started.
	 */
	private void pick(SelectActivity select, int spinner, int position) {
		((Spinner) select.findViewById(spinner)).setSelection(position);
		runTasks();
	}

	/**
	 * Each entry is read through the adapter's toString, so the arrays compare as the labels
	 * shown.
	 */
	private static String[] items(SelectActivity select, int spinner) {
		Spinner s = (Spinner) select.findViewById(spinner);
		String[] items = new String[s.getAdapter().getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = s.getAdapter().getItem(i).toString();
		}
		return items;
	}

	@Test
	public void loadsProjects() {
		SelectActivity select = select("secret1");

		// The placeholder stays at position 0, and the projects follow in server order.
		assertEquals("[Select Project, Rural Roads Improvement, Growth Centre Markets, Flood Shelters]",
				Arrays.toString(items(select, R.id.spinner_projects)));
	}

	@Test
	public void upazilaChoiceLoadsSchemes() {
		SelectActivity select = select("secret1");
		assertEquals(View.GONE, select.findViewById(R.id.sp2).getVisibility());
		// Position 1 is a real project, which reveals the upazila row sp2; the placeholder leaves
		// it hidden.
		pick(select, R.id.spinner_projects, 1);
		assertEquals(View.VISIBLE, select.findViewById(R.id.sp2).getVisibility());

		pick(select, R.id.spinner_upazila, 2); // Gazipur-S, 200
		assertEquals(View.VISIBLE, select.findViewById(R.id.sp3).getVisibility());
		assertEquals("[Select Scheme, Gazipur-S road repair, Gazipur-S culvert]",
				Arrays.toString(items(select, R.id.spinner_schemes)));
		pick(select, R.id.spinner_upazila, 3); // Kaliakoir, 201
		assertEquals("[Select Scheme, Kaliakoir bridge]", Arrays.toString(items(select, R.id.spinner_schemes)));
		pick(select, R.id.spinner_upazila, 1); // All Upazila, -1
		// Only the count is checked for all upazilas: five entries, against three and two for the
		// single upazilas above.
		assertEquals(5, items(select, R.id.spinner_schemes).length);
	}

	@Test
	public void failedLoadsKeepPlaceholders() {
		// The server rejects this password, so the project load fails and only the placeholder
		// remains.
		SelectActivity select = select("wrong");
		assertEquals("[Select Project]", Arrays.toString(items(select, R.id.spinner_projects)));
		assertEquals(app.getString(R.string.msg_error_project_loading_fail), ShadowToast.getTextOfLatestToast());

		select = select("secret1");
		// The password field is set directly, so later loads in this session send a value the
		// server refuses.
		select.password = "changed"; // the server no longer takes the session's password
		pick(select, R.id.spinner_projects, 1);
		pick(select, R.id.spinner_upazila, 2);
		assertEquals("[Select Scheme]", Arrays.toString(items(select, R.id.spinner_schemes)));
		assertEquals(app.getString(R.string.msg_error_scheme_loading_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureAndVideoOpenWithTheChoice() {
		SelectActivity select = select("secret1");
		pick(select, R.id.spinner_projects, 1);
		pick(select, R.id.spinner_upazila, 2);
		// Scheme position 2 is Gazipur-S culvert, whose id 102 is checked below.
		pick(select, R.id.spinner_schemes, 2);

		select.findViewById(R.id.but_picture).performClick();
		Intent picture = shadowOf(select).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(1, picture.getIntExtra("project_id", 0));
		assertEquals("Rural Roads Improvement", picture.getStringExtra("project_name"));
		assertEquals(102, picture.getIntExtra("scheme_id", 0));
		assertEquals("Gazipur-S culvert", picture.getStringExtra("scheme_name"));
		assertEquals("field1", picture.getStringExtra("username"));
		assertEquals("secret1", picture.getStringExtra("password"));

		select.findViewById(R.id.but_video).performClick();
		Intent video = shadowOf(select).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(102, video.getIntExtra("scheme_id", 0));
	}

	@Test
	public void pictureAndVideoNeedProjectAndUpazila() {
		SelectActivity select = select("secret1");
		// Each button is tried with project 0, the placeholder, and then with project 2 while its
		// upazila is still unchosen, giving the two different toasts.
		for (int button : new int[]{R.id.but_picture, R.id.but_video}) {
			pick(select, R.id.spinner_projects, 0);
			select.findViewById(button).performClick();
			assertEquals(app.getString(R.string.msg_no_project_selected), ShadowToast.getTextOfLatestToast());
			pick(select, R.id.spinner_projects, 2);
			select.findViewById(button).performClick();
			assertEquals(app.getString(R.string.msg_no_upazila_selected), ShadowToast.getTextOfLatestToast());
		}
		// None of the four clicks may start an activity.
		assertNull(shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void logoutForgetsPassword() {
		SelectActivity select = select("secret1");
		SharedPreferences prefs = app.getSharedPreferences("LGED", 0);
		// The credentials are stored after setup so the effect of logout alone is measured.
		prefs.edit().putString("USERNAME", "field1").putString("PASSWORD", "secret1").commit();

		select.findViewById(R.id.but_logout).performClick();

		assertEquals("field1", prefs.getString("USERNAME", null));
		// Logout keeps the username for the next login but blanks the password, so automatic login
		// cannot happen.
		assertEquals("", prefs.getString("PASSWORD", null));
		assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
		assertTrue(select.isFinishing());
	}

	@Test
	public void footerOpensVendorWebsite() {
		SelectActivity select = select("secret1");
		select.findViewById(R.id.footerLL).performClick();

		Intent web = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.vendor.example/", web.getDataString());
	}

	@Test
	public void locationOffPromptsForSettings() {
		// Both providers are off, so the GPS prompt is shown during setup.
		locationFix(null, 0, 0);
		SelectActivity select = select("secret1");

		AlertDialog gps = null;
		// Several dialogs may be shown, so the loop picks the AlertDialog titled "GPS".
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && "GPS".equals(shadowOf((AlertDialog) d).getTitle().toString())) {
				gps = (AlertDialog) d;
			}
		}
		// If no such dialog was shown, gps stays null and this line throws, failing the test.
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(select).getNextStartedActivity().getAction());
	}

	@Test
	public void updateCheckFindsNoUpdate() {
		SelectActivity select = select("secret1");

		assertFalse(select.isFinishing());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf handles a dialog with no title without throwing.
			assertFalse(d instanceof AlertDialog && "Update available".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())));
		}
	}
}
