/*
 * Acts as the start screen. onCreate turns Wi-Fi on if it is off, wires the enter and help icons,
 * stores 0 under cm215_exit and broadcasts ACTION_CONNECT_DEVICE. The enter icon opens Play and
 * the help icon opens Help, each in a new task after this screen finishes. The back key stores 1
 * under cm215_exit and then ends the whole process, so the flag reads 1 after a back-key exit.
 */
package com.obdevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class HomeActivity extends Activity {
	// ImageView
	private ImageView Home_ObdeVia_Login_Icon = null, // 进入按钮
			Home_ObdeVia_Help_Icon = null; // 帮助文档
	// WifiManager
	private WifiManager m_manager = null;
	// action
	private static final String ACTION_CONNECT_DEVICE = "com.myservice.send.ACTION_CONNECT_DEVICE";
	private static final String ACTION_EXIT_APP = "com.myservice.send.ACTION_EXIT_APP";
	private String Tag = "HomeActivity";

	private void SendBroad(String mAction) {
		// The intent names only an action, so it reaches any receiver registered for that action
		// string.
		Intent intent = new Intent(mAction);
		sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (getAndroidSDKVersion() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			enterLightsOutMode(getWindow());
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		m_manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on only when it is off, before the connect broadcast goes out.
		if (!m_manager.isWifiEnabled()) {
			m_manager.setWifiEnabled(true);
		}
		init();
		// Resets the exit flag to 0 each time the home screen is created.
		WriteExit(0);
		SendBroad(ACTION_CONNECT_DEVICE);
	}

	private void init() {
		Home_ObdeVia_Login_Icon = findViewById(R.id.home_obdevia_login_icon);
		Home_ObdeVia_Help_Icon = findViewById(R.id.home_obdevia_help_icon);
		Home_ObdeVia_Login_Icon.setOnClickListener(new ClickListener());
		Home_ObdeVia_Help_Icon.setOnClickListener(new ClickListener());
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both icons share one listener type and are told apart by view id; any other id does
			// nothing.
			switch (v.getId()) {
			case R.id.home_obdevia_login_icon:
				startIntent(Play.class);
				break;
			case R.id.home_obdevia_help_icon:
				startIntent(Help.class);
				break;
			default:
				break;
			}
		}
	}

	private void startIntent(Class<?> cls) {
		finish();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), cls);
		// setFlags replaces any existing flags with NEW_TASK alone; the home screen was finished
		// just before, so it is not left behind the new screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@SuppressLint("NewApi")
	public static void enterLightsOutMode(Window window) {
		WindowManager.LayoutParams param = window.getAttributes();
		param.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		window.setAttributes(param);
	}

	public int getAndroidSDKVersion() {
		int SDKVersion = 0;
		try {
			SDKVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
			Log.e(Tag, "current version is " + SDKVersion);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return SDKVersion;
	}

	public void onBackPressed() {
		super.onBackPressed();
		Log.e(Tag, "退出应用");
		// 写入退出标志
		WriteExit(1);
		finish();
		// The process is killed straight after the flag is written, so nothing after this point in
		// the app's lifecycle callbacks can be relied on to run.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void WriteExit(int buf) {
		// The file name and the key are both "cm215_exit".
		SharedPreferences user = getSharedPreferences("cm215_exit", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = user.edit();
		edit.putInt("cm215_exit", buf);
		// commit writes synchronously, so the flag is stored before onBackPressed kills the
		// process; a background write could be lost.
		edit.commit();
	}

}
