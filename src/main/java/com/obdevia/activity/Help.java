/*
 * Shows a static help page. Before the content view is set, the window is kept on and, on Android
 * 4.0 or later, its system bars are dimmed. init stretches the top banner to the full screen width
 * and an eighth of the screen height, and wires the back icon. Both the back icon and the back key
 * finish the page and return to HomeActivity.
 */
package com.obdevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Help extends Activity {

	// 组件
	private ImageView Help_CM215_Top_Bj = null;
	private ImageView Help_CM215_Back_Icon = null;
	// 窗口宽高
	private int width = 0, height = 0;
	private String Tag = "Help";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// getAndroidSDKVersion returns 0 when the version string is not a number, so lights-out
		// mode is then skipped.
		if (getAndroidSDKVersion() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			enterLightsOutMode(getWindow());
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		init();
	}

	private void init() {
		Help_CM215_Top_Bj = findViewById(R.id.help_cm215_top_bj);
		Help_CM215_Back_Icon = findViewById(R.id.help_cm215_back_icon);
		RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		LP.width = width;
		// Example: on an 800-pixel-tall screen the banner is 100 pixels high; integer division
		// drops any remainder.
		LP.height = height / 8;
		Help_CM215_Top_Bj.setLayoutParams(LP);
		Help_CM215_Back_Icon.setOnClickListener(new ClickListener());
	}

	public class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startIntent(HomeActivity.class);
		}

	}

	private void startIntent(Class<?> cls) {
		finish();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), cls);
		// REORDER_TO_FRONT reuses a HomeActivity instance still in the task, if there is one,
		// instead of creating another.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@SuppressLint("NewApi")
	public static void enterLightsOutMode(Window window) {
		WindowManager.LayoutParams param = window.getAttributes();
		// LOW_PROFILE dims the status and navigation bars rather than hiding them; the flag exists
		// only from API 14, which is why callers check the version first.
		param.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		window.setAttributes(param);
	}

	public int getAndroidSDKVersion() {
		int SDKVersion = 0;
		try {
			// Build.VERSION.SDK holds the API level as a string; a NumberFormatException leaves
			// the result at 0.
			SDKVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
			Log.e(Tag, "current version is " + SDKVersion);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return SDKVersion;
	}

	public void onBackPressed() {
		super.onBackPressed();
		startIntent(HomeActivity.class);
	}

}
