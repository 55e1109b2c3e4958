/*
 * Lets a signed-in user pick a project, then an upazila, then a scheme through three chained
 * spinners, and opens the picture or video screen with that choice and the login credentials.
 * onCreate hides the second and third levels, fills the upazila spinner from fixed arrays and
 * starts LoadProjects, which posts the credentials to the get_projects endpoint and fills the
 * project spinner. Choosing a project reveals the upazila spinner; choosing an upazila starts
 * LoadSchemes, which posts project_id and upazila_id and fills the scheme spinner. The project_id
 * and upazila_id fields carry the selection from the listeners to the background task, and index 0
 * of every list is a placeholder with id 0.
 */
package cfv.lged;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectActivity extends Activity {

    Spinner spinner_projects, spinner_upazila, spinner_schemes;

    /**
     * Parallel to projects_name and schemes_name: the object at index i backs the label shown at
     * spinner position i, so a spinner position can index these lists directly. Each loader task
     * replaces both lists with new ones whose index 0 is the placeholder.
     */
    ArrayList<Project> projects;
    ArrayList<Scheme> schemes;

    ArrayList<String> projects_name;
    ArrayList<String> schemes_name;

    int project_id = 0; // 0 means no project id selected
    /**
     * Set from the upazila spinner's id column: 0 for the placeholder row, -1 for the "All
     * Upazila" row, otherwise the chosen row's id. The click handlers refuse to continue while it
     * is 0, and LoadSchemes sends it to the server.
     */
    int upazila_id = 0;

    String username;
    String password;
    /**
     * Shared by both loader tasks: each one creates a new dialog in onPreExecute and dismisses the
     * field's current dialog in onPostExecute.
     */
    ProgressDialog pDialog;

    private LinearLayout footerLL;
    /**
     * Containers for the upazila (sp2) and scheme (sp3) levels, hidden and shown together with
     * their spinners.
     */
    private RelativeLayout sp1, sp2, sp3;


    /**
     * Shows the settings prompt only when isLocationEnabled returns false; nothing happens when
     * both providers are on.
     */
    public static void checkLocationAccess(final Context context) {
        if (!isLocationEnabled(context)) {
            showGpsSettingAlert(context, false);
        }
    }

    /**
     * The Settings button opens the system location-source settings screen through the given
     * context; Cancel only closes the dialog, so the caller continues without location access.
     */
    public static void showGpsSettingAlert(final Context mContext, final Boolean showWarnAlert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("GPS");
        builder.setMessage("GPS is not enabled. Please enable it from settings.");
        builder.setPositiveButton(
                "Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mContext.startActivity(intent);
                    }
                });
        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Both GPS_PROVIDER and NETWORK_PROVIDER must be on. The prompt shows when either is off.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Logs just the network provider's state under the tag "Location"; the returned value
        // still checks both providers.
        Log.d("Location", "" + manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the GPS prompt, if needed, appears over this screen as it
        // first loads.
        SelectActivity.checkLocationAccess(this);
        // The credentials arrive as String extras from the launching screen; both are null if the
        // extras are missing, and they are forwarded unchanged to every request and to the next
        // screen.
        username = (String) (getIntent().getSerializableExtra("username"));
        password = (String) (getIntent().getSerializableExtra("password"));
        setContentView(R.layout.activity_select);

        spinner_projects = (Spinner) findViewById(R.id.spinner_projects);
        spinner_upazila = (Spinner) findViewById(R.id.spinner_upazila);
        spinner_schemes = (Spinner) findViewById(R.id.spinner_schemes);

        sp1 = (RelativeLayout) findViewById(R.id.sp1);
        sp2 = (RelativeLayout) findViewById(R.id.sp2);
        sp3 = (RelativeLayout) findViewById(R.id.sp3);

        // Footer Click Home
        footerLL = (LinearLayout) findViewById(R.id.footerLL);
        // Tapping the footer opens a fixed web page in whichever app handles ACTION_VIEW for that
        // URL.
        footerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // go to website

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.vendor.example/"));
                startActivity(i);
            }
        });

        // Only the project level is shown at first. INVISIBLE keeps each spinner's space in the
        // layout, while GONE removes the sp2 and sp3 containers entirely.
        spinner_upazila.setVisibility(View.INVISIBLE);
        spinner_schemes.setVisibility(View.INVISIBLE);
        sp2.setVisibility(View.GONE);
        sp3.setVisibility(View.GONE);

        // The upazila adapter is set before any project loads, so the project listener can later
        // reset it with setSelection(0).
        makeUpazilaSpinner();
        new LoadProjects().execute();
    }

    public void makeUpazilaSpinner() {

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // ids and names are parallel arrays of the same length: row i gets ids[i] and names[i].
        // For example, row 3 pairs "201" with "Kaliakoir", so choosing it sets upazila_id to 201.
        String ids[] = new String[]{"0", "-1", "200", "201", "202", "203", "204"};
        String names[] = new String[]{"Select Upazila", "All Upazila", "Gazipur-S", "Kaliakoir",
                "Kaliganj", "Kapasia", "Sreepur"};

        for (int i = 0; i < ids.length; i++) {
            Map<String, String> datum = new HashMap<String, String>();
            datum.put("id", ids[i]);
            datum.put("name", names[i]);
            data.add(datum);
        }

        // Each spinner item is the row's Map itself, which is why the selection listener can cast
        // getSelectedItem() back to a Map and read its "id".
        SimpleAdapter adapter = new SimpleAdapter(this, data, android.R.layout.simple_spinner_item,
                new String[]{"name", "id"}, new int[]{android.R.id.text1, android.R.id.text2});

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_upazila.setAdapter(adapter);

        spinner_upazila.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Any upazila change first hides the scheme level and moves it back to its
                        // placeholder, so a scheme from an earlier upazila cannot remain selected.
                        spinner_schemes.setVisibility(View.INVISIBLE);
                        sp3.setVisibility(View.GONE);
                        spinner_schemes.setSelection(0);
                        // Position 0 is the "Select Upazila" row and clears upazila_id. Any other
                        // row parses its id string; position 1 gives -1. It then loads schemes for
                        // that upazila and the current project_id.
                        if (position > 0) {
                            Map<String, String> datum = (Map<String, String>) parent.getSelectedItem();
                            upazila_id = Integer.valueOf(datum.get("id"));
                            Log.d("Upazila", upazila_id + " - " + datum.get("name"));
                            LoadSchemes loadSchemes = new LoadSchemes();
                            loadSchemes.execute(position);
                        } else {
                            upazila_id = 0;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the update check repeats each time this screen returns to the
        // foreground; setCancelable(false) stops the user from dismissing the dialog by tapping
        // outside it or pressing back.
        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater.setTitleOnUpdateAvailable("Update available")
                .setContentOnUpdateAvailable("Check out the latest version available of LGED App!")
                .setButtonUpdate("Update now")
                .setButtonDismiss("")
                .setButtonDoNotShowAgain("")
                .setIcon(R.drawable.ic_update)
                .setCancelable(false) // Dialog could not be cancelable
                .start();
    }

    /**
     * Reads the project from the spinner's current position instead of the project_id field.
     * Position 0 is the placeholder with id 0, which shows the "no project" toast. The upazila
     * check runs only after a real project is chosen.
     */
    public void click_but_picture(View view) {
        int spinner_project_id = spinner_projects.getSelectedItemPosition();
        int project_id = projects.get(spinner_project_id).getProjectId();

        if (project_id > 0) {
            if(upazila_id == 0)
            {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_no_upazila_selected, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            String project_name = projects.get(spinner_project_id).getProjectName();

            int spinner_scheme_id = spinner_schemes.getSelectedItemPosition();
            // Relies on schemes having been built by LoadSchemes, which choosing an upazila
            // starts. The scheme placeholder has id 0 and gives an empty scheme_name, which the
            // next screen shows as "No Scheme Selected".
            int scheme_id = schemes.get(spinner_scheme_id).getSchemeId();
            String scheme_name = "";
            if (scheme_id > 0) {
                scheme_name = schemes.get(spinner_scheme_id).getSchemeName();
            }

            Intent intent = new Intent(this, PictureActivity.class);
            // The next screen reads these extras with getSerializableExtra and casts them to
            // Integer and String, so their types here must stay int and String.
            intent.putExtra("project_id", project_id);
            intent.putExtra("project_name", project_name);

            intent.putExtra("scheme_id", scheme_id);
            intent.putExtra("scheme_name", scheme_name);

            intent.putExtra("username", username);
            intent.putExtra("password", password);

            startActivity(intent);
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_no_project_selected, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Follows the same checks and extras as click_but_picture, but opens VideoActivity.
     */
    public void click_but_video(View view) {
        int spinner_project_id = spinner_projects.getSelectedItemPosition();
        int project_id = projects.get(spinner_project_id).getProjectId();

        if (project_id > 0) {
            if(upazila_id == 0)
            {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_no_upazila_selected, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            String project_name = projects.get(spinner_project_id).getProjectName();

            int spinner_scheme_id = spinner_schemes.getSelectedItemPosition();
            int scheme_id = schemes.get(spinner_scheme_id).getSchemeId();
            String scheme_name = "";
            if (scheme_id > 0) {
                scheme_name = schemes.get(spinner_scheme_id).getSchemeName();
            }

            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra("project_id", project_id);
            intent.putExtra("project_name", project_name);

            intent.putExtra("scheme_id", scheme_id);
            intent.putExtra("scheme_name", scheme_name);

            intent.putExtra("username", username);
            intent.putExtra("password", password);

            startActivity(intent);
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_no_project_selected, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void click_but_logout(View view) {
        // Keeps the username in the "LGED" preferences but stores an empty password. commit writes
        // synchronously before the login screen starts.
        SharedPreferences settings = getSharedPreferences("LGED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("USERNAME", username);
        editor.putString("PASSWORD", "");
        editor.commit();

        startActivity(new Intent(this, MainActivity.class));
        // finish removes this screen, so pressing back on the login screen does not return here.
        finish();
    }

    private class LoadProjects extends AsyncTask<Void, Void, Void> {
        /**
         * Stays false unless the HTTP response is OK and its JSON "status" is true. onPostExecute
         * reads it to choose the error toast.
         */
        boolean load_project_status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(SelectActivity.this);
            pDialog.setMessage("Loading Projects ....");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The placeholder is always added before the request, so even a failed load leaves one
            // "Select Project" entry at position 0.
            projects = new ArrayList<Project>();
            projects_name = new ArrayList<String>();

            Project project = new Project();
            project.setProjectId(0);
            project.setProjectName("Select Project");
            projects.add(project);
            projects_name.add(project.getProjectName());

            try {
                // Multipart POST to the configured API base URL, carrying the credentials and the
                // app key from string resources.
                HttpRequest request = HttpRequest
                        .post(getResources().getString(R.string.url_api_base) + "api/get_projects/");
                request.part("username", username);
                request.part("password", password);
                request.part("apikey", getResources().getString(R.string.app_key));

                // In this HttpRequest library, ok() is true only for HTTP 200, so any other status
                // counts as a failure and its code is printed.
                if (request.ok()) {

                    String response = request.body();

                    JSONObject pjson = new JSONObject(response);

                    boolean status = pjson.getBoolean("status");
                    if (status) {

                        JSONArray json_received_projects = pjson.getJSONArray("projects");

                        for (int i = 0; i < json_received_projects.length(); i++) {

                            JSONObject json_project = json_received_projects.getJSONObject(i);
                            Project received_project = new Project();
                            // optInt and optString do not throw: an entry with no "id" gets 0,
                            // which the click handlers treat like the placeholder.
                            received_project.setProjectId(json_project.optInt("id"));
                            received_project.setProjectName(json_project.optString("name"));

                            projects.add(received_project);
                            projects_name.add(received_project.getProjectName());
                        }

                        load_project_status = true;
                    } else {
                        load_project_status = false;
                    }
                } else {
                    load_project_status = false;
                    System.out.println(request.code());
                }
            } catch (Exception ex) {
                // Any exception, from the network or the JSON parsing, marks a failure; projects
                // added to the lists before the exception stay in them.
                load_project_status = false;
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so the spinner is filled here and not in doInBackground. The
            // adapter is set even after a failure, showing whatever the lists hold.
            pDialog.dismiss();

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SelectActivity.this, android.R.layout.simple_spinner_dropdown_item, projects_name);
            spinner_projects.setAdapter(dataAdapter);

            spinner_projects.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            // Each project change hides the upazila and scheme levels and returns
                            // both to their placeholders, so the user has to choose the lower
                            // levels again for the new project.
                            spinner_upazila.setVisibility(View.INVISIBLE);
                            spinner_upazila.setSelection(0);
                            sp2.setVisibility(View.GONE);
                            spinner_schemes.setVisibility(View.INVISIBLE);
                            sp3.setVisibility(View.GONE);
                            spinner_schemes.setSelection(0);
                            if (position > 0) {
                                int spinner_project_id = spinner_projects.getSelectedItemPosition();
                                // The chosen id is stored in the field so LoadSchemes can send it
                                // for the project this spinner shows.
                                project_id = projects.get(spinner_project_id).getProjectId();

                                spinner_upazila.setVisibility(View.VISIBLE);
                                sp2.setVisibility(View.VISIBLE);
                            } else {
                                project_id = 0;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    }
            );


            if (!load_project_status) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_error_project_loading_fail, Toast.LENGTH_SHORT);
                toast.show();
            }

        }
    }

    private class LoadSchemes extends AsyncTask<Integer, Void, Void> {
        boolean load_scheme_status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(SelectActivity.this);
            pDialog.setMessage("Loading Schemes ....");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Integer... position) {

            // New lists are built on every run; the placeholder also records the current
            // project_id.
            schemes = new ArrayList<Scheme>();
            schemes_name = new ArrayList<String>();

            Scheme scheme = new Scheme();
            scheme.setSchemeId(0);
            scheme.setSchemeName("Select Scheme");
            scheme.setProjectId(project_id);
            schemes.add(scheme);
            schemes_name.add(scheme.getSchemeName());

            try {
                HttpRequest request = HttpRequest
                        .post(getResources().getString(R.string.url_api_base) + "api/get_schemes/");
                request.part("username", username);
                request.part("password", password);
                request.part("apikey", getResources().getString(R.string.app_key));
                // project_id and upazila_id are read from the fields when the task runs, so they
                // reflect the latest spinner choices.
                request.part("project_id", project_id);
                request.part("upazila_id", upazila_id);

                if (request.ok()) {

                    String response = request.body();

                    JSONObject pjson = new JSONObject(response);

                    boolean status = pjson.getBoolean("status");
                    if (status) {

                        JSONArray json_received_schemes = pjson.getJSONArray("schemes");

                        for (int i = 0; i < json_received_schemes.length(); i++) {

                            JSONObject json_scheme = json_received_schemes.getJSONObject(i);
                            Scheme received_scheme = new Scheme();
                            received_scheme.setSchemeId(json_scheme.optInt("id"));
                            received_scheme.setSchemeName(json_scheme.optString("name"));
                            received_scheme.setProjectId(project_id);

                            schemes.add(received_scheme);
                            schemes_name.add(received_scheme.getSchemeName());
                        }

                        load_scheme_status = true;
                    } else {
                        load_scheme_status = false;
                    }
                } else {
                    load_scheme_status = false;
                    System.out.println(request.code());
                }
            } catch (Exception ex) {
                load_scheme_status = false;
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss();
            // The scheme level is shown even when loading failed, holding only the placeholder,
            // and the toast below reports the failure.
            spinner_schemes.setVisibility(View.VISIBLE);
            sp3.setVisibility(View.VISIBLE);

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SelectActivity.this, android.R.layout.simple_spinner_dropdown_item, schemes_name);
            spinner_schemes.setAdapter(dataAdapter);

            if (!load_scheme_status) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_error_scheme_loading_fail, Toast.LENGTH_SHORT);
                toast.show();

            }
        }
    }

}
