/*
 * Plays one recording: it takes the "path" extra, replaces everything after its last dot with
 * "avi", and hands that path to the VideoView, which is started at once. A single listener on both
 * the back and the close icon finishes the activity.
 */
package com.obdevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Plays a recording. The "path" extra is its thumbnail CM215/<stamp>/<stamp>.jpg, and the video
 * is the <stamp>.avi beside it. Back and close finish the screen, as in PhotoPlayer.
 */
public class VideoPlayer extends Activity {

	private VideoView CM215_VideoPlay_VideoView = null;
	private ImageView CM215_VideoPlay_Back = null, CM215_VideoPlay_Close = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay);
		// The starting intent must carry extras with a "path" string containing a dot, because the
		// lines below read it without a check.
		String path = getIntent().getExtras().getString("path");
		CM215_VideoPlay_VideoView = findViewById(R.id.videoplay_cm215_videoview);
		CM215_VideoPlay_Back = findViewById(R.id.cm215_dialogback_back);
		CM215_VideoPlay_Close = findViewById(R.id.cm215_dialogback_close);
		// One listener instance serves both icons, since each of them only ends the screen.
		View.OnClickListener finish = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoPlayer.this.finish();
			}
		};
		CM215_VideoPlay_Back.setOnClickListener(finish);
		CM215_VideoPlay_Close.setOnClickListener(finish);
		// lastIndexOf takes the final dot, so dots in folder names are kept; for example
		// ".../S/S.jpg" becomes ".../S/S.avi".
		CM215_VideoPlay_VideoView.setVideoPath(path.substring(0, path.lastIndexOf('.')) + ".avi");
		CM215_VideoPlay_VideoView.start();
	}

}
