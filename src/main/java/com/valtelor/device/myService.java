/*
 * Announces the service's lifecycle to broadCastReceiver: onCreate sends ACTION_SERVICE_CREATE and
 * onDestroy sends ACTION_SERVICE_DESTORY. The receiver answers these by showing or closing the
 * notification and clearing or setting has_service_close on its Connect.
 */
package com.valtelor.device;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class myService extends Service {

	private String Tag = "myService";
	public Thread serviceThread = null;
	private int count = 0;
	private int id = 0;
	private broadCastReceiver broadCast = null;
	private boolean isStop = false;

	private static final String ACTION_SERVICE_SEND = "com.myservice.send.ACTION_SERVICE_SEND";
	private static final String ACTION_SERVICE_CREATE = "com.myservice.send.ACTION_SERVICE_CREATE";
	private static final String ACTION_SERVICE_DESTORY = "com.myservice.send.ACTION_SERVICE_DESTORY";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means a bind call receives no binder from this service.
		return null;
	}

	/**
	 * Sends a broadcast carrying only the action, with no extras, so the receiver can match it by
	 * action string alone.
	 */
	private void sendBroadCast(String action) {
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	@Override
	public void onCreate() {

		super.onCreate();

		this.broadCast = new broadCastReceiver();
		// Sent after super.onCreate() so the notification appears and has_service_close is cleared
		// as soon as the service starts.
		this.sendBroadCast(ACTION_SERVICE_CREATE);
	}

	private boolean checkBackGround() {

		return false;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.isStop = true;
		// The receiver answers this by setting has_service_close and closing the notification,
		// which stops later network-change updates.
		this.sendBroadCast(ACTION_SERVICE_DESTORY);
		Log.e(Tag, "On Destory!");
	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();
	}

	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public class LocalBinder extends Binder {
		myService getService() {
			return myService.this;
		}
	}

}
