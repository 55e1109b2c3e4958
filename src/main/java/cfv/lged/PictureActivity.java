/*
 * Captures a photo for a project and scheme passed in by the previous screen and uploads it with
 * its location, caption and comments. openCamera prepares a fixed file in external storage and the
 * camera app writes the full photo there. onActivityResult decodes it, shows a 450-pixel-wide
 * preview, and, if either side is over 1024, stores scaled dimensions in the width and height
 * fields for ResizeImage to rewrite the file in the background. It then reads a GPS fix into the
 * latitude and longitude views and reveals the caption and comment inputs. UploadImage posts
 * everything, including image_to_upload, as a multipart request; a success dialog offers another
 * capture or going back.
 */
package cfv.lged;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.kevinsawicki.http.HttpRequest;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class PictureActivity extends Activity {

	/**
	 * Request code that onActivityResult checks to recognise the camera result.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	GPSTracker gps;
	File photoFile;
	String project_name, scheme_name, password, username;
	/**
	 * width and height hold the target size computed in onActivityResult and read by ResizeImage
	 * on its worker thread.
	 */
	int project_id,scheme_id,width,height;
	EditText et_caption_container;
	ProgressDialog pDialog;
	ImageView img_captured_picture;
	/**
	 * The file UploadImage sends; set in openCamera, cleared when the photo can't be decoded or
	 * before another capture.
	 */
	File image_to_upload  = null;
	String image_caption;
	private String image_comments;
	private boolean badComment = false;


	private ImageView backButton;

	@BindView(R.id.commentsET)
	EditText commentsET;
	@BindView(R.id.commentLL)
	LinearLayout commentLL;
	@BindView(R.id.yesRB)
	RadioButton yesRB;
	@BindView(R.id.noRB)
	RadioButton noRB;
	@BindView(R.id.radioGroup)
	RadioGroup radioGroup;
	@BindView(R.id.txt_caption_title)
	TextView txtCaptionTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the photo file when the activity is recreated, for example while the camera app
		// was in front.
		if (savedInstanceState != null) {
			image_to_upload = (File) savedInstanceState.getSerializable("image_to_upload");
		}


		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
	    StrictMode.setVmPolicy(builder.build());

	    //get username, password, project, scheme from previous activity
	    username = (String)getIntent().getSerializableExtra("username");
	    password = (String)getIntent().getSerializableExtra("password");
	    // The casts unbox Integer extras; a missing extra makes them throw NullPointerException.
	    project_id = (int)getIntent().getSerializableExtra("project_id");
	    scheme_id = (int)getIntent().getSerializableExtra("scheme_id");
		project_name = (String)getIntent().getSerializableExtra("project_name");
		scheme_name = (String)getIntent().getSerializableExtra("scheme_name");

		System.out.println(project_id+" "+project_name);
		System.out.println(scheme_id+" "+scheme_name);

		setContentView(R.layout.activity_picture);
		ButterKnife.bind(this);

		TextView project_container = (TextView) findViewById(R.id.txt_project_name_container);
		project_container.setText(project_name);

		TextView scheme_container = (TextView) findViewById(R.id.txt_scheme_name_container);

		et_caption_container = (EditText) findViewById(R.id.et_caption_container);

		// Caption and comment inputs stay hidden until a photo has been taken and a location was
		// obtained.
		et_caption_container.setVisibility(View.GONE);
		commentsET.setVisibility(View.GONE);
		txtCaptionTitle.setVisibility(View.GONE);
		commentLL.setVisibility(View.GONE);

		if(scheme_name.length()>0){
			scheme_container.setText(scheme_name);
		}			
		else{
			scheme_container.setText("No Scheme Selected");
		}

		img_captured_picture = (ImageView) findViewById(R.id.img_captured_picture);

		backButton = (ImageView) findViewById(R.id.backButton);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may be in front when the system recreates this activity.
		outState.putSerializable("image_to_upload", image_to_upload);
	}

	/**
	 * Makes a uniquely named temporary .jpg in the external storage root and records it as the
	 * image to upload.
	 */
	private File createImageFile() throws IOException {
		image_to_upload = File.createTempFile("lged",".jpg", Environment.getExternalStorageDirectory());
	    return image_to_upload;
	}
	
	public void but_open_camera_click(View v) {
		openCamera();
	}

	public void openCamera(){
		System.out.println("open camera clicked");

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    	// Ensure that there's a camera activity to handle the intent
		    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
		        // Create the File where the photo should go
				try {
					// Opening and closing a stream creates or truncates the file, proving it is
					// writable before the camera gets the path; the inner catch rethrows so the
					// outer catch clears photoFile and shows the error toast.
					String path = Environment.getExternalStorageDirectory() + "/lged.jpg";
					try {
						FileOutputStream out = new FileOutputStream(path);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
					photoFile = new File(path);
				} catch (Exception ex) {
					photoFile = null;
					// Error occurred while creating the File
					System.out.println("File cannot be created");
					Toast.makeText(getApplicationContext(), "Cannot create file.Report the bug",Toast.LENGTH_LONG).show();
				}
				// Continue only if the File was successfully created
				if (photoFile != null) {
					Log.d("Photofile",photoFile.getAbsolutePath());
					image_to_upload = photoFile;
					System.out.println(photoFile);
					// With EXTRA_OUTPUT the camera writes the full-size image into this file, so
					// onActivityResult reads the file instead of the returned intent.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
				}
		    }
			else{
				Toast.makeText(getApplicationContext(), "problem",Toast.LENGTH_LONG).show();
			}
	}
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			// Decodes the same fixed path that openCamera handed to the camera.
			String path = Environment.getExternalStorageDirectory()+"/lged.jpg";
			Bitmap imageBitmap = BitmapFactory.decodeFile(path);
			if (imageBitmap == null) {
				image_to_upload = null;
				Toast.makeText(getApplicationContext(), "Cannot read photo", Toast.LENGTH_LONG).show();
				return;
			}
	        Bitmap resizedBitmap = getResizedBitmap(imageBitmap, 450);

			img_captured_picture.setImageBitmap(resizedBitmap);
			boolean isImageResized = false;

			width = imageBitmap.getWidth();
			height = imageBitmap.getHeight();
			Log.d("width height",width+" "+height);
			// Long side scaled to 1024 keeping the aspect ratio: 4000x3000 gives 1024x768,
			// 3000x4000 gives 768x1024; a photo no larger than 1024 on both sides is left as is.
			if(width>1024 || height>1024){
				if(width>height){
					height = (int)((double)height/width*1024.0);
					width = 1024;
					Log.d("1 width height",width+" "+height);
					isImageResized = true;
				}
				else{
					width = (int)((double)width/height*1024.0);
					height = 1024;
					Log.d("2 width height",width+" "+height);
					isImageResized = true;
				}
			}

			if(isImageResized){
				// Overwrites image_to_upload in the background with the scaled JPEG.
				new ResizeImage().execute(imageBitmap);
			}


			gps = new GPSTracker(this);

			// Caption and comment inputs are revealed only when a location is available.
			if(gps.canGetLocation()){

				double latitude = gps.getLatitude();
				double longitude = gps.getLongitude();

				TextView latitude_container = (TextView) findViewById(R.id.txt_latitude_container);
				latitude_container.setText(Double.toString(latitude));

				TextView longitude_container = (TextView) findViewById(R.id.txt_longitude_container);
				longitude_container.setText(Double.toString(longitude));

				et_caption_container.setVisibility(View.VISIBLE);
				commentLL.setVisibility(View.VISIBLE);
				txtCaptionTitle.setVisibility(View.VISIBLE);
			}

			else{
				// can't get location
				// GPS or Network is not enabled
				// Ask user to enable GPS/network in settings
				gps.showSettingsAlert();
			}
	    }
	}
	
	public void but_save_click(View v) {
    	new UploadImage().execute();
	}

	public void but_back_click(View v){
		super.onBackPressed();
	}

	/**
	 * Keeps the aspect ratio with integer division: bm 4000x3000 and newWidth 450 give newHeight
	 * 450*3000/4000 = 337, scales 0.1125 and about 0.1123.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		int newHeight = (newWidth * height)/width;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(
				bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}

	// Shows the comments field only when "yes" is selected
	@OnClick({R.id.yesRB, R.id.noRB})
	public void onViewClicked(View view) {
		// Hiding the field keeps any text already typed, and UploadImage still sends it.
		switch (view.getId()) {
			case R.id.yesRB:
				commentsET.setVisibility(View.VISIBLE);
				break;
			case R.id.noRB:
				commentsET.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Async task to Resize image
	 *
	 */
	private class ResizeImage extends AsyncTask<Bitmap, Void, Void> {
		/**
		 * Set when compress returns false or writing throws; reported in onPostExecute.
		 */
		boolean resize_failed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Bitmap... bitmaps) {
			// try-with-resources closes the stream even when scaling or compressing throws; JPEG
			// quality 90.
			try (FileOutputStream out = new FileOutputStream(image_to_upload)) {
		        resize_failed = !Bitmap.createScaledBitmap(bitmaps[0], width, height, true)
		        		.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		 	catch (Exception e) 
			{
				e.printStackTrace();
				resize_failed = true;
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			if (resize_failed) {
				Toast.makeText(getApplicationContext(), "Image resize failed", Toast.LENGTH_LONG).show();
			}
		}

	}
	
	
	/**
	 * Async task to upload image
	 *
	 */
	private class UploadImage extends AsyncTask<Void, Void, Void> {		
		/**
		 * Starts false, so any path that skips the assignment reports a failure.
		 */
		boolean upload_status;
		String response_message = "";
		
		@Override
		protected void onPreExecute() {	
			super.onPreExecute();
			// Caption and comments are read here on the UI thread, before doInBackground runs on a
			// worker thread.
			image_caption = et_caption_container.getText().toString();
			image_comments = commentsET.getText().toString();
			
			 //Show a wait dialog
			 pDialog = new ProgressDialog(PictureActivity.this);
			 pDialog.setMessage("Uploading Image ....");
			 pDialog.show();
		}
			
		@Override
		protected Void doInBackground(Void... nothing) {
			// Upload image

			try {

				HttpRequest request = HttpRequest.post(getResources().getString(R.string.url_api_base) + "api/upload_image/");
				request.part("username", username);
				request.part("password", password);
				request.part("apikey", getResources().getString(R.string.app_key));
				request.part("project_id", Integer.toString(project_id));
				request.part("scheme_id", Integer.toString(scheme_id));

				TextView view_lat = (TextView) findViewById(R.id.txt_latitude_container);
				TextView view_lng = (TextView) findViewById(R.id.txt_longitude_container);
				request.part("latitude", view_lat.getText().toString());
				request.part("longitude", view_lng.getText().toString());
				request.part("image_caption", image_caption);
				request.part("image_comments", image_comments);
				// If no photo was taken, image_to_upload is null; the resulting exception is
				// caught and the upload reported as failed.
				request.part("image", image_to_upload.getName(), "image/jpeg", image_to_upload);


				// A non-2xx reply, a missing "status", or a false "status" without a "message"
				// field all leave upload_status false.
				if (request.ok()) {
					String result = request.body();
					System.out.println(result);

					JSONObject jObject = new JSONObject(result);

					upload_status = jObject.getBoolean("status");
					if (!upload_status) {
						response_message = jObject.getString("message");
					}
				} else {
					System.out.println("Response wrong");
					upload_status = false;
					System.out.println(request.code());
				}

			} catch (Exception e) {
				upload_status = false;
			}


			return null;
		}
		


		@Override
		protected void onPostExecute(Void result) {
			  pDialog.dismiss();
			  
			  if(upload_status){
				  new SweetAlertDialog(PictureActivity.this, SweetAlertDialog.SUCCESS_TYPE)
						  .setTitleText("Image Uploaded")
						  .setContentText("Image Successfully Uploaded. Do You Want to Upload More Image?")
						  .setConfirmText("Yes")
						  .setCancelText("No")
						  .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							  @Override
							  public void onClick(SweetAlertDialog sDialog) {
								  	sDialog.dismissWithAnimation();
								  	// Clears the previous caption, comments and file before the
								  	// next capture so they are not sent again with the new photo.
								  	image_caption = null;
									image_comments = null;
									image_to_upload  = null;
								  	et_caption_container.setText(null);
								  	commentsET.setText(null);
								  	openCamera();
							  }
						  }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					  @Override
					  public void onClick(SweetAlertDialog sDialog) {
					  	sDialog.dismissWithAnimation();
						  // "No" leaves this screen and goes back.
						  onBackPressed();
					  }
				  }).show();
				  

			  }
			  else{
    				Toast.makeText(getApplicationContext(), "Image upload failed", Toast.LENGTH_SHORT).show();
			  }
			    		
		}
	}
	
}
