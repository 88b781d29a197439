/*
 * Robolectric tests for HomeActivity. Starting it with Wifi off and a stored exit flag of 2 must
 * turn Wifi on, reset the flag to 0 and broadcast ACTION_CONNECT_DEVICE. Its help icon must open
 * Help, whose header is an eighth of the screen height and whose back icon returns to
 * HomeActivity.
 */
package com.obdevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@After
	public void stopJoining() {
		// The app's exit action is broadcast after each test, whatever the test started.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.myservice.send.ACTION_EXIT_APP"));
	}

	@Test
	public void startSwitchesWifiOnMarksRunningAndAsksToConnect() {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// A non-zero value is stored first, so the check below shows that starting HomeActivity
		// writes 0.
		app.getSharedPreferences("cm215_exit", Context.MODE_PRIVATE).edit().putInt("cm215_exit", 2).commit();

		Robolectric.buildActivity(HomeActivity.class).setup();

		assertTrue(wifi.isWifiEnabled());
		assertEquals(0, app.getSharedPreferences("cm215_exit", Context.MODE_PRIVATE).getInt("cm215_exit", -1));
		boolean sent = false;
		// Any broadcast with the connect action counts; neither its order nor its extras are
		// checked.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent |= "com.myservice.send.ACTION_CONNECT_DEVICE".equals(intent.getAction());
		}
		assertTrue(sent);
	}

	@Test
	public void helpOpensWithAnEighthHighHeaderAndGoesBack() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_obdevia_help_icon).performClick();
		Intent toHelp = shadowOf(home).getNextStartedActivity();
		assertEquals(Help.class.getName(), toHelp.getComponent().getClassName());

		Help help = Robolectric.buildActivity(Help.class, toHelp).setup().get();
		int height = help.getResources().getDisplayMetrics().heightPixels;
		// Integer division: for example, a height of 800 px expects 100.
		assertEquals(height / 8, help.findViewById(R.id.help_cm215_top_bj).getLayoutParams().height);
		help.findViewById(R.id.help_cm215_back_icon).performClick();
		// Help's back icon both starts HomeActivity and finishes Help.
		assertEquals(HomeActivity.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());
	}
}
