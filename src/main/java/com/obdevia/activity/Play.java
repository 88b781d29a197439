/*
 * Runs a screen that stays on, dims the system bars, shows a left menu panel that hides itself
 * five seconds after a countdown starts, and shows or hides location icons according to a stored
 * index. Broadcasts drive almost everything. The countdown task sends a hide broadcast back to
 * this activity, and other components send show, timer, card, recording and menu broadcasts, which
 * onReceive routes to the timer methods, redrawLocation, or the Wifi and Interface objects. The
 * receiver is registered in onResume and unregistered in onPause, alongside wifi.runWifi and
 * wifi.exit. The push value in ConfigUtil decides whether leaving keeps myService running or stops
 * it.
 */
package com.obdevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdevia.config.ConfigUtil;
import com.obdevia.module.Interface;
import com.valtelor.device.Wifi;
import com.valtelor.device.myService;

import java.util.Timer;
import java.util.TimerTask;

public class Play extends Activity {
	/**
	 * Actions exchanged with the service side: destroy and exit are sent from onDestroy and
	 * onStop, and update-location is received to redraw the icons.
	 */
	private static final String ACTION_SERVICE_DESTORY = "com.myservice.send.ACTION_SERVICE_DESTORY";
	private static final String ACTION_EXIT_APP = "com.myservice.send.ACTION_EXIT_APP";
	private static final String ACTION_UPDATE_LOCATION = "com.myservice.send.ACTION_UPDATE_LOCATION";
	/** 隐藏菜单 **/
	private static final String ACTIVITY_HIDE_MENU_BAR = "com.cm215.menubar.operator.ACTIVITY_HIDE_MENU_BAR";
	/** 显示菜单 **/
	private static final String ACTIVITY_SHOW_MENU_BAR = "com.cm215.menubar.operator.ACTIVITY_SHOW_MENU_BAR";
	/** 开始倒计时 **/
	private static final String ACTIVITY_START_TIMER = "com.cm215.menubar.operator.ACTIVITY_START_TIMER";
	/**
	 * Received action that sets the Wifi parameter type to 2 and then restarts the countdown.
	 */
	private static final String ACTIVITY_SEND_TIMER = "com.cm215.menubar.operator.ACTIVITY_SEND_TIMER";
	/** 结束倒计时 **/
	private static final String ACTIVITY_STOP_TIMER = "com.cm215.menubar.operator.ACTIVITY_STOP_TIMER";
	/** 重新开始倒计时 **/
	private static final String ACTIVITY_RESTART_TIMER = "com.cm215.menubar.operator.ACTIVITY_RESTART_TIMER";
	/** 没有TF卡 **/
	private static final String ACTIVITY_TF_CARD_NOT_EXSIT = "com.cm215.menubar.operator.ACTIVITY_TF_CARD_NOT_EXSIT";
	/** TF卡满 **/
	private static final String ACTIVITY_TF_CARD_FULL = "com.cm215.menubar.operator.ACTIVITY_TF_CARD_FULL";
	/** 无操作权限 **/
	private static final String ACTIVITY_TF_NO_PRO = "com.cm215.menubar.operator.ACTIVITY_TF_NO_PRO";
	/** 摄像开始 **/
	private static final String ACTIVITY_VIDEO_REC_START = "com.cm215.menubar.operator.ACTIVITY_VIDEO_REC_START";
	/** 摄像开始 面板变色**/
	private static final String ACTIVITY_VIDEO_REC_START_OK = "com.cm215.menubar.operator.ACTIVITY_VIDEO_REC_START_OK";
	/** 菜单状态同步 **/
	private static final String ACTIVITY_MENU_STATE_CHANGE = "com.cm215.menubar.operator.ACTIVITY_MENU_STATE_CHANGE";
	/**
	 * Created in onCreate before init, because init reads the location index from it; Wifi and
	 * Interface are both built from it.
	 */
	private ConfigUtil config = null;
	private Interface interfaces = null;
	protected String Tag = "Play";
	private RelativeLayout Play_CM215_Left_Layout = null;
	private Wifi wifi = null;
	/**
	 * A fresh Timer is made on every start, because a cancelled java.util.Timer cannot schedule
	 * again.
	 */
	private Timer Menu_Show_Timer = null;
	private TimerTask Menu_Show_TimeTask = null;
	/**
	 * True from scheduling until stopTimer runs or a hide broadcast is handled; restartTimer reads
	 * it.
	 */
	private boolean is_timer_start = false;
	/**
	 * Set by stopTimer and cleared by startTimer, so a hide broadcast already in flight when the
	 * countdown was stopped does not hide the panel.
	 */
	private boolean has_stop_timer = false;
	/** WIFI ICON 图标 **/
	private ImageView Play_Cm215_Wifi_Icon = null;
	/** phone ICON 图标 **/
	private ImageView Play_Cm215_Phone_Icon = null;
	/** 左边浮空图标 **/
	private RelativeLayout Play_CM215_Location_Left_Layout = null;
	/** 右边浮空图标 **/
	private RelativeLayout Play_CM215_Location_Right_Layout = null;
	/** WIFI模板图标容器 **/
	private RelativeLayout Play_CM215_Location_Wifi_Layout = null;
	/** 手机模式图标容器 **/
	private RelativeLayout Play_CM215_Location_Phone_Layout = null;
	/**
	 * Window flags are set before setContentView, and the objects are built in dependency order:
	 * config, then the views, then Wifi (which needs config), then Interface (which needs both).
	 * The first hide broadcast only takes effect once onResume has registered the receiver.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			//API 14 及以上调暗系统栏
		      if(getAndroidSDKVersion()>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		    	  // Low-profile system UI is only applied on API 14 and above;
		    	  // getAndroidSDKVersion returns 0 on a parse failure, which skips it.
		    	  enterLightsOutMode(getWindow()) ;  
		      }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		config = new ConfigUtil(this);
		init();
		wifi = new Wifi(this, config);
		interfaces = new Interface(this, config, wifi);
		Log.e(Tag, "play init");
		WriteExit(2);
		startTimer();
	}
	/**
	 * Looks up every view that redrawLocation touches, so it must run before any call to
	 * redrawLocation.
	 */
	private void init() {
		Play_CM215_Left_Layout = findViewById(R.id.play_cm215_left_area_layout);
		Play_Cm215_Wifi_Icon = findViewById(R.id.play_cm215_location_wifi);
		Play_Cm215_Phone_Icon = findViewById(R.id.play_cm215_location_phone);
		Play_CM215_Location_Left_Layout = findViewById(R.id.play_cm215_left_layout_null);
		Play_CM215_Location_Right_Layout = findViewById(R.id.play_cm215_right_layout_null);
		Play_CM215_Location_Wifi_Layout = findViewById(R.id.play_cm215_location_wifi_layout);
		Play_CM215_Location_Phone_Layout = findViewById(R.id.play_cm215_location_phone_layout);
		int index = config.ReadLocation();
		redrawLocation(index);
	}
	/**
	 * Index 0 shows every layout and icon, 1 shows only the Wifi container and icon, and 2 shows
	 * only the phone container and icon. For example, index 1 leaves the left, right and phone
	 * layouts GONE. Any other value changes nothing.
	 */
	private void redrawLocation(int index){
		switch(index){
		case 0:
			Play_CM215_Location_Left_Layout.setVisibility(View.VISIBLE);
			Play_CM215_Location_Right_Layout.setVisibility(View.VISIBLE);
			Play_CM215_Location_Wifi_Layout.setVisibility(View.VISIBLE);
			Play_CM215_Location_Phone_Layout.setVisibility(View.VISIBLE);
			Play_Cm215_Wifi_Icon.setVisibility(View.VISIBLE);
			Play_Cm215_Phone_Icon.setVisibility(View.VISIBLE);
			break;
		case 1:
			Play_CM215_Location_Left_Layout.setVisibility(View.GONE);
			Play_CM215_Location_Right_Layout.setVisibility(View.GONE);
			Play_CM215_Location_Wifi_Layout.setVisibility(View.VISIBLE);
			Play_CM215_Location_Phone_Layout.setVisibility(View.GONE);
			Play_Cm215_Wifi_Icon.setVisibility(View.VISIBLE);
			Play_Cm215_Phone_Icon.setVisibility(View.GONE);
			break;
		case 2:
			Play_CM215_Location_Left_Layout.setVisibility(View.GONE);
			Play_CM215_Location_Right_Layout.setVisibility(View.GONE);
			Play_CM215_Location_Wifi_Layout.setVisibility(View.GONE);
			Play_CM215_Location_Phone_Layout.setVisibility(View.VISIBLE);
			Play_Cm215_Wifi_Icon.setVisibility(View.GONE);
			Play_Cm215_Phone_Icon.setVisibility(View.VISIBLE);
			break;
		}
		
	}
	/**
	 * The filter must list every action that onReceive tests; an action missing here never reaches
	 * the receiver. Each onResume registers once and each onPause unregisters once, keeping the
	 * pair balanced.
	 */
	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTIVITY_HIDE_MENU_BAR);
		intentFilter.addAction(ACTIVITY_SHOW_MENU_BAR);
		intentFilter.addAction(ACTIVITY_START_TIMER);
		intentFilter.addAction(ACTIVITY_STOP_TIMER);
		intentFilter.addAction(ACTIVITY_RESTART_TIMER);
		intentFilter.addAction(ACTIVITY_SEND_TIMER);
		intentFilter.addAction(ACTION_UPDATE_LOCATION);
		intentFilter.addAction(ACTIVITY_TF_CARD_FULL);
		intentFilter.addAction(ACTIVITY_TF_CARD_NOT_EXSIT);
		intentFilter.addAction(ACTIVITY_TF_NO_PRO);
		intentFilter.addAction(ACTIVITY_VIDEO_REC_START);
		intentFilter.addAction(ACTIVITY_VIDEO_REC_START_OK);
		intentFilter.addAction(ACTIVITY_MENU_STATE_CHANGE);
		registerReceiver(broadcastReceivers, intentFilter);
	}

	private void unregister() {
		unregisterReceiver(broadcastReceivers);
	}

	private void redrawTop() {

	}

	/**
	 * Sends an implicit broadcast carrying only the action, with no extras.
	 */
	private void SendBroad(String BroadName) {
		Intent intent = new Intent(BroadName);
		sendBroadcast(intent);
	}

	/**
	 * The task only sends a broadcast, so the panel is hidden by onReceive on the main thread
	 * rather than from the Timer's background thread. The delay is a single 5000 ms run, not a
	 * repeating one.
	 */
	private void startTimer() {
		// A timer still running is cancelled first, so its hide task can't fire late.
		stopTimer();
		Menu_Show_Timer = new Timer();
		Menu_Show_TimeTask = new TimerTask() {

			@Override
			public void run() {
				SendBroad(ACTIVITY_HIDE_MENU_BAR);
			}
		};
		is_timer_start = true;
		Menu_Show_Timer.schedule(Menu_Show_TimeTask, 5000);
		has_stop_timer = false;
	}

	/**
	 * Both branches end in startTimer, which already calls stopTimer, so the result is always a
	 * fresh 5000 ms countdown.
	 */
	public void restartTimer() {
		
		if (is_timer_start) {
			stopTimer();
			startTimer();
		} else {
			startTimer();
		}
	}

	/**
	 * The null check covers calls made before the first start. The Timer reference is kept
	 * afterwards, so repeated calls cancel it again and set the flags again.
	 */
	public void stopTimer() {
		if (Menu_Show_Timer != null) {
			Menu_Show_Timer.cancel();
			is_timer_start = false;
			has_stop_timer = true;
		}
	}
	@SuppressLint("NewApi")
	public static void enterLightsOutMode(Window window) {
		WindowManager.LayoutParams attrs = window.getAttributes();
		attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		window.setAttributes(attrs);
	}

	/**
	 * Parses the string Build.VERSION.SDK; if it is not a number, the result stays 0.
	 */
	public int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
			Log.e(Tag, "current version is " + version);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}
	/**
	 * Stops Wifi and the countdown before finishing. The new activity is started from the
	 * application context, which needs FLAG_ACTIVITY_NEW_TASK.
	 */
	private void startIntent(Class<?> cls){
		wifi.exit();
		stopTimer();
		finish();
		Intent mIntent = new Intent();
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setClass(getApplicationContext(), cls);
		startActivity(mIntent);
	}
	/**
	 * With push 0, the countdown stops and the home screen opens, leaving this activity in the
	 * background; onStop then starts myService. Otherwise the default back handling runs and
	 * HomeActivity is opened.
	 */
	@Override
	public void onBackPressed() {
		if(config.ReadPush() == 0){
			Log.e(Tag,"no pull");
			stopTimer();
			Intent i = new Intent(Intent.ACTION_MAIN);  
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);  
			i.addCategory(Intent.CATEGORY_HOME);  
			startActivity(i);
		}else{
			super.onBackPressed();
			Log.e(Tag,"pull");
			startIntent(HomeActivity.class);
		}
		
	}
	/**
	 * Runs on the main thread, so it can change views directly. The actions compared here must
	 * match those added in register.
	 */
	private BroadcastReceiver broadcastReceivers = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Hides the panel only if the countdown was not stopped after it started, and clears
			// the start flag so that restartTimer simply starts a new one.
			if (action.equals(ACTIVITY_HIDE_MENU_BAR)) {
				if (!has_stop_timer) {
					Play_CM215_Left_Layout.setVisibility(View.GONE);
					is_timer_start = false;
				}
			} else if (action.equals(ACTIVITY_SHOW_MENU_BAR)) {
				// Showing the panel always resets the five-second countdown.
				Play_CM215_Left_Layout.setVisibility(View.VISIBLE);
				restartTimer();
			} else if (action.equals(ACTIVITY_START_TIMER)) {
				Log.e(Tag ,"start timer1");
				startTimer();
			} else if (action.equals(ACTIVITY_STOP_TIMER)) {
				Log.e(Tag ,"stop timer");
				stopTimer();
			}else if (action.equals(ACTIVITY_RESTART_TIMER)) {
				restartTimer();
			}else if (action.equals(ACTIVITY_SEND_TIMER)) {
				Log.e(Tag ,"start timer2");
				wifi.setParamType(2);
				startTimer();
			
			}else if (action.equals(ACTION_UPDATE_LOCATION)) {
				int index = config.ReadLocation();
				redrawLocation(index);
			}else if (action.equals(ACTIVITY_TF_CARD_FULL)) {
				// When a card is present, Interface receives both the present and full states;
				// otherwise a toast is shown and only the present state is passed. Both paths then
				// call HideImg(true) and clearState.
				if(wifi.has_tfcard_exsit == 1){
					interfaces.setTfExsit(wifi.has_tfcard_exsit);
					interfaces.setTFFull(wifi.has_tfcard_full);
				}else{
					Toast.makeText(Play.this, "No Card!", Toast.LENGTH_LONG).show();
					interfaces.setTfExsit(wifi.has_tfcard_exsit);
				}
				wifi.HideImg(true);
				wifi.clearState();
			}else if (action.equals(ACTIVITY_TF_CARD_NOT_EXSIT)) {
				Toast.makeText(Play.this, "No Card!", Toast.LENGTH_LONG).show();
				interfaces.setTfExsit(wifi.has_tfcard_exsit);
			}else if (action.equals(ACTIVITY_TF_NO_PRO)) {
				interfaces.setControl(wifi.has_authority);
			}else if (action.equals(ACTIVITY_VIDEO_REC_START)) {
				interfaces.setRecStart(wifi.has_rec_start);
			}else if (action.equals(ACTIVITY_VIDEO_REC_START_OK)) {
				wifi.StartRecordTimer();
			}else if (action.equals(ACTIVITY_MENU_STATE_CHANGE)) {
				interfaces.update();
			}
		}
	};
	/**
	 * Push 0 starts myService when the screen is no longer visible; any other value stops it and
	 * broadcasts the exit action.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.e(Tag, "onStop!");
		if(config.ReadPush() == 0){
			Intent service = new Intent(this, myService.class);
			service.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			service.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
			startService(service);
		}else{
			Intent service = new Intent(this, myService.class);
			stopService(service);
			SendBroad(ACTION_EXIT_APP);
		}
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e(Tag, "onRestart");
	}
	 @Override  
     protected void onResume() {  
		 super.onResume();  
         Log.e(Tag, "onResume");  
         // Paired with unregister and wifi.exit in onPause.
         register();
         wifi.runWifi();
    }
	 @Override  
     protected void onPause() {  
          super.onPause();  
          Log.e(Tag, "onPause");  
          unregister();
          wifi.exit();
    }
	 /**
	  * Stops myService and broadcasts the destroy action whatever the push value is.
	  */
	 @Override  
     protected void onDestroy() {  
		 super.onDestroy();
		 Intent service = new Intent(this, myService.class);
		 stopService(service);
		 SendBroad(ACTION_SERVICE_DESTORY);
		 Log.e(Tag, "onDestroy");  
         
    }
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);

	 }

	 /**
	  * Stores the value in the private "cm215_exit" preferences under the same key; commit writes
	  * synchronously before returning, and onCreate stores 2.
	  */
	 public void WriteExit(int is_exit){
		SharedPreferences user = this.getSharedPreferences("cm215_exit", Context.MODE_PRIVATE);  
		SharedPreferences.Editor edit = user.edit();  
		edit.putInt("cm215_exit", is_exit);
		edit.commit();
	}
 
}
