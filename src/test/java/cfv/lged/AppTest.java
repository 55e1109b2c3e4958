package cfv.lged;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import apistub.ApiServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: the API stand-in, the AsyncTasks run to completion, and the host's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final File UPLOADS = new File("target/uploads");

	private final PausedExecutorService tasks = new PausedExecutorService();
	Application app;

	@BeforeClass
	public static void startApiServer() throws IOException {
		try {
			new ApiServer(Paths.get("stubs/server/api-data.txt"), UPLOADS).start();
		} catch (BindException e) {
			// started for an earlier test class
		}
	}

	@Before
	public void setUpHost() {
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		locationFix(LocationManager.NETWORK_PROVIDER, 23.75, 90.39);
	}

	/** ButterKnife's click debounce re-enables clicks through the main looper. */
	@After
	public void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** Runs the AsyncTasks started so far, and those they start, through their onPostExecute. */
	void runTasks() {
		do {
			tasks.runAll();
			shadowOf(getMainLooper()).idle();
		} while (tasks.hasQueuedTasks());
	}

	/** Turns the provider on with a fix; a null provider turns both off. */
	void locationFix(String provider, double latitude, double longitude) {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		if (provider == null) {
			shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
			return;
		}
		shadowOf(manager).setProviderEnabled(provider, true);
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
	}

	/** A camera app that answers the capture action, and the media scanner the platform asks about its output file. */
	void cameraApp(String action) {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ComponentName camera = new ComponentName("host.camera", "host.camera.Capture");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
	}

	/** For an app targeting SDK 27 the platform has a file:// capture output scanned; this one keeps the file's URI. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** The record of the newest upload the stand-in stored. */
	File newestUpload() {
		File newest = null;
		for (File f : UPLOADS.listFiles()) {
			if (f.getName().endsWith(".txt") && (newest == null || f.getName().compareTo(newest.getName()) > 0)) {
				newest = f;
			}
		}
		return newest;
	}
}
