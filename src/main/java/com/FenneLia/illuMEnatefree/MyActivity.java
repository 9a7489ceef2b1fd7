/*
 * Runs a portrait camera screen that takes photos, with an optional countdown, or records video,
 * and can set the layout background to one of several colours. While the screen is open it forces
 * screen brightness to full and restores the user's values in onDestroy. A photo tap goes through
 * PicThread to takePicture on the UI thread, and the camera then calls back onPictureTaken.
 * savePicture writes the raw JPEG and builds a rotated, mirrored bitmap in mini. SaveThread then
 * passes mini to saveBitmap, which writes it as a second file and sets uri for sharing, editing
 * and PictureViewer. Interstitial ads, an ad fragment and analytics trackers run alongside.
 */
package com.FenneLia.illuMEnatefree;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.thuytrinh.android.collageviews.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MyActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Camera.PictureCallback {
	private ShareActionProvider mShareActionProvider;
	ShareActionProvider mShare;
	boolean video;
	RelativeLayout.LayoutParams lp;
	ImageView smlprev, white, blue, green, red, yellow, shareicon, galleryicon, bgprev, camicon, lighticon, timericon, editicon, rateicon, timer3, timer5, reddot;
	TextView countdown;
	SoundPool soundPool;
	/**
	 * bright is the brightness written by brightScreen (255). curbright and curmode hold the
	 * user's values for returnScreen. militimer is the countdown length in ms, where 0 means the
	 * shot is taken at once.
	 */
	int bright, curbright, curmode, militimer;
	Animation flash, fadein, slidein1, slidein2, slidein3, slidein, fromright;
	Bitmap preview, mini;
	RelativeLayout layout;
	Drawable drawable, backgroundDrawable;
	/**
	 * big is true while camholder is shrunk to half size by the light button. recording is true
	 * between starting and stopping a video capture.
	 */
	boolean big, recording;
	FrameLayout camholder;
	VideoView videoPreview;
	PorterDuffColorFilter blueFilter;
	CameraSurfaceView frontCam;
	VideoRecorder videoCam;
	Switch camswitch;
	/**
	 * photoFile is the name of the last file written by savePicture or saveBitmap. path is set
	 * only by savePicture, to the full path of the raw capture.
	 */
	String photoFile, path;
	Chronometer chron;
	static String vidpath;
	ActionBar actionBar;
	int height, width;
	/**
	 * Points at the file last written by saveBitmap and stays null until one succeeds; the share
	 * and edit buttons depend on it.
	 */
	Uri uri;
	int shutterSound;
	private InterstitialAd interstitial, closeinterstitial;

	final String BUTTONAD_ID = "ca-app-pub-0000000000000000/0000000000";
	final String CLOSEAD_ID = "ca-app-pub-0000000000000000/1111111111";

	private static final String PROPERTY_ID = "UA-00000000-0";

	final String[] tools = { "ENHANCE", "ORIENTATION", "SIZE", "FRAMES", "EFFECTS", "DRAW", "STICKERS", "TEXT", "SHARPNESS", "MEME", "BLUR", "BRIGHTNESS",
			"CONTRAST", "SATURATION", "REDEYE", "CROP", "WHITEN", "BLEMISH", "SPLASH", "VIGNETTE", "LIGHTING", "OVERLAYS", "COLOR", "SHOP" };

	private Tracker tracker;

	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg:
						// roll-up tracking.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a
							// company.
	}

	/* HashMap to save different entries */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The overlay feature has to be requested before setContentView, otherwise the window
		// throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_my);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Obtain the shared Tracker instance.
		GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		tracker = getTracker(TrackerName.APP_TRACKER);
		tracker.setScreenName("MainWindow");

		tracker.send(new HitBuilders.AppViewBuilder().build());

		video = false;

		// The user's brightness and its mode are read before brightScreen raises it to 255 in manual
		// mode, so that returnScreen can restore them. If a setting is missing, curbright keeps its
		// default of 0, and curmode its default of 0 (manual).
		try {
			curbright = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			curmode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(BUTTONAD_ID);
		closeinterstitial = new InterstitialAd(this);
		closeinterstitial.setAdUnitId(CLOSEAD_ID);
		bright = 255;
		// A pool with one stream at a time is enough, because it only ever plays the shutter
		// click.
		soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
		
		countdown = (TextView) findViewById(R.id.countdown);
		countdown.setTextSize(50);
		// in 2nd param u have to pass ur shutter sound source
		shutterSound = soundPool.load(this, R.raw.camera_click, 0);
		// The ads must be requested here because the interstitials are created above; loadAds
		// would fail on null objects if it ran earlier.
		loadAds();
		reddot = (ImageView) findViewById(R.id.reddot);
		reddot.setVisibility(View.INVISIBLE);

		chron = (Chronometer) findViewById(R.id.chronometer);
		chron.setVisibility(View.INVISIBLE);

		shareicon = (ImageView) findViewById(R.id.shareicon);
		shareicon.setOnClickListener(this);

		galleryicon = (ImageView) findViewById(R.id.galleryicon);
		galleryicon.setOnClickListener(this);

		editicon = (ImageView) findViewById(R.id.editicon);
		editicon.setOnClickListener(this);

		rateicon = (ImageView) findViewById(R.id.rateicon);
		rateicon.setOnClickListener(this);

		videoCam = new VideoRecorder(this);

		layout = (RelativeLayout) findViewById(R.id.layout);

		green = (ImageView) findViewById(R.id.green);
		green.setOnClickListener(this);
		red = (ImageView) findViewById(R.id.red);
		red.setOnClickListener(this);
		blue = (ImageView) findViewById(R.id.blue);
		blue.setOnClickListener(this);
		white = (ImageView) findViewById(R.id.white);
		white.setOnClickListener(this);
		yellow = (ImageView) findViewById(R.id.yellow);
		yellow.setOnClickListener(this);

		big = false;
		recording = false;

		blueFilter = new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.DARKEN);
		backgroundDrawable = getResources().getDrawable(R.drawable.background);
		frontCam = new CameraSurfaceView(this);
		
		militimer = 0;

		smlprev = (ImageView) findViewById(R.id.smlPreview);
		smlprev.setOnClickListener(this);

		bgprev = (ImageView) findViewById(R.id.bgPreview);
		bgprev.setVisibility(View.GONE);
		bgprev.setOnClickListener(this);

		lighticon = (ImageView) findViewById(R.id.light);
		lighticon.setOnClickListener(this);

		timericon = (ImageView) findViewById(R.id.timer);
		timericon.setOnClickListener(this);

		timer3 = (ImageView) findViewById(R.id.timer3);
		timer3.setOnClickListener(this);

		timer5 = (ImageView) findViewById(R.id.timer5);
		timer5.setOnClickListener(this);

		camicon = (ImageView) findViewById(R.id.camicon);
		camicon.setOnClickListener(this);

		camholder = (FrameLayout) findViewById(R.id.camholder);
		// The photo preview is the first child, which matches the switch's unchecked default;
		// onCheckedChanged swaps the child later.
		camholder.addView(frontCam);

		findViewById(R.id.camholder).setOnTouchListener(new MultiTouchListener());

		// Before the first layout pass a view reports a size of 0, so these fields hold 0 at this
		// point.
		width = camholder.getWidth();
		height = camholder.getHeight();

		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(backgroundDrawable);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.hide();

		camswitch = (Switch) findViewById(R.id.switch1);
		camswitch.setOnCheckedChangeListener(this);

		flash = AnimationUtils.loadAnimation(this, R.anim.flash);
		fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
		fromright = AnimationUtils.loadAnimation(this, R.anim.aviary_slide_out_right);
		slidein = AnimationUtils.loadAnimation(this, R.anim.inleft5);
		slidein1 = AnimationUtils.loadAnimation(this, R.anim.inleft2);
		slidein2 = AnimationUtils.loadAnimation(this, R.anim.inleft3);
		slidein3 = AnimationUtils.loadAnimation(this, R.anim.inleft4);
		// This runs after curbright and curmode have been captured above, so the user's values are
		// not lost.
		brightScreen();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my, menu);
		MenuItem item = menu.findItem(R.id.action_share);
		// mShare is kept, but sharing in onClick builds its own ACTION_SEND chooser.
		mShare = (ShareActionProvider) item.getActionProvider();
		return true;
	}
	/**
	 * Hides the four colour swatches and leaves white visible, since white is the toggle that
	 * opens and closes the palette.
	 */
	public void colorHide() {
		green.setVisibility(View.GONE);
		green.startAnimation(fromright);
		red.setVisibility(View.GONE);
		red.startAnimation(fromright);
		blue.setVisibility(View.GONE);
		blue.startAnimation(fromright);
		yellow.setVisibility(View.GONE);
		yellow.startAnimation(fromright);
	}

	/**
	 * Each swatch uses a different slide-in animation, so they arrive staggered.
	 */
	public void colorShow() {
		green.setVisibility(View.VISIBLE);
		green.startAnimation(slidein2);
		red.setVisibility(View.VISIBLE);
		red.startAnimation(slidein1);
		blue.setVisibility(View.VISIBLE);
		blue.startAnimation(slidein3);
		yellow.setVisibility(View.VISIBLE);
		yellow.startAnimation(slidein);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		// The thumbnail is cleared on every resume, but mini is kept, so tapping the preview can
		// still open PictureViewer.
		smlprev.setImageBitmap(null);
		loadAds();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Puts back the brightness mode and level that were read in onCreate.
		returnScreen();
		MyActivity.this.finish();
		super.onDestroy();
	}

	/**
	 * camicon is disabled until onPictureTaken enables it again, which stops a second capture from
	 * starting while one is still in progress.
	 */
	public void takePicture() {
		soundPool.play(shutterSound, 100, 100, 0, 0, 1);
		camicon.setEnabled(false);
		frontCam.takePicture(MyActivity.this);

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camicon:
			// The capture button has three states. In video mode and idle it starts recording.
			// While recording it stops and opens VideoPlayer. In photo mode it takes a picture.
			if (video && !recording) {
				camicon.setBackgroundResource(R.drawable.camstopsel);
				chron.setBase(SystemClock.elapsedRealtime());
				chron.start();
				reddot.setVisibility(View.VISIBLE);
				videoCam.recordVideo();
				recording = true;
			} else if (recording) {
				camicon.setBackgroundResource(R.drawable.camrec);
				videoCam.stopRecording();
				chron.stop();
				reddot.setVisibility(View.INVISIBLE);
				displayInterstitial();
				Intent vid = new Intent(this, VideoPlayer.class);
				startActivity(vid);
				recording = false;
			} else {
				camicon.setBackgroundResource(R.drawable.camselect);
				// With a timer of 4000 ms, ticks come about every second. Integer division drops
				// the remainder, so 3999 ms shows 3 and 2999 ms shows 2. onFinish then fires the
				// flash and the capture.
				if (militimer > 0) {
					new CountDownTimer(militimer, 1000) {

						public void onTick(long millisUntilFinished) {
							countdown.startAnimation(fadein);
							countdown.setVisibility(View.VISIBLE);
							countdown.setText("" + millisUntilFinished / 1000);

						}

						public void onFinish() {
							countdown.setVisibility(View.INVISIBLE);
							camholder.startAnimation(flash);
							// The capture is sent through PicThread; its handler belongs to the UI
							// thread, so takePicture still runs there.
							Thread Tp = new Thread(new PicThread());
							Tp.start();

						}
					}.start();
				} else {
					camholder.startAnimation(flash);
					Thread Tp = new Thread(new PicThread());
					Tp.start();
				}
			}
			break;

		case R.id.smlPreview:
			// mini is set only after a capture or an edit result, so the viewer opens only once
			// there is a picture.
			if (mini != null) {
				Intent showPic = new Intent(this, PictureViewer.class);
				startActivity(showPic);
				displayInterstitial();
			}
			break;
		case R.id.bgPreview:
			bgprev.setVisibility(View.GONE);
			break;
		case R.id.light:
			// Toggles camholder between its size and half of it. For example, 800x600 becomes
			// 400x300, and the next tap doubles the measured size back to 800x600.
			if (big == false) {
				camholder.getLayoutParams().height = camholder.getHeight() / 2;
				camholder.getLayoutParams().width = camholder.getWidth() / 2;
				camholder.requestLayout();
				big = true;
				lighticon.setBackgroundResource(R.drawable.bulbon);
			} else {
				camholder.getLayoutParams().height = camholder.getHeight() * 2;
				camholder.getLayoutParams().width = camholder.getWidth() * 2;
				camholder.requestLayout();
				lighticon.setBackgroundResource(R.drawable.bulb);
				big = false;
			}
			break;
		case R.id.timer:
			// If the timer choices are hidden, the tap shows them. If they are shown, it hides
			// them and resets the timer to none.
			if (timer3.isShown() == false) {
				timer3.setVisibility(View.VISIBLE);
				timer3.startAnimation(slidein1);
				timer5.startAnimation(slidein2);
				timer5.setVisibility(View.VISIBLE);
			} else {
				militimer = 0;
				timer5.setVisibility(View.GONE);
				timer5.startAnimation(fromright);
				timer3.setVisibility(View.GONE);
				timer3.startAnimation(fromright);
			}
			break;
		case R.id.timer5:
			// If the timer icon is visible, the user is picking: this sets 6000 ms and leaves only
			// this button as the indicator. Otherwise the tap reopens the choices, and the chosen
			// value stays.
			if (timericon.isShown()) {
				militimer = 6000;
				timericon.setVisibility(View.GONE);
				timericon.startAnimation(fromright);
				timer3.setVisibility(View.GONE);
				timer3.startAnimation(fromright);
			} else {
				timericon.setVisibility(View.VISIBLE);
				timericon.startAnimation(slidein1);
				timer3.startAnimation(slidein2);
				timer3.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.timer3:
			if (timericon.isShown()) {
				// 4000 ms gives three displayed counts; see the countdown trace in the capture
				// case.
				militimer = 4000;
				timericon.setVisibility(View.GONE);
				timericon.startAnimation(fromright);
				timer5.setVisibility(View.GONE);
				timer5.startAnimation(fromright);
			} else {
				timericon.setVisibility(View.VISIBLE);
				timericon.startAnimation(slidein1);
				timer5.startAnimation(slidein2);
				timer5.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.white:

			// White both toggles the palette and, when the palette is being closed, puts back the
			// default background drawable.
			if (green.isShown() == true) {
				layout.setBackgroundDrawable(backgroundDrawable);
				colorHide();
			} else {
				colorShow();
			}
			break;
		case R.id.green:

			layout.setBackgroundColor(Color.GREEN);
			colorHide();
			break;
		case R.id.red:

			layout.setBackgroundColor(Color.RED);
			colorHide();
			break;
		case R.id.blue:

			layout.setBackgroundColor(Color.BLUE);
			colorHide();

			break;
		case R.id.yellow:

			layout.setBackgroundColor(Color.YELLOW);
			colorHide();
			break;
		case R.id.editicon:
			displayInterstitial();
			if (mini != null) {
				// The edit result comes back with request code 1, which onActivityResult decodes
				// and saves as a new file.
				Intent newIntent = new Intent(Intent.ACTION_EDIT);
				newIntent.setDataAndType(uri, "image/*");
				startActivityForResult(newIntent, 1);
			} else {
				Toast.makeText(this, "No Picture to edit", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.shareicon:
			// uri is set only after saveBitmap succeeds, so a capture whose second save failed
			// cannot be shared.
			if (uri != null) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("image/*");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(sharingIntent, "Share image using"));
			} else {
				Toast.makeText(this, "No Picture to send", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rateicon:
			new AlertDialog.Builder(this)
					.setTitle("Rate or upgrade.")
					.setMessage("Please consider rating or upgrading to the adfree version.")
					.setPositiveButton("Rate", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("market://details?id=com.FenneLia.illuMEnatefree");
							Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
							// Starting new intents is made in a try/catch
							// block in case it fails.
							try {
								// ActivityNotFoundException is thrown when no app can open the
								// store link; it is caught so the tap does nothing instead of
								// crashing.
								startActivity(goToMarket);
							} catch (ActivityNotFoundException e) {

							}

						}
					})
					.setNegativeButton("Upgrade", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("market://details?id=com.FenneLia.illuMEnate");
							Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
							// Starting new intents is made in a try/catch
							// block in case it fails.
							try {
								startActivity(goToMarket);
							} catch (ActivityNotFoundException e) {

							}
							
						}

					}).setIcon(android.R.drawable.ic_dialog_info).show();
			break;
		case R.id.galleryicon:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// The picked image returns under 1234, and onActivityResult forwards it to an external
			// editor.
			startActivityForResult(intent, 1234);
			break;
		default:
			break;
		}

	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The switch state is read from camswitch; it is the same value as isChecked. Unchecked
		// means photo mode with frontCam, and checked means video mode with videoCam. Only one of
		// them is attached to camholder at a time.
		if (camswitch.isChecked() == false) {
			camicon.setBackgroundResource(R.drawable.camselect);
			camholder.removeAllViews();
			camholder.addView(frontCam);
			if (chron.isShown()) {
				reddot.setVisibility(View.INVISIBLE);
				chron.setVisibility(View.INVISIBLE);
			}
			video = false;
		} else {
			camicon.setBackgroundResource(R.drawable.camrec);
			camholder.removeAllViews();
			camholder.addView(videoCam);
			video = true;

			// The chronometer is shown in video mode only when the recording dot is not already
			// visible.
			if (!reddot.isShown()) {
				chron.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Files go in an illuMEnate folder under the shared DCIM directory, so they show up in gallery
	 * apps once scanned.
	 */
	static File getDir() {
		File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		return new File(sdDir, "illuMEnate");
	}

	public void savePicture(byte[] data, Camera camera) {

		File pictureFileDir = getDir();

		// If the folder is missing and cannot be created, the capture is dropped and nothing is
		// reported.
		if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {

			return;
		}

		// The name has 17 digits, from year down to milliseconds, so captures in different
		// milliseconds get different names.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		String date = dateFormat.format(new Date());

		photoFile = "Picture_" + date + ".jpg";
		String filename = pictureFileDir.getPath() + File.separator + photoFile;
		path = filename;
		File pictureFile = new File(filename);

		try {

			FileOutputStream fos = new FileOutputStream(pictureFile);
			fos.write(data);
			fos.close();
			// Scanning registers the new file with the media store, so other apps can see it.
			MediaScannerConnection.scanFile(this, new String[] { filename }, null, new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
					Log.i("ExternalStorage", "Scanned " + path + ":");
					Log.i("ExternalStorage", "-> uri=" + uri);
				}
			});

			Toast.makeText(getBaseContext(), "New Image saved:" + photoFile, Toast.LENGTH_SHORT).show();
		} catch (Exception error) {
			Toast.makeText(getBaseContext(), "Image not saved:" + photoFile, Toast.LENGTH_SHORT).show();
			return;
		}
		// The saved file is decoded again, because data holds encoded JPEG bytes and not a bitmap.
		preview = BitmapFactory.decodeFile(filename);

		Matrix matrix = new Matrix();
		matrix.setRotate(90);
		// preScale is applied before the rotation, so each point is first mirrored across the
		// vertical axis and then turned 90 degrees. A 1600x1200 capture becomes a 1200x1600
		// mirrored portrait bitmap.
		matrix.preScale(-1, 1);

		mini = Bitmap.createBitmap(preview, 0, 0, preview.getWidth(), preview.getHeight(), matrix, true);
		drawable = new BitmapDrawable(getResources(), mini);

		smlprev.setImageBitmap(mini);
		// The transformed bitmap is saved as a second JPEG after a delay; that later file is the
		// one that uri refers to.
		Thread createthread = new Thread(new SaveThread());
		createthread.start();
	}

	@SuppressWarnings("unused")
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The camera's preview stops after a capture, so it is restarted here before saving, which
		// keeps the viewfinder live.
		camera.startPreview();
		savePicture(data, camera);
		camicon.setEnabled(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

			case 1:
				// Request code 1 is the editor result. The returned path is decoded into mini only
				// when the result carries extras; in that case it is saved as a new file and uri
				// is moved to it.
				Uri mImageUri = data.getData();
				String newPath = mImageUri.getPath();
				Bundle extra = data.getExtras();
				if (null != extra) {
					extra.getBoolean("bitmap-changed");
					mini = BitmapFactory.decodeFile(newPath);
					Thread make = new Thread(new SaveThread());
					make.start();
					drawable = new BitmapDrawable(getResources(), mini);
				}
				// The work is posted back to the UI thread because views may only be changed
				// there.
				new Thread() {
					public void run() {
						MyActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								smlprev.setImageBitmap(mini);
								bgprev.invalidate();
								smlprev.invalidate();
							}
						});
					}
				}.start();
				break;
			case 1234:
				// Request code 1234 is the gallery pick. The chosen image is passed straight on to
				// an editor, and no result is awaited.
				Uri selectedImageUri = data.getData();
				Intent newIntent = new Intent(Intent.ACTION_EDIT);
				newIntent.setDataAndType(selectedImageUri, "image/*");
				this.startActivity(newIntent);
				break;
			default:

			}
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 under a new timestamped name. Only after the write
	 * succeeds does it point uri and PictureViewer.picUri at the file; on failure both keep their
	 * old values.
	 */
	public void saveBitmap(Bitmap sBitmap) {

		File pictureFileDir = getDir();

		if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {

			return;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		String date = dateFormat.format(new Date());

		photoFile = "Picture_" + date + ".jpg";
		String filename = pictureFileDir.getPath() + File.separator + photoFile;
		File pictureFile = new File(filename);

		try {

			FileOutputStream fos = new FileOutputStream(pictureFile);
			sBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			MediaScannerConnection.scanFile(this, new String[] { filename }, null, new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
					Log.i("ExternalStorage", "Scanned " + path + ":");
					Log.i("ExternalStorage", "-> uri=" + uri);
				}
			});
		} catch (Exception error) {
			return;
		}
		uri = Uri.fromFile(pictureFile);
		PictureViewer.picUri = uri;
	}

	public class PicThread implements Runnable {

		/**
		 * The handler is created when the runnable is constructed, so it belongs to the
		 * constructing thread, the UI thread here.
		 */
		final Handler Pichandler = new Handler();

		public PicThread() {

		}

		public void run() {
			// PicThread is constructed on the UI thread, and Pichandler is created then, so it
			// posts to the UI looper. takePicture therefore runs on the UI thread about 10 ms
			// later, not on this worker thread. This thread's own looper is quit before it loops, so
			// the thread ends.
			Looper.prepare();
			Pichandler.postDelayed(new Runnable() {

				public void run() {
					takePicture();

				}

			}, 10);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	public class SaveThread implements Runnable {

		/**
		 * The capture callback and onActivityResult both construct this on the UI thread.
		 */
		final Handler Savehandler = new Handler();

		public SaveThread() {

		}

		/**
		 * Savehandler is bound to the looper of the thread that constructed this SaveThread, not to
		 * the new thread. saveBitmap runs there after 500 ms and reads mini at that moment, so it
		 * saves whatever bitmap mini holds then.
		 */
		public void run() {
			Looper.prepare();
			Savehandler.postDelayed(new Runnable() {

				public void run() {
					saveBitmap(mini);
				}

			}, 500);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	public void brightScreen() {
		// Manual mode is set first, because automatic mode would override the level written next.
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, bright);
	}

	public void returnScreen() {
		// Mode and level are written back in the same order as in brightScreen.
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, curmode);
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, curbright);
	}

	/**
	 * Both interstitials are reloaded on every resume, so an ad shown once can be shown again
	 * later.
	 */
	public void loadAds() {
		new AdRequest.Builder().build();

		AdRequest closeAdRequest = new AdRequest.Builder().build();
		closeinterstitial.loadAd(closeAdRequest);

		// The button interstitial's request carries a gender targeting setting; the close
		// interstitial's request does not.
		AdRequest ButtonAdRequest = new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).build();
		interstitial.loadAd(ButtonAdRequest);

	}

	public void displayInterstitial() {

		// If the ad has not finished loading, nothing is shown and the caller goes on.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Shows the close interstitial only when loaded, in the same way as displayInterstitial.
	 */
	public void displaycloseInterstitial() {
		if (closeinterstitial.isLoaded()) {
			closeinterstitial.show();
		}
	}

	/**
	 * Hosts a banner ad and forwards its own lifecycle to the AdView, so the banner pauses,
	 * resumes and is released along with the fragment.
	 */
	public static class AdFragment extends Fragment {
		private AdView mAdView;

		public AdFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_ad, container, false);
		}

		@Override
		public void onActivityCreated(Bundle bundle) {
			super.onActivityCreated(bundle);

			// The inflated view exists only after onCreateView, which is why the AdView is looked
			// up here and not in the constructor.
			mAdView = (AdView) getView().findViewById(R.id.adView);

			AdRequest adRequest = new AdRequest.Builder().build();

			mAdView.loadAd(adRequest);
		}

		@Override
		public void onPause() {
			// mAdView stays null until onActivityCreated has run, so each lifecycle method checks
			// it first.
			if (mAdView != null) {
				mAdView.pause();
			}
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			if (mAdView != null) {
				mAdView.resume();
			}
		}

		@Override
		public void onDestroy() {
			if (mAdView != null) {
				mAdView.destroy();
			}
			super.onDestroy();
		}
	}
	/**
	 * Trackers are created once for each TrackerName and cached in mTrackers. Every non-app
	 * tracker uses the global_tracker configuration. The screen view is sent only on the first
	 * request for that tracker.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t;
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.global_tracker);

			}
			mTrackers.put(trackerId, t);
			t.setScreenName(path);
			t.send(new HitBuilders.AppViewBuilder().build());
		}
		// Later calls return the cached tracker, so they send no further screen view.
		return mTrackers.get(trackerId);

	}

}
