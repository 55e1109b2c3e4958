/*
 * Calls JSONfunctions.getJSONfromURL directly against the local API server that AppTest starts. It
 * checks the login reply's status flag for GET, for POST and for a rejected password, and checks
 * an unauthenticated projects request. It also expects null when the reply is not JSON or when
 * nothing answers.
 */
package cfv.lged;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.junit.Test;

public class JSONfunctionsTest extends AppTest {
	private String api() {
		return app.getString(R.string.url_api_base);
	}

	/**
	 * Only the password varies between calls; the username and app key are the same every time.
	 */
	private List<NameValuePair> login(String password) {
		return Arrays.<NameValuePair>asList(new BasicNameValuePair("username", "field1"),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("apikey", app.getString(R.string.app_key)));
	}

	@Test
	public void getsJsonByGetAndPost() throws JSONException {
		assertTrue(JSONfunctions.getJSONfromURL(api() + "api/login/", "GET", login("secret1")).getBoolean("status"));
		assertTrue(JSONfunctions.getJSONfromURL(api() + "api/login/", "POST", login("secret1")).getBoolean("status"));
		assertFalse(JSONfunctions.getJSONfromURL(api() + "api/login/", "POST", login("wrong")).getBoolean("status"));
		assertFalse(JSONfunctions.getJSONfromURL(api() + "api/get_projects/").getBoolean("status"));
	}

	@Test
	public void givesNullWithoutJson() {
		assertNull(JSONfunctions.getJSONfromURL(api() + "not-json"));
		// Nothing is expected to listen on loopback port 1, so the connection fails and null is
		// returned instead of an exception.
		assertNull(JSONfunctions.getJSONfromURL("http://127.0.0.1:1/api/login/", "POST", login("secret1")));
	}
}
