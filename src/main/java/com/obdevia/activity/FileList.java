/*
 * Shows a grid of album entries. onCreate reads the album type from the launching intent,
 * checkDisk makes sure the CM215 and Photo folders exist under external storage, and checkFile
 * fills the shared photo list. It fills it either with image files from the Photo folder or, for
 * the video album, by walking the CM215 folder recursively. init then hands that list and the type
 * to FileAdapter and the GridView. The back icon and the back key both finish this screen and
 * bring TypeList forward.
 */
package com.obdevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.obdevia.module.FileAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileList extends Activity {
	// ImageView
	private ImageView FileList_CM215_BackIcon = null;
	// GridView
	private GridView FileList_CM215_GridView = null;
	// dialog类型,0:截图相册,1:录像相册
	private int Type = 0;
	// 文件集合
	private List<File> photo = new ArrayList<File>();
	// 文件显示类型常量
	private static final int Type_Photo = 0, Type_Video = 1;
	private String Tag = "FileList";
	// 适配器
	private FileAdapter fileAdapter = null;
	// 窗口宽高
	private int width = 0, height = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelist);
		Intent intent = getIntent();
		// Precondition: the launching intent must carry extras holding filelist_type. 0 selects
		// images and 1 selects videos; any other value leaves the list empty because checkFile
		// ignores it.
		Type = intent.getExtras().getInt("filelist_type");
		// Cleared before scanning so the list holds only what this scan finds.
		photo.clear();
		checkDisk();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The header image is decoded only to read its height, so the grid spacing can be based on
		// the screen area below it.
		Bitmap headBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.listtop);
		int listheight = headBitmap.getHeight();
		width = dm.widthPixels;
		// Example: a 1280-pixel-tall screen with an 80-pixel header gives a height of 1200.
		height = dm.heightPixels - listheight;
		init();
		// The bitmap is released after init, since only its height was needed.
		if (!headBitmap.isRecycled()) {
			headBitmap.recycle();
			System.gc();
		}
	}

	/** 创建存储目录并查找文件 */
	private void checkDisk() {
		File rootFile = Environment.getExternalStorageDirectory();
		String rootPath = rootFile.getAbsolutePath();
		File pathFile = new File(rootPath + "/CM215/");
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		// In photo mode only this Photo folder is scanned, not its subfolders.
		pathFile = new File(rootPath + "/CM215/Photo/");
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		// Scanned even when just created: the video album lists CM215's recording folders.
		checkFile(pathFile, Type);
	}

	/** 检测文件 */
	private void checkFile(File file, int type) {
		switch (type) {
		case Type_Photo:
			checkPhoto(file);
			break;
		case Type_Video:
			// The video album scans from the CM215 folder, the parent of Photo, rather than from
			// Photo itself.
			checkVideo(file.getParentFile());
			break;
		default:
			break;
		}
	}

	/** 查找图片文件 */
	private void checkPhoto(File photofile) {
		List<String> tmp = new ArrayList<String>();
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				// The extension match is case-insensitive, so IMG.JPG and a.png both pass;
				// directories are rejected.
				return file.isFile()
						&& (file.getAbsolutePath().toLowerCase()
								.endsWith(".bmp")
								|| file.getAbsolutePath().toLowerCase()
										.endsWith(".jpg") || file
								.getAbsolutePath().toLowerCase()
								.endsWith(".png"));
			}
		};
		File[] files = photofile.listFiles(filter);
		if (files != null && files.length > 0) {
			for (File file : files) {
				// Paths already seen are skipped so each file enters the list once; the check is a
				// linear search of tmp for every file.
				if (tmp.indexOf(file.getAbsolutePath()) == -1) {
					tmp.add(file.getAbsolutePath());
					photo.add(file);
				}
			}
		}
	}

	/** 查找录像文件 */
	private void checkVideo(File videofile) {
		List<String> temp = new ArrayList<String>();
		String photopath = null;
		File photofile = null;
		File[] files = videofile.listFiles();
		// listFiles returns null when the folder cannot be read or is not a directory, and this
		// branch of the walk then stops.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				if (files[i].getAbsolutePath().toLowerCase().endsWith(".avi")
						|| files[i].getAbsolutePath().toLowerCase()
								.endsWith(".3gp")
						|| files[i].getAbsolutePath().toLowerCase()
								.endsWith(".mp4")) {
					// Only a trailing .avi, in any case, becomes .jpg, so clip.AVI is listed
					// through clip.jpg if that image exists. A .3gp or .mp4 path matches nothing
					// and stays as it is, so the file checked and added is the video itself.
					photopath = files[i].getAbsolutePath()
							.replaceAll("(?i)\\.avi$", ".jpg");
					photofile = new File(photopath);
					if (photofile.exists()
							&& temp.indexOf(photofile.getAbsolutePath()) == -1) {
						temp.add(photofile.getAbsolutePath());
						photo.add(photofile);
					}
				}
			} else if (files[i].isDirectory()
					&& files[i].getPath().indexOf("/.") == -1)
				checkVideo(files[i]);
		}
	}

	private void init() {
		FileList_CM215_BackIcon = findViewById(R.id.filelist_cm215_backicon);
		FileList_CM215_BackIcon.setOnClickListener(new ClickListener());
		fileAdapter = new FileAdapter(FileList.this, photo, Type);
		FileList_CM215_GridView = findViewById(R.id.filelist_cm215_gridview);
		// Rows are spaced by one thirteenth of the area below the header; for example, 1200 / 13
		// gives 92 pixels with integer division.
		FileList_CM215_GridView.setVerticalSpacing(height / 13);
		FileList_CM215_GridView.setAdapter(fileAdapter);
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startIntent(TypeList.class);
		}
	}

	private void startIntent(Class<?> cls) {
		// This screen finishes first; REORDER_TO_FRONT brings an existing TypeList to the top
		// instead of starting a second one.
		finish();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	public void onBackPressed() {
		// super already finishes the activity; startIntent then also reopens TypeList, so the back
		// key behaves like the back icon.
		super.onBackPressed();
		startIntent(TypeList.class);
	}

}
