/*
 * Records a short video with the device's camera app, reads the current coordinates, and uploads
 * the file with a caption and optional comments to the upload_video endpoint. Project, scheme and
 * credentials arrive as intent extras from the selection screen. openCamera creates a temporary
 * file and stores it in video_to_upload; onActivityResult plays that file back, and UploadVideo
 * sends it. The file reference is saved across activity recreation, and the coordinates travel
 * from the GPS reading to the upload through two text views. After a successful upload the user
 * can record another video or leave.
 */
package cfv.lged;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.kevinsawicki.http.HttpRequest;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class VideoActivity extends Activity {

    int project_id;
    String project_name;
    int scheme_id;
    String scheme_name;
    String username;
    String password;
    VideoView videoView;
    GPSTracker gps;
    /**
     * Set by createVideoFile before the camera starts, restored in onCreate after recreation, and
     * set to null after a successful upload just before openCamera assigns a new file.
     */
    File video_to_upload;
    EditText et_caption_container_video;
    String video_caption;
    private String video_comments;
    ProgressDialog pDialog;
    /**
     * Matched in onActivityResult to recognise the result of the capture request.
     */
    static final int REQUEST_VIDEO_CAPTURE = 1;

    private File createVideoFile() throws IOException {
        // createTempFile places a generated unique part between the "lged" prefix and the ".mp4"
        // suffix, in the root of external storage, and throws IOException if the file cannot be
        // created.
        File video = File.createTempFile("lged", ".mp4", Environment.getExternalStorageDirectory());
        video_to_upload = video;
        return video;
    }

    /**
     * These fields are filled by ButterKnife.bind in onCreate and can only be used after that
     * call.
     */
    @BindView(R.id.commentsET)
    EditText commentsET;
    @BindView(R.id.yesRB)
    RadioButton yesRB;
    @BindView(R.id.noRB)
    RadioButton noRB;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.commentLL)
    LinearLayout commentLL;
    @BindView(R.id.txt_caption_title_video)
    TextView txtCaptionTitleVideo;
    private ImageView backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            video_to_upload = (File) savedInstanceState.getSerializable("video_to_upload");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        username = (String) getIntent().getSerializableExtra("username");
        password = (String) getIntent().getSerializableExtra("password");

        // The casts unbox Integer extras, so project_id and scheme_id must be present in the
        // intent; the selection screen always puts both.
        project_id = (Integer) getIntent().getSerializableExtra("project_id");
        scheme_id = (Integer) getIntent().getSerializableExtra("scheme_id");
        project_name = (String) getIntent().getSerializableExtra("project_name");
        scheme_name = (String) getIntent().getSerializableExtra("scheme_name");
        System.out.println(project_id + " "+project_name);
        System.out.println(scheme_id + " "+scheme_name);

        setContentView(R.layout.activity_video);
        ButterKnife.bind(this);

        TextView tv_project_name = (TextView) findViewById(R.id.txt_project_name_container_video);
        tv_project_name.setText(project_name);
        TextView tv_scheme_name = (TextView) findViewById(R.id.txt_scheme_name_container_video);
        et_caption_container_video = (EditText) findViewById(R.id.et_caption_container_video);

        // Caption and comment inputs stay hidden until a video is recorded and a location is read.
        et_caption_container_video.setVisibility(View.GONE);
        commentsET.setVisibility(View.GONE);
        txtCaptionTitleVideo.setVisibility(View.GONE);
        commentLL.setVisibility(View.GONE);
        // An empty scheme_name, which the selection screen sends for its placeholder, shows a
        // fallback label instead.
        if (scheme_name.length() > 0)
            tv_scheme_name.setText(scheme_name);
        else
            tv_scheme_name.setText("No Scheme Selected");

        videoView = (VideoView) findViewById(R.id.videoView);

        // Back button handler
        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may be in front when the system recreates this activity.
        outState.putSerializable("video_to_upload", video_to_upload);
    }

    public void but_open_camera_video(View view) {
        openCamera();
    }

    public void openCamera() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // resolveActivity checks that some installed app can handle video capture; if none can,
        // only a toast is shown.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {

            File videoFile = null;
            try {
                videoFile = createVideoFile();
            } catch (IOException ex) {
                System.out.println("File cannot create");
                ex.printStackTrace();
                System.out.println(ex.getMessage());
                Toast toast = Toast.makeText(getApplicationContext(), "Cannot create file.Report the bug", Toast.LENGTH_LONG);
                toast.show();
            }

            if (videoFile != null) {
                // Quality 1 asks for high quality, and the recording is limited to 90 seconds. The
                // camera app writes into the temporary file given as EXTRA_OUTPUT.
                takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 90);
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
                startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
            }
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "problem", Toast.LENGTH_LONG);
            toast.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        // Acts only on a successful capture for this request; a cancelled recording changes
        // nothing on screen.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {

            videoView.setVideoPath(video_to_upload.getPath());
            videoView.start();

            // GPs Tracker
            gps = new GPSTracker(VideoActivity.this);

            // check if GPS enabled
            if (gps.canGetLocation()) {

                // The coordinates are written into text views, and UploadVideo later reads them
                // back from those views.
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                TextView tv_lattitude = (TextView) findViewById(R.id.txt_latitude_container_video);
                TextView tv_longitude = (TextView) findViewById(R.id.txt_longitude_container_video);
                tv_lattitude.setText(Double.toString(latitude));
                tv_longitude.setText(Double.toString(longitude));

                // The caption and comment inputs appear only after a location is read. If
                // gps.canGetLocation() is false they stay hidden and the settings prompt is shown
                // instead.
                et_caption_container_video.setVisibility(View.VISIBLE);
                commentLL.setVisibility(View.VISIBLE);
                txtCaptionTitleVideo.setVisibility(View.VISIBLE);

            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }


        }
    }

    public void but_save_video_click(View view) {
        // Starts the upload; the file, caption and location come from the state left by the last
        // capture.
        new UploadVideo().execute();
    }

    @OnClick({R.id.noRB, R.id.yesRB})
    public void onViewClicked(View view) {
        // "Yes" shows the comments box and "No" hides it. Whatever text the box holds is still
        // sent at upload, because UploadVideo reads it regardless of the selection.
        switch (view.getId()) {
            case R.id.noRB:
                commentsET.setVisibility(View.GONE);
                break;
            case R.id.yesRB:
                commentsET.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void but_back_video_click(View view) {
        // Calls the superclass method directly, skipping any onBackPressed override in this class.
        super.onBackPressed();
    }

    /**
     * Background Async Task to upload the recorded video by making HTTP Request
     */
    private class UploadVideo extends AsyncTask<Void, Void, Void> {

        boolean upload_status;
        String response_message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Caption and comments are read here on the UI thread before the background work
            // starts.
            video_caption = et_caption_container_video.getText().toString();
            video_comments = commentsET.getText().toString();

            pDialog = new ProgressDialog(VideoActivity.this);
            pDialog.setMessage("Uploading Video ....");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                HttpRequest request = HttpRequest
                        .post(getResources().getString(R.string.url_api_base) + "api/upload_video/");
                request.part("username", username);
                request.part("password", password);
                request.part("apikey", getResources().getString(R.string.app_key));

                // Ids are sent as decimal strings, for example scheme_id 0 for "no scheme".
                request.part("project_id", Integer.toString(project_id));
                request.part("scheme_id", Integer.toString(scheme_id));

                TextView tv_lattitude = (TextView) findViewById(R.id.txt_latitude_container_video);
                TextView tv_longitude = (TextView) findViewById(R.id.txt_longitude_container_video);
                request.part("latitude", tv_lattitude.getText().toString());
                request.part("longitude", tv_longitude.getText().toString());

                // The file part uses the temporary file's own name and the video/mp4 content type.
                request.part("video", video_to_upload.getName(), "video/mp4", video_to_upload);
                request.part("video_caption", video_caption);
                request.part("video_comments", video_comments);

                if (request.ok()) {

                    String response = request.body();
                    System.out.println(response);

                    JSONObject pjson = new JSONObject(response);

                    // The server's "status" decides success; "message" is read only when status is
                    // false.
                    upload_status = pjson.getBoolean("status");
                    if (!upload_status) {
                        response_message = pjson.getString("message");
                    }
                } else {
                    System.out.println("Response wrong");
                    upload_status = false;
                    System.out.println(request.code());
                }
            } catch (Exception ex) {
                // Any exception, such as a network error, a missing JSON key or a null file, is
                // reported as a failed upload.
                upload_status = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss();

            if (upload_status) {

                new SweetAlertDialog(VideoActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Video Uploaded")
                        .setContentText("Video Successfully Uploaded. Do You Want to Upload More Video?")
                        .setConfirmText("Yes")
                        .setCancelText("No")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                // Choosing "Yes" clears the previous video's caption, file and
                                // comments and starts a new capture. The coordinate text views
                                // keep their old values until the next successful capture.
                                video_caption = null;
                                video_to_upload = null;
                                video_comments = null;
                                et_caption_container_video.setText(null);
                                openCamera();
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                onBackPressed();
                            }
                        })
                        .show();

            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Video upload failed", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

}
