/*
 * Drives MainActivity's login screen through Robolectric. Each test fills the username, password
 * and remember box, clicks login, and then runs the queued AsyncTasks so the request to the local
 * API server completes. The tests check the "LGED" shared preferences, the next started activity
 * and its extras, the failure toast, automatic login from stored credentials, and that login waits
 * for runtime permissions.
 */
package cfv.lged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	private MainActivity loginWith(String username, String password, boolean remember) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.text_username)).setText(username);
		((EditText) main.findViewById(R.id.text_password)).setText(password);
		((CheckBox) main.findViewById(R.id.chk_remember)).setChecked(remember);
		main.findViewById(R.id.but_login).performClick();
		// Without this, the login AsyncTask stays queued on the paused executor, so neither
		// preferences nor a started activity would exist yet.
		runTasks();
		return main;
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("LGED", 0);
	}

	@Test
	public void loginStoresCredentialsAndOpensSelect() {
		MainActivity main = loginWith("field1", "secret1", true);

		assertEquals("field1", prefs().getString("USERNAME", null));
		assertEquals("secret1", prefs().getString("PASSWORD", null));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("field1", next.getStringExtra("username"));
		assertEquals("secret1", next.getStringExtra("password"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void loginNotRememberedStoresNoPassword() {
		loginWith("field2", "secret2", false);

		assertEquals("field2", prefs().getString("USERNAME", null));
		// With remember off, the password key is written as an empty string rather than removed,
		// so the null default is not returned.
		assertEquals("", prefs().getString("PASSWORD", null));
	}

	@Test
	public void wrongPasswordFailsLogin() {
		MainActivity main = loginWith("field1", "wrong", true);

		assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// A failed login writes nothing at all, not even the username.
		assertFalse(prefs().contains("USERNAME"));
	}

	@Test
	public void rememberedUserLogsInByItself() {
		// These are stored before the activity is built, so its setup finds them and fills the
		// form itself.
		prefs().edit().putString("USERNAME", "field1").putString("PASSWORD", "secret1").commit();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("field1", ((EditText) main.findViewById(R.id.text_username)).getText().toString());
		assertTrue(((CheckBox) main.findViewById(R.id.chk_remember)).isChecked());
		// The automatic login's request is only queued during setup and completes here.
		runTasks();

		assertEquals(SelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginWaitsForPermissions() {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity main = loginWith("field1", "secret1", true);

		// Both permissions are asked for in one request, in this order.
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION),
				Arrays.asList(asked.requestedPermissions));
		assertFalse(prefs().contains("USERNAME"));

		// Granting alone does not log in here. The test clicks login again before it expects the
		// username to be stored.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		main.findViewById(R.id.but_login).performClick();
		runTasks();
		assertEquals("field1", prefs().getString("USERNAME", null));
	}
}
