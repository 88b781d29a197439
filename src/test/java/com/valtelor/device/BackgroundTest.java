/*
 * Robolectric tests for joining and background handling, using the host's Wifi, connectivity,
 * activity and notification shadows. Before each test the app is the foreground process on a
 * connected network named "home". The tests check that HomeActivity joins only the first scanned
 * camera network, that Play's back key goes by the push setting, that myService's notification
 * shows the link and signal, and that Wifi state broadcasts open Play or update the notification.
 */
package com.valtelor.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevia.activity.HomeActivity;
import com.obdevia.activity.Play;
import com.obdevia.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Joining, myService's notification and broadCastReceiver's actions, on the host's own shadows. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	private Application app;
	private WifiManager wifi;

	@Before
	public void foregroundOnHomeWifi() {
		// Lists this package as the foreground process and connects Wifi to "home"; each test
		// starts from this state unless it changes it.
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		onWifi("home", NetworkInfo.State.CONNECTED);
	}

	@After
	public void stopJoining() {
		send("com.myservice.send.ACTION_EXIT_APP");
	}

	private void onWifi(String ssid, NetworkInfo.State state) {
		// Makes one Wifi NetworkInfo in the given state both the Wifi and the active network, and
		// reports the SSID with a -50 dBm signal, so that connectivity and WifiManager agree.
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		shadowOf(connectivity).setActiveNetworkInfo(info);
		WifiInfo connection = ShadowWifiInfo.newInstance();
		shadowOf(connection).setSSID(ssid);
		shadowOf(connection).setRssi(-50);
		shadowOf(wifi).setConnectionInfo(connection);
	}

	private void send(String action) {
		// Idling runs the receivers the broadcast reaches before anything is checked.
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification() {
		// 10 is the id that myService's notification is read under; the result is null once that
		// notification is cancelled.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
	}

	private long notificationPostTime() {
		// Reads the first active notification, which holds only while the service's notification
		// is the sole one posted.
		return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()[0].getPostTime();
	}

	private void awaitJoined() throws InterruptedException {
		// Joining happens off the main thread, so this polls for up to about 5 seconds until any
		// network has been added.
		for (int tries = 0; wifi.getConfiguredNetworks().isEmpty(); tries++) {
			assertTrue("no network added", tries < 100);
			Thread.sleep(50);
		}
	}

	private String notificationText() {
		// Applies the RemoteViews into a throwaway parent, so the text can be read the way it
		// would be shown.
		return ((TextView) notification().contentView.apply(app, new FrameLayout(app))
				.findViewById(R.id.notification_top_textview)).getText().toString();
	}

	private boolean opensPlay() {
		// Null when nothing was started; a start is consumed once it has been read.
		Intent next = shadowOf(app).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(Play.class.getName());
	}

	private ActivityController<Play> playWithPush(int push) {
		// The push setting chooses where back leads: the tests expect 0 to go to the home screen
		// and 1 to HomeActivity.
		app.getSharedPreferences("cm215_push", Context.MODE_PRIVATE).edit().putInt("cm215_push", push).commit();
		ActivityController<Play> play = Robolectric.buildActivity(Play.class).setup();
		play.get().onBackPressed();
		return play;
	}

	@Test
	public void joinsTheFirstScannedCameraNetworkOnly() throws Exception {
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", "b1", "", -40, 2412)));
		Robolectric.buildActivity(HomeActivity.class).setup();
		Thread.sleep(500);
		// With only "home" scanned, nothing is joined even after half a second.
		assertTrue(wifi.getConfiguredNetworks().isEmpty());

		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", "b1", "", -40, 2412),
				ShadowScanResult.newInstance("cm215_a1", "b2", "", -60, 2437),
				ShadowScanResult.newInstance("cm215_b2", "b3", "", -50, 2462)));
		// cm215_a1 is joined even though cm215_b2 has the stronger -50 signal, because it is
		// listed first; only that one network is added, and it is enabled.
		awaitJoined();
		assertEquals(1, wifi.getConfiguredNetworks().size());
		assertEquals("\"cm215_a1\"", wifi.getConfiguredNetworks().get(0).SSID);
		assertTrue(shadowOf(wifi).isNetworkEnabled(wifi.getConfiguredNetworks().get(0).networkId));
	}

	@Test
	public void withNoNetworkAtAllTheCameraNetworkIsJoined() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network and a disconnected Wifi still lead to the camera network being joined.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("cm215_a1", "b2", "", -60, 2437)));
		Robolectric.buildActivity(HomeActivity.class).setup();
		awaitJoined();
		assertEquals("\"cm215_a1\"", wifi.getConfiguredNetworks().get(0).SSID);
	}

	@Test
	public void backWithPushOffLeavesForHomeAndTheServiceShowsTheLink() {
		onWifi("cm215_a1", NetworkInfo.State.CONNECTED);
		ActivityController<Play> play = playWithPush(0);
		// With push off, back starts a home-category intent, and stopping Play then starts
		// myService.
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		play.pause().stop();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(myService.class.getName(), service.getComponent().getClassName());

		Robolectric.buildService(myService.class, service).create();
		shadowOf(Looper.getMainLooper()).idle();
		// The notification is ongoing, names the SSID in double quotes, and shows botones_wifi4
		// for the -50 dBm signal set by onWifi.
		assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("设备：\"cm215_a1\"", notificationText());
		ImageView signal = notification().contentView.apply(app, new FrameLayout(app))
				.findViewById(R.id.notification_top_single_icon);
		assertEquals(R.drawable.botones_wifi4, shadowOf(signal.getDrawable()).getCreatedFromResId());
		// Destroying Play also removes the notification.
		play.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notification());
	}

	@Test
	public void backWithPushOnReturnsHomeStopsTheServiceAndRemovesTheNotification() {
		onWifi("home", NetworkInfo.State.DISCONNECTED);
		Robolectric.buildService(myService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		// While Wifi is disconnected, the service shows the not-connected text checked here.
		assertEquals("未连接设备,请重试！", notificationText());

		ActivityController<Play> play = playWithPush(1);
		// With push on, back starts HomeActivity, and stopping Play stops myService and removes
		// its notification.
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		play.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(myService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(notification());
	}

	@Test
	public void wifiChangesWhileTheServiceRunsOpenPlayOrRejoin() {
		Robolectric.buildService(myService.class).create();
		onWifi("cm215_a1", NetworkInfo.State.CONNECTED);
		// rightConnect holds on cm215_a1, and a Wifi state-change broadcast then starts Play.
		assertTrue(new Connect(app).rightConnect());
		send("android.net.wifi.STATE_CHANGE");
		assertTrue(opensPlay());

		long posted = notificationPostTime();
		// The clock is moved one second, so the notification posted again gets a later post time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		onWifi("home", NetworkInfo.State.DISCONNECTED);
		send("android.net.wifi.STATE_CHANGE");
		assertEquals("未连接任何设备！", notificationText());
		assertTrue("the changed notification is posted again", notificationPostTime() > posted);
		// Disconnected from "home", the text changes and no screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());

		// JUMP_TO_INTENT starts Play directly.
		send("com.myservice.send.JUMP_TO_INTENT");
		assertTrue(opensPlay());
	}

	@Test
	public void withTheServiceClosedOnlyALastSeenPlayReopens() {
		// Once myService is created and destroyed no notification is left, and only the cm215_exit
		// setting decides whether a state change reopens Play: 0 does not, 2 does.
		Robolectric.buildService(myService.class).create().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notification());
		onWifi("cm215_a1", NetworkInfo.State.CONNECTED);

		app.getSharedPreferences("cm215_exit", Context.MODE_PRIVATE).edit().putInt("cm215_exit", 0).commit();
		send("android.net.wifi.STATE_CHANGE");
		assertNull(shadowOf(app).getNextStartedActivity());

		app.getSharedPreferences("cm215_exit", Context.MODE_PRIVATE).edit().putInt("cm215_exit", 2).commit();
		send("android.net.wifi.STATE_CHANGE");
		assertTrue(opensPlay());
	}
}
