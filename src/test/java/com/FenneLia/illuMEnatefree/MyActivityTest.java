/*
 * Drives MyActivity under Robolectric and checks its fields, shadows, toasts, log lines and
 * started intents. Before each test a front camera is registered and the user's brightness is set
 * to 120 in automatic mode, and then a fresh activity is built. Tests tap views, send touch events
 * and hand in activity results. Photo work runs on threads that post back to the main looper, so
 * tests poll with waitFor. Static fields such as PictureViewer.picUri and MyActivity.vidpath carry
 * paths from MyActivity to the activities it starts.
 */
package com.FenneLia.illuMEnatefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
	/**
	 * The controller is kept so that tests can later pause, resume or destroy this same activity.
	 */
	private ActivityController<MyActivity> controller;
	private MyActivity a;
	private ShadowActivity shadow;

	@Before
	public void start() {
		// The camera info must exist before setup, because the preview opens the front camera when
		// it is attached. The brightness values must be written first so the activity reads them
		// as the user's settings to restore.
		Start.frontCamera();
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// setup runs create, start, resume and visible, so the views are attached and laid out
		// before any test runs.
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		a = controller.get();
		shadow = shadowOf(a);
	}

	/**
	 * Clicks the view and then runs all work queued on the paused main looper, so posted updates
	 * and dialogs have settled before the test checks them.
	 */
	private void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int id) {
		tap(a.findViewById(id));
	}

	/** Lets the worker threads post to the main looper, then runs what they posted. */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 100 rounds of a 10 ms sleep plus 100 ms of looper time, about one second of
		// real waiting. The final assert fails the test if the condition still does not hold.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Takes a photo with no timer and returns once uri is set, which marks the saved copy as
	 * ready.
	 */
	private void photo() throws InterruptedException {
		tap(R.id.camicon);
		waitFor(() -> a.uri != null);
	}

	/**
	 * True once no live thread has a frame in a class whose name ends in $PicThread or
	 * $SaveThread. Waiting on this covers the whole photo work, not just one field.
	 */
	private static boolean workersEnded() {
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().matches(".*\\$(Pic|Save)Thread"));
	}

	/**
	 * Encodes an all-black RGB image of the given size as JPEG, giving real bytes with known
	 * dimensions.
	 */
	private static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/**
	 * Returns the resource id the view's background was inflated from, which tells which icon
	 * drawable a button shows.
	 */
	private int backgroundRes(int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Reads the system brightness setting, or -1 if it is unset.
	 */
	private int brightness() {
		return Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	/**
	 * Setup stores the user's 120 in curbright and forces full brightness, 255, in manual mode.
	 */
	@Test
	public void startShowsTheFrontCameraFullScreenAndBright() {
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertFalse(a.getActionBar().isShowing());
		assertEquals(120, a.curbright);
		assertEquals(255, brightness());
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		// The photo preview is camholder's first child, and its camera stays open while it is
		// attached.
		assertSame(a.frontCam, a.camholder.getChildAt(0));
		assertFalse(shadowOf(a.frontCam.camera).isReleased());
		// Each tracker hit is logged under the tag Tracker, with the screen name at the end.
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.endsWith("screenview MainWindow")));
		assertNotNull(a.mShare);
	}

	@Test
	public void photoIsSavedShownAndCopied() throws Exception {
		// A plain file sitting where the pictures' folder belongs makes the save fail. The shot
		// still clicks and the button stays usable, but no thumbnail is made and a failure toast
		// appears.
		File dir = MyActivity.getDir();
		dir.getParentFile().mkdirs();
		new FileOutputStream(dir).close();
		tap(R.id.camicon);
		waitFor(() -> shadowOf(a.soundPool).wasResourcePlayed(R.raw.camera_click));
		assertTrue(a.camicon.isEnabled());
		assertNull(a.mini);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image not saved:Picture_"));
		// With the blocking file deleted, the second shot can be saved.
		assertTrue(dir.delete());
		photo();
		waitFor(MyActivityTest::workersEnded);
		assertTrue(shadowOf(a.soundPool).wasResourcePlayed(R.raw.camera_click));
		assertTrue(a.camicon.isEnabled());
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The saved file is named with today's date and handed to the media scanner. A second copy
		// at another path becomes uri, and PictureViewer receives that uri too.
		assertTrue(a.path, new File(a.path).getName().startsWith("Picture_" + today));
		assertTrue(new File(a.path).exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(a.path));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("New Image saved:Picture_"));
		assertSame(a.mini, ((BitmapDrawable) a.smlprev.getDrawable()).getBitmap());
		assertTrue(new File(a.uri.getPath()).exists());
		assertFalse(a.path.equals(a.uri.getPath()));
		assertEquals(a.uri, PictureViewer.picUri);
	}

	@Test
	public void thumbnailIsTheMirroredTurnOfThePicture() throws Exception {
		// Passes JPEG bytes to savePicture directly, with no tap or camera. A 40x20 picture gives
		// a 40-wide preview and a 20x40 thumbnail. The thumbnail's matrix sends point (1,0) to
		// (0,-1).
		a.savePicture(jpeg(40, 20), null);
		assertEquals(40, a.preview.getWidth());
		assertEquals(20, a.mini.getWidth());
		assertEquals(40, a.mini.getHeight());
		float[] point = { 1, 0 };
		shadowOf(a.mini).getCreatedFromMatrix().mapPoints(point);
		assertEquals(0, point[0], 0.001);
		assertEquals(-1, point[1], 0.001);
	}

	@Test
	public void timerChoicesSetAndClearTheDelay() {
		// Tapping 5 stores 6000 ms, one second more than its label, and hides the timer icon and
		// the other choice. Tapping 5 again shows them both again. Tapping 3 twice keeps 4000, and
		// the timer button itself clears the delay to 0.
		tap(R.id.timer);
		assertTrue(a.timer3.isShown() && a.timer5.isShown());
		tap(R.id.timer5);
		assertEquals(6000, a.militimer);
		assertFalse(a.timericon.isShown() || a.timer3.isShown());
		tap(R.id.timer5);
		assertTrue(a.timericon.isShown() && a.timer3.isShown());
		tap(R.id.timer3);
		assertEquals(4000, a.militimer);
		tap(R.id.timer3);
		assertEquals(4000, a.militimer);
		tap(R.id.timer);
		assertEquals(0, a.militimer);
		assertFalse(a.timer3.isShown() || a.timer5.isShown());
	}

	@Test
	public void selfTimerCountsDownThenTakesThePhoto() throws Exception {
		// With a 3-second choice, 4000 ms, the countdown text is sampled four times, one second
		// apart. The samples must contain 3, 2, 1 in order, and no photo may exist before the
		// countdown hides.
		tap(R.id.timer);
		tap(R.id.timer3);
		tap(R.id.camicon);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			shown.add(a.countdown.getText().toString());
			assertNull(a.uri);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertTrue(shown.toString(), shown.toString().contains("3, 2, 1"));
		assertEquals(View.INVISIBLE, a.countdown.getVisibility());
		waitFor(() -> a.uri != null);
	}

	@Test
	public void videoIsRecordedThenPlayed() {
		// Checking the switch swaps the recorder view into camholder, which releases the photo
		// preview's camera so that only one camera is open. The chronometer appears and the
		// shutter shows the record icon.
		a.camswitch.setChecked(true);
		assertSame(a.videoCam, a.camholder.getChildAt(0));
		assertNull(a.frontCam.camera);
		assertEquals(View.VISIBLE, a.chron.getVisibility());
		assertEquals(R.drawable.camrec, backgroundRes(R.id.camicon));
		// The first tap records into a file under the pictures' folder. The second tap stops it
		// and starts VideoPlayer, which is then built from that intent to check the path it plays.
		tap(R.id.camicon);
		assertTrue(a.recording);
		assertEquals(View.VISIBLE, a.reddot.getVisibility());
		assertEquals(R.drawable.camstopsel, backgroundRes(R.id.camicon));
		assertTrue(MyActivity.vidpath.startsWith(MyActivity.getDir().getPath()));
		tap(R.id.camicon);
		assertFalse(a.recording);
		Intent started = shadow.getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), started.getComponent().getClassName());
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, started).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.video);
		assertEquals(MyActivity.vidpath, shadowOf(video).getVideoPath());
		a.camswitch.setChecked(false);
		assertSame(a.frontCam, a.camholder.getChildAt(0));
	}

	@Test
	public void aRecordingIsStoppedFirstWhateverTheSwitchShows() throws Exception {
		// Setting the switch back to photo mid-recording must not make the next tap take a photo.
		// That tap only stops the recording and opens the player.
		a.camswitch.setChecked(true);
		tap(R.id.camicon);
		a.camswitch.setChecked(false);
		tap(R.id.camicon);
		assertFalse(a.recording);
		assertEquals(VideoPlayer.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// The short sleep and one second of looper time give any photo thread a chance to post. A
		// null thumbnail and no click sound afterwards show that none was started.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(a.mini);
		assertFalse(shadowOf(a.soundPool).wasResourcePlayed(R.raw.camera_click));
	}

	@Test
	public void pictureViewerOpensOnlyAfterAPhoto() throws Exception {
		// Before any photo, the small preview starts nothing. After a photo, it opens
		// PictureViewer, whose image view shows the decoded saved copy.
		tap(R.id.smlPreview);
		assertNull(shadow.getNextStartedActivity());
		photo();
		tap(R.id.smlPreview);
		Intent started = shadow.getNextStartedActivity();
		assertEquals(PictureViewer.class.getName(), started.getComponent().getClassName());
		PictureViewer viewer = Robolectric.buildActivity(PictureViewer.class, started).setup().get();
		assertNotNull(((ImageView) viewer.findViewById(R.id.picture)).getDrawable());
	}

	@Test
	public void lightHalvesThePreviewThenDoublesItBack() {
		// The sizes start nonzero and even, so the halves are exact. A second tap on the light
		// button restores the full size and the plain bulb.
		int height = a.camholder.getHeight(), width = a.camholder.getWidth();
		assertTrue(height > 0 && height % 2 == 0 && width % 2 == 0);
		tap(R.id.light);
		assertEquals(height / 2, a.camholder.getHeight());
		assertEquals(width / 2, a.camholder.getWidth());
		assertEquals(R.drawable.bulbon, backgroundRes(R.id.light));
		tap(R.id.light);
		assertEquals(height, a.camholder.getHeight());
		assertEquals(width, a.camholder.getWidth());
		assertEquals(R.drawable.bulb, backgroundRes(R.id.light));
	}

	@Test
	public void paletteColoursTheScreenAndWhiteRestoresIt() {
		// The white button opens the palette, and picking red hides all four colours. After two
		// more white taps the layout has its original background drawable again and the palette is
		// hidden.
		tap(R.id.white);
		assertTrue(a.red.isShown());
		tap(R.id.red);
		assertEquals(Color.RED, ((ColorDrawable) a.layout.getBackground()).getColor());
		assertFalse(a.green.isShown() || a.red.isShown() || a.blue.isShown() || a.yellow.isShown());
		tap(R.id.white);
		tap(R.id.white);
		assertSame(a.backgroundDrawable, a.layout.getBackground());
		assertFalse(a.green.isShown());
	}

	@Test
	public void editSendsThePictureAndTakesTheEditedOneBack() throws Exception {
		// Without a photo the edit button only toasts. After a photo it starts ACTION_EDIT on the
		// saved copy's uri, for a result with request code 1.
		tap(R.id.editicon);
		assertEquals("No Picture to edit", ShadowToast.getTextOfLatestToast());
		photo();
		tap(R.id.editicon);
		ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
		assertEquals(1, edit.requestCode);
		assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
		assertEquals(a.uri, edit.intent.getData());
		File edited = File.createTempFile("edited", ".jpg");
		try (FileOutputStream out = new FileOutputStream(edited)) {
			out.write(jpeg(30, 10));
		}
		// uri is cleared so the wait below sees it set again from the result. The result carries a
		// 30x10 JPEG and the bitmap-changed flag, and the new thumbnail is 30 wide.
		a.uri = null;
		shadow.receiveResult(edit.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(edited)).putExtra("bitmap-changed", true));
		waitFor(() -> a.uri != null && a.smlprev.getDrawable() != null);
		assertEquals(30, a.mini.getWidth());
		assertSame(a.mini, ((BitmapDrawable) a.smlprev.getDrawable()).getBitmap());
	}

	@Test
	public void shareOffersThePicture() throws Exception {
		tap(R.id.shareicon);
		assertEquals("No Picture to send", ShadowToast.getTextOfLatestToast());
		photo();
		tap(R.id.shareicon);
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share image using", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(a.uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void rateAndUpgradeOpenTheStoreIfThereIsOne() {
		// The positive button opens the store page for this app's package, and the negative button
		// opens it for the package without the free suffix.
		tap(R.id.rateicon);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate or upgrade.", shadowOf(dialog).getTitle().toString());
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("market://details?id=com.FenneLia.illuMEnatefree", shadow.getNextStartedActivity().getDataString());
		tap(R.id.rateicon);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals("market://details?id=com.FenneLia.illuMEnate", shadow.getNextStartedActivity().getDataString());
		// From here, a started intent must resolve to an installed activity, and none does, so the
		// positive button starts nothing.
		shadowOf(a.getApplication()).checkActivities(true);
		tap(R.id.rateicon);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void galleryPicksAnImageForTheEditor() {
		// The gallery button uses request code 1234 to pick an image, and the returned content uri
		// goes straight into an ACTION_EDIT intent.
		tap(R.id.galleryicon);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(1234, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent edit = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(picked, edit.getData());
	}

	/**
	 * Builds an event from x,y pairs, one pointer per pair with ids 0, 1 and so on. For example,
	 * four values give two pointers.
	 */
	private static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void oneFingerDragsThePreviewAndTwoPinchIt() {
		// Dragging from (50,50) to (80,90) moves the view by 30 and 40. The second finger lands
		// 100 below the first, and moving it to 290 makes the span 200, so the scale is 1 * 200 /
		// 100 = 2.
		View holder = a.camholder;
		holder.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
		holder.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 90));
		assertEquals(30, holder.getTranslationX(), 0.01);
		assertEquals(40, holder.getTranslationY(), 0.01);
		// Pointer 1's index goes into the action's pointer-index bits, marking it as the finger
		// that went down.
		holder.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 80, 90, 80, 190));
		holder.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 90, 80, 290));
		assertEquals(2, holder.getScaleX(), 0.01);
		assertEquals(2, holder.getScaleY(), 0.01);
	}

	@Test
	public void theBannerFragmentHoldsTheAdViewThroughTheLifecycle() {
		// The fragment placed in the layout holds the banner view and is resumed again after a
		// pause.
		Fragment banner = a.getFragmentManager().findFragmentById(R.id.ad);
		assertTrue(banner instanceof MyActivity.AdFragment);
		assertNotNull(banner.getView().findViewById(R.id.adView));
		controller.pause().resume();
		assertTrue(banner.isResumed());
	}

	@Test
	public void leavingPutsTheUsersBrightnessBack() {
		// Destroying the activity writes back the user's 120 brightness and automatic mode.
		controller.pause().stop().destroy();
		assertEquals(120, brightness());
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
	}

	@Test
	public void oneTrackerPerNameAndOneScreenViewEach() {
		// Asking twice for the app tracker returns one object and logs nothing new. The first
		// request for the global tracker adds exactly one log line, so each tracker is made once
		// and sends one screen view when it is made.
		int views = ShadowLog.getLogsForTag("Tracker").size();
		assertSame(a.getTracker(MyActivity.TrackerName.APP_TRACKER), a.getTracker(MyActivity.TrackerName.APP_TRACKER));
		assertEquals(views, ShadowLog.getLogsForTag("Tracker").size());
		assertFalse(a.getTracker(MyActivity.TrackerName.GLOBAL_TRACKER) == a.getTracker(MyActivity.TrackerName.APP_TRACKER));
		assertEquals(views + 1, ShadowLog.getLogsForTag("Tracker").size());
	}
}
