/*
 * Routes each incoming broadcast, by its action string, to a Connect object that tracks the device
 * link and its notification. Branches that use Connect create it on demand, except the exit
 * branch, which acts only on an existing one. The create and destroy broadcasts from myService,
 * and the exit broadcast, set or clear has_service_close on Connect. That flag, together with
 * isBackground(), decides whether a network change or a newRssi broadcast may touch the
 * notification. On a network change with a connected link, a current string containing "cm215_"
 * opens the Play screen; otherwise autoConnect is called.
 */
package com.valtelor.device;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.obdevia.activity.Play;

public class broadCastReceiver extends BroadcastReceiver {

	private String Tag = "broadCastReceiver";

	private Notification notification = null;
	/**
	 * These strings must match the ones myService broadcasts, since both sides compare the full
	 * action text.
	 */
	private static final String ACTION_SERVICE_SEND = "com.myservice.send.ACTION_SERVICE_SEND";
	private static final String ACTION_SERVICE_CREATE = "com.myservice.send.ACTION_SERVICE_CREATE";
	private static final String ACTION_SERVICE_DESTORY = "com.myservice.send.ACTION_SERVICE_DESTORY";
	private static final String ACTION_CONNECT_DEVICE = "com.myservice.send.ACTION_CONNECT_DEVICE";
	private static final String ACTION_EXIT_APP = "com.myservice.send.ACTION_EXIT_APP";
	private static final String ACTION_JUMP_TO_INTENT = "com.myservice.send.JUMP_TO_INTENT";

	private RemoteViews rv = null;
	/**
	 * Built from the incoming Context and kept on this receiver instance; its has_service_close
	 * flag is the state shared between the branches below.
	 */
	private Connect connect = null;
	private boolean has_app_exit = false;
	private int connect_status = 0;

	@SuppressLint("InlinedApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Boot only ensures Connect exists; this branch calls nothing else on it.
			if (this.connect == null) {
				this.connect = new Connect(context);
			}
		} else if (intent.getAction().equals("ACTION_SERVICE_SEND")
				|| intent.getAction().equals(Intent.ACTION_TIME_TICK)) {

		} else if (intent.getAction().equals(ACTION_SERVICE_CREATE)) {
			if (this.connect == null) {
				this.connect = new Connect(context);
			}
			this.connect.showNotification();
			// Clearing the flag re-enables the network-change and newRssi branches that update the
			// notification.
			this.connect.has_service_close = false;
			Log.e(Tag, "has_service_close===" + this.connect.has_service_close);

		} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

		} else if (intent.getAction().equals(
						WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			Log.e(Tag, "Net Change!");

			if (this.connect == null) {
				this.connect = new Connect(context);
			}
			Log.e(Tag, "has_service_close==" + connect.has_service_close);
			// Both conditions must hold here; with the service closed, the else-if below handles
			// the change instead, and when isBackground() is false neither branch runs.
			if (this.connect.isBackground()
					&& this.connect.has_service_close == false) {

				// Results 1 and 2 take separate paths. Every result then reaches Update below.
				if (this.connect.is_device_connect() == 1) {
					Log.e(Tag, "Connect success!");
					// Any index other than -1 counts, so "cm215_A1" (index 0) opens Play, while a
					// string without the marker falls through to autoConnect.
					if ((this.connect.getCurString().indexOf("cm215_")) != -1) {
						Intent intents = new Intent();
						// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
						// receiver's non-activity Context.
						intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intents.setClass(context, Play.class);
						context.startActivity(intents);
					}else{
						connect.autoConnect();
					}

				} else if ((this.connect.is_device_connect() == 2)
						&& (this.connect.has_service_close == false)) {

					this.connect.Update(2);
					this.connect.autoConnect();

				}

				// The notification follows the link state: 1 connected, 2 not connected, 3 connecting.
				this.connect.Update(this.connect.is_device_connect());

			}else if(this.connect.isBackground()
					&& this.connect.has_service_close == true){
				// Nothing happens unless ReadExit returns 2 and the link reports 1; every other
				// combination only logs.
				int states = this.connect.ReadExit(context);
				Log.e(Tag, "后台没有开服务+"+states);
				if(states == 2 && this.connect.is_device_connect() == 1){
					if ((this.connect.getCurString().indexOf("cm215_")) != -1) {
						this.connect.Update(1);
						Intent intents = new Intent();
						intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intents.setClass(context, Play.class);
						context.startActivity(intents);
					}else{
						connect.autoConnect();
					}
				}
			}

		} else if (intent.getAction().equals("newRssi")) {
			if (this.connect == null) {
				this.connect = new Connect(context);
			}
			// Update(1) also requires ReadPush to return 0, on top of the background and
			// open-service checks.
			if (this.connect.isBackground() && this.connect.has_service_close == false && this.connect.ReadPush(context) == 0) {
				this.connect.Update(1);
			}

		} else if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {

		} else if (intent.getAction().equals(ACTION_SERVICE_DESTORY)) {

			if (this.connect == null) {
				this.connect = new Connect(context);
			}
			Log.e(Tag, "ACTION_SERVICE_DESTORY  service close");
			// The flag is set before the notification is closed so later network and newRssi
			// broadcasts skip updating it.
			this.connect.has_service_close = true;
			this.connect.closeNotification();
		}

		else if (intent.getAction().equals(ACTION_CONNECT_DEVICE)) {
			if (this.connect == null) {
				this.connect = new Connect(context);
			}
			has_app_exit = false;
			this.connect.autoConnect();
		}

		else if (intent.getAction().equals(ACTION_EXIT_APP)) {
			// No Connect is created here, so if none exists yet the exit broadcast is ignored.
			if (this.connect != null) {
				this.connect.stopConnect();
				this.connect.has_service_close = true;
				Log.e(Tag, "ACTION_EXIT_APP  service close");
				this.connect.closeNotification();
			}
		}

		else if (intent.getAction().equals(ACTION_JUMP_TO_INTENT)) {
			// Opens Play without checking the link state or creating Connect.
			Intent intents = new Intent();
			intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intents.setClass(context, Play.class);
			context.startActivity(intents);
		}else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			Log.e(Tag, "ACTION_SCREEN_OFF");
		}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
			Log.e(Tag, "ACTION_SCREEN_ON");
		}
	}
}
