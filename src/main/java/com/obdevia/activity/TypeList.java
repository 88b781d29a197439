/*
 * Shows a three-icon menu in which the photo and video icons each start FileList with an int
 * "filelist_type" extra, and any other click, the back icon included, goes the same way as the
 * back key: this screen finishes and Play is started.
 */
package com.obdevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Album choice: photos or videos, each opening FileList with "filelist_type" 0 or 1. Back returns
 * to Play.
 */
public class TypeList extends Activity {

	/**
	 * Set in onCreate only after setContentView, because findViewById needs the inflated layout;
	 * each icon gets its own ClickListener, which tells them apart by view id alone.
	 */
	private ImageView TypeList_CM215_Back_Icon = null, TypeList_CM215_Photo_Icon = null,
			TypeList_CM215_Video_Icon = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is added before super.onCreate, so the screen stays on for as long as this
		// window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typelist);
		TypeList_CM215_Back_Icon = findViewById(R.id.typelist_cm215_back_icon);
		TypeList_CM215_Photo_Icon = findViewById(R.id.typelist_cm215_photo_icon);
		TypeList_CM215_Video_Icon = findViewById(R.id.typelist_cm215_video_icon);
		TypeList_CM215_Back_Icon.setOnClickListener(new ClickListener());
		TypeList_CM215_Photo_Icon.setOnClickListener(new ClickListener());
		TypeList_CM215_Video_Icon.setOnClickListener(new ClickListener());
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.typelist_cm215_photo_icon:
				startFileList(0);
				break;
			case R.id.typelist_cm215_video_icon:
				startFileList(1);
				break;
			// Reached by the back icon and by any view whose id matches neither case above.
			default:
				onBackPressed();
				break;
			}
		}
	}

	/**
	 * Only the type is passed, so FileList alone decides which folders that number lists.
	 */
	private void startFileList(int type) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), FileList.class);
		intent.putExtra("filelist_type", type);
		startActivity(intent);
	}

	/**
	 * Overrides the back key without calling super, so the key and the back icon both finish this
	 * screen and start Play instead of returning to the screen below; FLAG_ACTIVITY_NEW_TASK is
	 * set on that intent.
	 */
	public void onBackPressed() {
		finish();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), Play.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
