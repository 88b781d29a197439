/*
 * Displays one image. onCreate reads a file path from the launching intent's extras, decodes it
 * into a bitmap, and Init puts that bitmap in the ImageView. Tapping the image reveals the
 * operator panel, while the back and close buttons finish the activity. The background view is
 * hidden at start.
 */
package com.obdevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PhotoPlayer extends Activity {

	// ImageView
	private ImageView CM215_PhotoPlay_ImageView = null, // 图片
	CM215_PhotoPlay_Back = null, // 返回按钮
	CM215_PhotoPlay_Close = null, // 关闭按钮
	CM215_PhotoPlay_Bg = null; // 背景板
	// bitmap
	private Bitmap bitmap = null;
	// RelativeLayout
	private RelativeLayout CM215_PhotoPlay_Operator = null;
	protected String Tag = "PhotoPlayer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoplay);
		Intent intent = this.getIntent();
		// Precondition: the intent must carry extras with a path string; the same path is also
		// logged as the message.
		String path = intent.getExtras().getString("path");
		Log.e(Tag, path);
		// decodeFile returns null when the file is missing or is not a decodable image, and the
		// ImageView then shows nothing.
		bitmap = BitmapFactory.decodeFile(path);
		Init();
	}

	private void Init() {
		CM215_PhotoPlay_Operator = findViewById(R.id.cm215_photoplay_operator);
		CM215_PhotoPlay_ImageView = findViewById(R.id.cm215_photoplay_imageview);
		CM215_PhotoPlay_Back = findViewById(R.id.cm215_dialogback_back);
		CM215_PhotoPlay_Close = findViewById(R.id.cm215_dialogback_close);
		CM215_PhotoPlay_Bg = findViewById(R.id.cm215_dialogback_bg);
		// The shared dialog background is hidden so that only the image and its controls show.
		CM215_PhotoPlay_Bg.setVisibility(View.GONE);
		CM215_PhotoPlay_ImageView.setImageBitmap(bitmap);
		CM215_PhotoPlay_ImageView.setOnClickListener(new ClickListener());
		CM215_PhotoPlay_Back.setOnClickListener(new ClickListener());
		CM215_PhotoPlay_Close.setOnClickListener(new ClickListener());
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cm215_photoplay_imageview:
				// The panel is only ever made visible here; no case in this listener hides it
				// again.
				CM215_PhotoPlay_Operator.setVisibility(View.VISIBLE);
				break;
			case R.id.cm215_dialogback_back:
			// Back and close fall through to the same case, and both simply finish this screen.
			case R.id.cm215_dialogback_close:
				PhotoPlayer.this.finish();
				break;
			default:
				break;
			}
		}
	}

	public void onBackPressed() {
		// The default back behaviour finishes the activity and returns to whichever screen is
		// below it in the back stack.
		super.onBackPressed();
	}

}
