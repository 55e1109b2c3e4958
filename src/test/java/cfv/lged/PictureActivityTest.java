/*
 * Exercises PictureActivity from a launch intent like the one SelectActivity sends. A fake camera
 * app is registered so the capture intent resolves. The test reads the output URI from that
 * intent, writes a JPEG of the chosen size there, and delivers RESULT_OK. It then checks the
 * preview, the coordinates, the comment controls, scaling, the upload record the API server
 * stores, the follow-up dialog, recreation while the camera is open, and failure paths.
 */
package cfv.lged;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class PictureActivityTest extends AppTest {

	/**
	 * The ids and names match the first project and its first Gazipur-S scheme in the server's
	 * data.
	 */
	private ActivityController<PictureActivity> pictureScreen() {
		Intent intent = new Intent(app, PictureActivity.class)
				.putExtra("project_id", 1).putExtra("project_name", "Rural Roads Improvement")
				.putExtra("scheme_id", 101).putExtra("scheme_name", "Gazipur-S road repair")
				.putExtra("username", "field1").putExtra("password", "secret1");
		return Robolectric.buildActivity(PictureActivity.class, intent).setup();
	}

	private PictureActivity picture() {
		return pictureScreen().get();
	}

	/**
	 * The camera app must be registered before the click so the capture intent has an activity to
	 * resolve to.
	 */
	private File takePhoto(PictureActivity picture, int width, int height) throws IOException {
		cameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
		picture.findViewById(R.id.but_open_camera).performClick();
		return shoot(picture, width, height);
	}

	/** The camera app writes a photo of that size where it was told, and returns. */
	private File shoot(PictureActivity picture, int width, int height) throws IOException {
		ShadowActivity.IntentForResult capture = shadowOf(picture).getNextStartedActivityForResult();
		// The activity chooses the output location itself, and the camera writes only to the path
		// passed in EXTRA_OUTPUT.
		File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result intent carries no data, so the activity must find the photo through the path
		// it chose. runTasks then completes the work that follows the capture.
		shadowOf(picture).receiveResult(capture.intent, Activity.RESULT_OK, null);
		runTasks();
		return photo;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void photoIsTaggedWithLocation() throws IOException {
		// This GPS fix is set after the network fix from setUpHost, so its time is equal or later.
		// GPSTracker keeps GPS on a tie, so 24.0021 and 90.4264 are shown rather than 23.75 and
		// 90.39.
		locationFix(LocationManager.GPS_PROVIDER, 24.0021, 90.4264);
		PictureActivity picture = picture();
		assertEquals(View.GONE, picture.findViewById(R.id.commentLL).getVisibility());
		takePhoto(picture, 640, 480);

		assertNotNull(((ImageView) picture.findViewById(R.id.img_captured_picture)).getDrawable());
		assertEquals("24.0021", text(picture, R.id.txt_latitude_container));
		assertEquals("90.4264", text(picture, R.id.txt_longitude_container));
		assertEquals(View.VISIBLE, picture.findViewById(R.id.et_caption_container).getVisibility());
		assertEquals(View.VISIBLE, picture.findViewById(R.id.commentLL).getVisibility());
		picture.findViewById(R.id.yesRB).performClick();
		assertEquals(View.VISIBLE, picture.findViewById(R.id.commentsET).getVisibility());
		// Idling lets the click debounce reset so the next click is handled.
		shadowOf(getMainLooper()).idle();
		picture.findViewById(R.id.noRB).performClick();
		assertEquals(View.GONE, picture.findViewById(R.id.commentsET).getVisibility());
	}

	@Test
	public void locationOffShowsSettingsAlert() throws IOException {
		// With both providers off, canGetLocation is false, so the "GPS" alert appears and the
		// comment section stays hidden.
		locationFix(null, 0, 0);
		PictureActivity picture = picture();
		takePhoto(picture, 640, 480);

		assertEquals("GPS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(View.GONE, picture.findViewById(R.id.commentLL).getVisibility());
	}

	@Test
	public void largePhotoIsScaledForUpload() throws IOException {
		// 2048 by 1536 is expected to come back as 1024 by 768, half on each side with the 4:3
		// shape kept, written over the same file.
		File photo = takePhoto(picture(), 2048, 1536);

		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		// inJustDecodeBounds fills outWidth and outHeight from the header without decoding pixels.
		BitmapFactory.decodeFile(photo.getPath(), size);
		assertEquals(1024, size.outWidth);
		assertEquals(768, size.outHeight);
	}

	@Test
	public void uploadStoresPhotoAndOffersAnother() throws IOException {
		PictureActivity picture = picture();
		File photo = takePhoto(picture, 640, 480);
		((EditText) picture.findViewById(R.id.et_caption_container)).setText("Culvert done");
		((EditText) picture.findViewById(R.id.commentsET)).setText("Wing wall cracked");
		picture.findViewById(R.id.but_save).performClick();
		runTasks();

		String record = new String(Files.readAllBytes(newestUpload().toPath()));
		// No GPS fix is set here, so the coordinates are the 23.75 and 90.39 network fix from
		// setUpHost.
		assertTrue(record, record.contains("project_id=1\nscheme_id=101\nlatitude=23.75\nlongitude=90.39\n"
				+ "caption=Culvert done\ncomments=Wing wall cracked\n"));
		// The stored photo is named like the record without ".txt", and its length must equal the
		// 640 by 480 file on disk.
		assertEquals(photo.length(), new File(newestUpload().getPath().replaceAll("\\.txt$", "")).length());

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Image Uploaded", shadowOf(done).getTitle().toString());
		// The positive button clears the form for another photo and, as the next shoot shows,
		// starts the camera again.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("", text(picture, R.id.et_caption_container));
		// There is no camera click here; shoot takes the capture intent that the reset already
		// started.
		shoot(picture, 640, 480);
		picture.findViewById(R.id.but_save).performClick();
		runTasks();
		// The negative button ends the screen instead of offering another photo.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(picture.isFinishing());
	}

	@Test
	public void photoSurvivesRecreationBehindCamera() throws IOException {
		ActivityController<PictureActivity> screen = pictureScreen();
		cameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
		screen.get().findViewById(R.id.but_open_camera).performClick();
		Uri photo = shadowOf(screen.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Recreation stands for the activity being destroyed while the camera is open. The new
		// instance must still know the output path.
		PictureActivity picture = screen.recreate().get();
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The request code is passed directly because the recreated instance's shadow has no
		// record of the earlier startActivityForResult.
		shadowOf(picture).callOnActivityResult(PictureActivity.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null);
		picture.findViewById(R.id.but_save).performClick();
		runTasks();

		assertEquals("Image Uploaded", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void unreadablePhotoIsReported() {
		// Nothing is written to the output file here, and with invalid data disallowed, decoding
		// it fails.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		PictureActivity picture = picture();
		cameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
		picture.findViewById(R.id.but_open_camera).performClick();
		shadowOf(picture).receiveResult(shadowOf(picture).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

		assertEquals("Cannot read photo", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, picture.findViewById(R.id.commentLL).getVisibility());
	}

	@Test
	public void uploadWithoutPhotoFails() {
		PictureActivity picture = picture();
		// No photo was taken, so the upload is expected to fail with a toast.
		picture.findViewById(R.id.but_save).performClick();
		runTasks();

		assertEquals("Image upload failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backButtonsReturnToSelect() {
		PictureActivity picture = picture();
		picture.findViewById(R.id.but_back).performClick();
		assertTrue(picture.isFinishing());

		picture = picture();
		// Both back controls, the button and the header arrow, finish the screen.
		picture.findViewById(R.id.backButton).performClick();
		assertTrue(picture.isFinishing());
	}
}
