/*
 * Posts a message whose arg1 is Wifi.Set_Time to the given handler every 500 ms, the first one 500
 * ms after start, from a java.util.Timer thread; the handler's own looper then handles it.
 */
package com.valtelor.device;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends the handler a message with arg1 Wifi.Set_Time every 500 ms. start() may run again
 * after cancel().
 */
public class Timer500 {

	private Handler handler = null;
	private Timer timer = null;

	public Timer500(Handler handler) {
		this.handler = handler;
	}

	public void start() {
		// Cancelling first means that calling start twice still leaves only one timer running.
		cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				Message message = Message.obtain();
				message.arg1 = Wifi.Set_Time;
				handler.sendMessage(message);
			}
		}, 500, 500);
	}

	public void cancel() {
		if (timer != null) {
			timer.cancel();
			// Nulling the field lets cancel be called again safely, and start builds a new Timer,
			// since a cancelled Timer can't schedule more tasks.
			timer = null;
		}
	}

}
