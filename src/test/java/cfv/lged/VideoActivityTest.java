/*
 * Exercises VideoActivity the same way the picture tests do, with a video capture intent. The fake
 * camera writes twelve bytes into the output file it is handed and returns RESULT_OK. The tests
 * check where the clip is placed, its playback, the coordinates, the comment controls, the upload
 * record and the stored copy, the finishing dialog, recreation while the camera is open, failure
 * without a recording, and the back controls.
 */
package cfv.lged;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VideoActivityTest extends AppTest {

	private ActivityController<VideoActivity> videoScreen() {
		// A scheme id of 0 with an empty name is the no-scheme case, which the activity labels "No
		// Scheme Selected".
		Intent intent = new Intent(app, VideoActivity.class)
				.putExtra("project_id", 2).putExtra("project_name", "Growth Centre Markets")
				.putExtra("scheme_id", 0).putExtra("scheme_name", "")
				.putExtra("username", "field2").putExtra("password", "secret2");
		return Robolectric.buildActivity(VideoActivity.class, intent).setup();
	}

	private VideoActivity video() {
		return videoScreen().get();
	}

	/** Opens the camera; the camera app records into the file it was handed, and returns. */
	private File record(VideoActivity video) throws IOException {
		cameraApp(MediaStore.ACTION_VIDEO_CAPTURE);
		video.findViewById(R.id.but_open_camera_video).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(video).getNextStartedActivityForResult();
		File clip = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The bytes only make the file non-empty so its length can be compared with the stored
		// copy.
		Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
		shadowOf(video).receiveResult(capture.intent, Activity.RESULT_OK, null);
		runTasks();
		return clip;
	}

	@Test
	public void recordingPlaysAndIsTagged() throws IOException {
		locationFix(LocationManager.GPS_PROVIDER, 22.3569, 91.7832);
		VideoActivity video = video();
		assertEquals("No Scheme Selected", ((TextView) video.findViewById(R.id.txt_scheme_name_container_video)).getText().toString());
		File clip = record(video);

		// The activity puts the clip directly in the external storage root with an ".mp4" name.
		assertEquals(Environment.getExternalStorageDirectory(), clip.getParentFile());
		assertTrue(clip.getName().endsWith(".mp4"));
		// The VideoView is pointed at the same file path that the camera wrote.
		assertEquals(clip.getPath(), shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoPath());
		assertEquals("22.3569", ((TextView) video.findViewById(R.id.txt_latitude_container_video)).getText().toString());
		assertEquals("91.7832", ((TextView) video.findViewById(R.id.txt_longitude_container_video)).getText().toString());
		assertEquals(View.VISIBLE, video.findViewById(R.id.commentLL).getVisibility());
		video.findViewById(R.id.yesRB).performClick();
		assertEquals(View.VISIBLE, video.findViewById(R.id.commentsET).getVisibility());
		shadowOf(getMainLooper()).idle();
		video.findViewById(R.id.noRB).performClick();
		assertEquals(View.GONE, video.findViewById(R.id.commentsET).getVisibility());
	}

	@Test
	public void uploadStoresVideo() throws IOException {
		VideoActivity video = video();
		File clip = record(video);
		((EditText) video.findViewById(R.id.et_caption_container_video)).setText("Market shed roof");
		video.findViewById(R.id.but_save_video).performClick();
		runTasks();

		String record = new String(Files.readAllBytes(newestUpload().toPath()));
		// The record keeps scheme_id 0 when no scheme was chosen.
		assertTrue(record, record.contains("project_id=2\nscheme_id=0\n") && record.contains("caption=Market shed roof\n"));
		File stored = new File(newestUpload().getPath().replaceAll("\\.txt$", ""));
		// The server stores the clip under a longer name that ends with the original file name.
		assertTrue(stored.getName().endsWith(clip.getName()));
		assertEquals(clip.length(), stored.length());
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Video Uploaded", shadowOf(done).getTitle().toString());
		// The negative button finishes the screen rather than offering another recording.
		done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(video.isFinishing());
	}

	@Test
	public void recordingSurvivesRecreationBehindCamera() {
		ActivityController<VideoActivity> screen = videoScreen();
		cameraApp(MediaStore.ACTION_VIDEO_CAPTURE);
		screen.get().findViewById(R.id.but_open_camera_video).performClick();
		Uri clip = shadowOf(screen.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		VideoActivity video = screen.recreate().get();
		// No file is written here; only the restored output path is checked, through the
		// VideoView's path.
		shadowOf(video).callOnActivityResult(VideoActivity.REQUEST_VIDEO_CAPTURE, Activity.RESULT_OK, null);

		assertEquals(clip.getPath(), shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoPath());
	}

	@Test
	public void uploadWithoutRecordingFails() {
		VideoActivity video = video();
		video.findViewById(R.id.but_save_video).performClick();
		runTasks();

		// With no recording, the upload fails with a toast instead of sending anything.
		assertEquals("Video upload failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backButtonsReturnToSelect() {
		VideoActivity video = video();
		video.findViewById(R.id.but_back_video).performClick();
		assertTrue(video.isFinishing());

		video = video();
		// Both back controls, the button and the header arrow, finish the screen.
		video.findViewById(R.id.backButton).performClick();
		assertTrue(video.isFinishing());
	}
}
