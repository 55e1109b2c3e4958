/*
 * Shows a login form, fills it from the "LGED" SharedPreferences and, when both a username and a
 * password are stored, starts a login by itself. A login tap first makes sure storage and
 * fine-location permissions are granted, then hands the three form values to AttemptLogin.
 * AttemptLogin shows a blocking progress dialog, posts the credentials with the app key to the
 * api/login/ endpoint off the UI thread, and reads the boolean "status" from the JSON reply. On
 * success it stores the credentials and opens SelectActivity with them; on failure it shows a
 * toast.
 */
package cfv.lged;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

public class MainActivity extends Activity {
	private EditText text_username = null;
	private EditText text_password = null;
	private CheckBox chk_remember;
	private Button but_login;
	private ProgressDialog progress_login;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		text_username = (EditText)this.findViewById(R.id.text_username);
		text_password = (EditText)this.findViewById(R.id.text_password);
		chk_remember = (CheckBox)this.findViewById(R.id.chk_remember);
		but_login = (Button)this.findViewById(R.id.but_login);
		
		SharedPreferences settings = getSharedPreferences("LGED", Context.MODE_PRIVATE);
		String username = settings.getString("USERNAME", "");
		String password = settings.getString("PASSWORD", "");
		
		text_username.setText(username);
		text_password.setText(password);


		checkPermissions(this);


		
		// A password is stored only when "remember" was ticked, so a non-empty stored password
		// means the box was on last time; ticking it again keeps it on for the automatic login
		// that performClick starts.
		if (username.length() > 0 && password.length() > 0) {
			chk_remember.setChecked(true);
			but_login.performClick();
		}
						
	}	
	
	/**
	 * Login proceeds only when both permissions are already granted; otherwise the request is sent
	 * and this tap ends, so the user has to tap again after answering.
	 */
	public void click_but_login(View v) {

		checkPermissions(getApplicationContext());
		if(!isAllPermissionsGranted(MainActivity.this)){
			return;
		}
		
		String username = text_username.getText().toString();
		String password = text_password.getText().toString();
		// Encoded as "1"/"0" because AsyncTask parameters here are all Strings; doInBackground
		// decodes it back.
		String remember = chk_remember.isChecked() ? "1" : "0";

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(!isAllPermissionsGranted(getApplicationContext())){
				askPermissions(MainActivity.this);
			}
		}
		new AttemptLogin().execute(username, password, remember);
	}


	private void checkPermissions(Context context){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(!isAllPermissionsGranted(context)){
				askPermissions(MainActivity.this);
			}
		}
	}

	/**
	 * Returns false at the first of the two permissions that is not granted, and true only if both
	 * are.
	 */
	private boolean isAllPermissionsGranted(Context context){
		String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
		for(String permission : permissions) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Asks for both permissions in one dialog with request code 200; the answer arrives
	 * asynchronously, after the caller has returned.
	 */
	private void askPermissions(Activity activity){
		ActivityCompat.requestPermissions(activity, new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION
		}, 200);
	}
	
	/**
	 * Fields are written in doInBackground on a worker thread and read in onPostExecute on the UI
	 * thread; login_status starts false.
	 */
	private class AttemptLogin extends AsyncTask<String, Void, Void> {
		String username;
		String password;
		boolean remember;
		boolean login_status;
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progress_login = new ProgressDialog(MainActivity.this);
			progress_login.setMessage("Please wait ....");
			// Not cancelable, so the form can't be used again until onPostExecute dismisses it.
			progress_login.setCancelable(false);
			progress_login.show();
		}
		

		@Override
		protected Void doInBackground(String... args) {
			username = args[0];
			password = args[1];
			// Arguments must come in the order username, password, remember flag.
			remember = args[2].equals("1");


			try {
				HttpRequest request = HttpRequest.post(getResources().getString(R.string.url_api_base) + "api/login/");
				request.part("username", username);
				request.part("password", password);
				request.part("apikey", getResources().getString(R.string.app_key));

				// Any non-2xx reply counts as a failed login, as does any exception below,
				// including a reply without a boolean "status" field.
				if (request.ok()) {
					JSONObject jObject = new JSONObject(request.body());
					login_status = jObject.getBoolean("status");
				} else {
					System.out.println("Response wrong");
					login_status = false;
					System.out.println(request.code());
				}

			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
				login_status = false;
			}

			return null;
		}
		
	
		@Override
		protected void onPostExecute(Void result) {
			progress_login.dismiss();
			
			if(login_status){
    			// Store username and password in SharedPreferences
    			SharedPreferences settings = getSharedPreferences("LGED", Context.MODE_PRIVATE);
    			// The username is always saved; the password becomes "" when remember is off,
    			// which stops the automatic login in onCreate next time.
    			settings.edit().putString("USERNAME", username)
    			                             .putString("PASSWORD", remember ? password : "")
    			                             .commit();

    			// Redirect to schemes Screen
        		Intent i = new Intent(MainActivity.this, SelectActivity.class);
        		i.putExtra("username", username); //username passed
        		i.putExtra("password", password); //password passed
        		startActivity(i);
        		finish();
			}
			else{
				Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_SHORT).show();
			}
						
		}
	}
	
 
}
