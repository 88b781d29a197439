/*
 * Robolectric tests that open Play the way HomeActivity does, against a Camera.java process
 * started by CameraStandIn. They cover live view, photos, recording, settings pop-ups and status
 * sent by the camera. Work runs on background threads, so tests poll with waitFor, which also
 * moves the main looper's clock. Private fields of Play and its Wifi are read by reflection. After
 * each test Play is left by the back key and destroyed, the Wifi socket must be null, the camera
 * process is stopped and the exit action is broadcast, so no socket or thread carries over.
 */
package com.obdevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdevia.config.ConfigUtil;
import com.valtelor.device.Wifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Play against the camera stand-in (stubs/camera) and the native stand-ins (stubs/native). */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Set by openPlay and still null in tests that start no camera, which leavePlay checks.
	 */
	private CameraStandIn camera;
	private ActivityController<Play> controller;
	/**
	 * Shadow of the MediaPlayer created most recently, which the phone photo test expects the
	 * capture click to have started.
	 */
	private ShadowMediaPlayer shutter;

	@Before
	public void shutterPlays() {
		// Gives every media source a duration of 100 with no preparation delay, so a player
		// created by Play can be prepared and started right away.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shutter = shadow);
	}

	@After
	public void leavePlay() throws Exception {
		if (controller != null) {
			// Taken before destroy, because the wait below needs this same Wifi object once Play
			// is gone.
			Wifi wifi = wifi(controller.get());
			// Left by the back key, which stops the menu timer, so it can't hide the next test's menu.
			controller.get().onBackPressed();
			controller.pause().stop().destroy();
			// A null socket shows that Wifi has closed its connection before the camera process is
			// ended.
			waitFor(() -> wifi.socket == null);
		}
		if (camera != null) {
			camera.stop();
		}
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.myservice.send.ACTION_EXIT_APP"));
	}

	/** Opens Play as HomeActivity's login icon does, once the camera shows a picture. */
	private Play openPlay(int location, String... cameraFlags) throws Exception {
		// The camera must print "camera ready" before HomeActivity connects, and the location must
		// be stored before it is read: the tests use 2 for the phone, 1 for the card and 0 for
		// both.
		camera = CameraStandIn.start(cameraFlags);
		RuntimeEnvironment.getApplication().getSharedPreferences("cm215_location", Context.MODE_PRIVATE).edit()
				.putInt("cm215_location", location).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_obdevia_login_icon).performClick();
		Intent toPlay = shadowOf(home).getNextStartedActivity();
		controller = Robolectric.buildActivity(Play.class, toPlay).setup();
		Play play = controller.get();
		// has_wifi_connect turns true once Wifi is connected to the camera; it is read by
		// reflection because it is private.
		waitFor(() -> (Boolean) CameraStandIn.field(wifi(play), "has_wifi_connect"));
		return play;
	}

	static Wifi wifi(Play play) {
		return (Wifi) CameraStandIn.field(play, "wifi");
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The host's clock moves only with its main looper, so each wait moves it on too.
		for (int tries = 0; !condition.getAsBoolean(); tries++) {
			assertTrue("timed out", tries < 200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static File storage(String path) {
		// Resolves paths against Robolectric's external storage directory, where the app writes
		// its CM215 folders.
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	@Test
	public void liveViewHidesTheMenuAfterFiveSecondsAndReopensAfterLeaving() throws Exception {
		Play play = openPlay(0);
		View menu = play.findViewById(R.id.play_cm215_left_area_layout);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// The menu shows when Play opens and is hidden after five seconds of the looper clock,
		// which waitFor moves on.
		waitFor(() -> menu.getVisibility() == View.GONE);
		play.findViewById(R.id.play_cm215_surfaceview).performClick();
		// Idling runs whatever the click posted before the visibility is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, menu.getVisibility());

		Wifi wifi = wifi(play);
		// Pausing closes the socket and resuming connects again, both checked on the same Wifi
		// object.
		controller.pause();
		waitFor(() -> wifi.socket == null);
		controller.resume();
		waitFor(() -> (Boolean) CameraStandIn.field(wifi, "has_wifi_connect"));
	}

	@Test
	public void photoOnThePhoneSavesTheNextFrame() throws Exception {
		Play play = openPlay(2);
		play.findViewById(R.id.play_cm215_right_captrue_icon).performClick();
		// The shutter player is started by the click itself, before any frame is saved.
		assertEquals(ShadowMediaPlayer.State.STARTED, shutter.getState());
		File[] photos = storage("CM215/Photo").listFiles();
		// The file exists as soon as the click returns but may still be empty, so its length is
		// awaited; "snap" never appears, because a phone photo sends no command to the camera.
		assertEquals(1, photos.length);
		waitFor(() -> photos[0].length() > 0);
		assertFalse(camera.said("snap"));
	}

	@Test
	public void aCorruptFrameIsSkippedAndTheNextOneIsSaved() throws Exception {
		File corrupt = new File("target/frames/corrupt.jpg");
		corrupt.getParentFile().mkdirs();
		// Three bytes that no decoder reads as an image, passed to the camera ahead of the two
		// generated frames.
		Files.write(corrupt.toPath(), new byte[] { 1, 2, 3 });
		// As on a phone, bytes that are no image decode to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Play play = openPlay(2, corrupt.getPath());
		// Gives the camera time to send the corrupt frame before the capture click, so the photo
		// can only be saved from a later frame.
		Thread.sleep(500);
		play.findViewById(R.id.play_cm215_right_captrue_icon).performClick();
		File[] photos = storage("CM215/Photo").listFiles();
		waitFor(() -> photos[0].length() > 0);
	}

	@Test
	public void leavingPlayEndsTheCommandThreadEvenWhenItsPortIsTaken() throws Exception {
		// Holding UDP port 46890 keeps Wifi from binding there, and its command thread must still
		// end after back and destroy; this test starts no camera.
		try (DatagramSocket taken = new DatagramSocket(46890)) {
			ActivityController<Play> play = Robolectric.buildActivity(Play.class).setup();
			Thread commands = (Thread) CameraStandIn.field(wifi(play.get()), "dataSendThread");
			play.get().onBackPressed();
			play.pause().stop().destroy();
			waitFor(() -> !commands.isAlive());
		}
	}

	@Test
	public void photoOnTheCardIsRefusedWithoutAuthority() throws Exception {
		Play play = openPlay(1, "--no-authority");
		// The authority view becomes visible once the camera's status, sent under --no-authority,
		// reaches Play.
		waitFor(() -> play.findViewById(R.id.play_cm215_control_authority).getVisibility() == View.VISIBLE);
		play.findViewById(R.id.play_cm215_right_captrue_icon).performClick();
		assertEquals("Preview Only!", ShadowToast.getTextOfLatestToast());
		// The card photo is refused with a toast, and no "snap" command reaches the camera.
		assertFalse(camera.said("snap"));
	}

	@Test
	public void videoIsRecordedOnBothAndStopped() throws Exception {
		Play play = openPlay(0);
		TextView time = play.findViewById(R.id.play_cm215_record_time);
		play.findViewById(R.id.play_cm215_right_camrecord_icon).performClick();
		// has_video_pressed is set by the click itself, before the camera prints "record".
		assertTrue(wifi(play).has_video_pressed);
		waitFor(() -> camera.said("record"));
		// The time text leaving 00:00:00 shows that the recording time is being counted.
		waitFor(() -> !time.getText().toString().equals("00:00:00"));
		play.findViewById(R.id.play_cm215_right_camrecord_icon).performClick();
		waitFor(() -> camera.said("stop record"));

		// Every folder except Photo is a recording, and exactly one is expected, named by its
		// stamp.
		File[] folders = storage("CM215").listFiles((dir, name) -> !name.equals("Photo"));
		assertEquals(1, folders.length);
		String stamp = folders[0].getName();
		assertTrue(new File(folders[0], stamp + ".jpg").length() > 0);
		try (RandomAccessFile avi = new RandomAccessFile(new File(folders[0], stamp + ".avi"), "r")) {
			byte[] riff = new byte[4];
			avi.readFully(riff);
			assertEquals("RIFF", new String(riff, "US-ASCII"));
			// Byte 48 is the total-frames field of the AVI main header, which is stored
			// little-endian; reverseBytes undoes readInt's big-endian read, and a value above 0
			// means at least one frame was written.
			avi.seek(48);
			assertTrue(Integer.reverseBytes(avi.readInt()) > 0);
		}
	}

	@Test
	public void aChosenResolutionIsStoredAndSentOnDismiss() throws Exception {
		Play play = openPlay(0);
		play.findViewById(R.id.play_cm215_left_resolution_icon).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		ListView rows = popup.getContentView().findViewById(R.id.popwindow_item_listview);
		assertEquals(2, rows.getAdapter().getCount());
		// Two resolution rows are offered; clicking position 1 stores 1 at once.
		rows.performItemClick(null, 1, 1);
		assertEquals(1, new ConfigUtil(play).ReadResolution());
		popup.dismiss();
		// The setting reaches the camera only when the pop-up is dismissed, as one line holding
		// resolution, fps and led.
		waitFor(() -> camera.said("set_param resolution 1 fps 15 led 1"));
	}

	@Test
	public void withoutAuthorityOnlyTheLocationMayChange() throws Exception {
		Play play = openPlay(0, "--no-authority");
		waitFor(() -> play.findViewById(R.id.play_cm215_control_authority).getVisibility() == View.VISIBLE);
		play.findViewById(R.id.play_cm215_left_light_icon).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.popwindow_item_listview)).performItemClick(null, 1, 1);
		// Without authority, choosing light row 1 only raises a toast, and the stored light stays
		// 0.
		assertEquals("Preview Only!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new ConfigUtil(play).ReadLight());
		popup.dismiss();

		play.findViewById(R.id.play_cm215_left_location_icon).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.popwindow_item_listview)).performItemClick(null, 2, 2);
		// Location is stored even without authority; once posted work runs, the Wifi location
		// layout hides and the phone layout shows.
		assertEquals(2, new ConfigUtil(play).ReadLocation());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, play.findViewById(R.id.play_cm215_location_wifi_layout).getVisibility());
		assertEquals(View.VISIBLE, play.findViewById(R.id.play_cm215_location_phone_layout).getVisibility());
	}

	@Test
	public void cameraStatusUpdatesSettingsAndTheCardIcon() throws Exception {
		// Under --card-full the camera's status makes the card icon show and raises a toast, and
		// it also stores 6 as the VGA frame setting.
		Play play = openPlay(0, "--card-full");
		View card = play.findViewById(R.id.play_cm215_location_tfcard_icon);
		waitFor(() -> card.getVisibility() == View.VISIBLE);
		assertEquals("Card Full!", ShadowToast.getTextOfLatestToast());
		assertEquals(6, new ConfigUtil(play).ReadFrameVGA());
	}
}
