/*
 * Adapts a caller-supplied list of files into square thumbnail cells, each with a play icon and a
 * delete icon. Type 0 treats the entries as photos and 1 treats them as videos. The constructor
 * initialises the shared ImageLoader and computes a usable height, which sets every cell's size.
 * getView fills the m_viewHolder field and then calls setImage, which loads into that holder's
 * image, so the two must run in this order. The click handlers open a player activity with a
 * "path" extra, or delete files from disk and from the same list the caller passed in.
 */
package com.obdevia.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdevia.activity.PhotoPlayer;
import com.obdevia.activity.R;
import com.obdevia.activity.VideoPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter{

	private static final int Type_Photo=0;
	private static final int Type_Video=1;
	private Activity activity = null;

	/**
	 * Replaced by the caller's list in the constructor, so removals made here change the caller's
	 * list too.
	 */
	private List<File> photo = new ArrayList<File>();
	private int 	Type=1;
	private LayoutInflater mInflater = null;
	private DisplayImageOptions options = null;
	private ViewHolder m_viewHolder = null;
	private ImageLoader imageLoader = null;
	private int width = 0;
	private int height = 0;
	
	protected String Tag="FileAdapter";
	private int count=0;
	
	public FileAdapter(Activity activity, List<File> photo,int Type)
	{
		this.activity = activity;

		this.photo = photo;
		this.Type=Type;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));

		mInflater = LayoutInflater.from(activity);
		
		// Shows placeholder drawables while loading, for an empty URI and on failure, and draws
		// corners with radius 20. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				
			.cacheOnDisc().cacheInMemory()
			.displayer(new RoundedBitmapDisplayer(20))
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		// Decodes the listtop drawable only to subtract its height from the screen height.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.listtop);

		width = dm.widthPixels;
		// Example: a 1280-pixel screen and an 80-pixel bitmap give 1200, and getView then makes
		// cells 1200*5/13 = 461 pixels square.
		height = dm.heightPixels - bitmap.getHeight();

		// The decoded bitmap is no longer needed once its height has been read.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		
		
	}
	
	@Override
	public int getCount() 
	{	
		return photo.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return photo.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the id, so ids change when entries are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A new view and holder are inflated only when the list has no recycled view to reuse.
		if (convertView == null) 
		{
			m_viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fileadapter, null);
			
			m_viewHolder.FileAdapter_CM215_ImageView=convertView.findViewById(R.id.fileadapter_cm215_image);
			m_viewHolder.FileAdapter_CM215_Delete_Icon=convertView.findViewById(R.id.fileadapter_cm215_delete_icon);
			m_viewHolder.FileAdapter_CM215_Bf_Icon=convertView.findViewById(R.id.fileadapter_cm215_bf_icon);
			
			
			
			

			// Width and height both come from height, which makes every cell square.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					(height * 5 / 13), (height * 5 / 13)));

			convertView.setTag(m_viewHolder);
		} 
		else 
		{
			m_viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// New listeners are attached on every bind, so a recycled view always carries its current
		// position and not an older one.
		m_viewHolder.FileAdapter_CM215_Bf_Icon.setOnClickListener(new ClickListener(position));
		m_viewHolder.FileAdapter_CM215_Delete_Icon.setOnClickListener(new ClickListener(position));
		
		
		File file=photo.get(position);
		
		Log.e(Tag, file.getAbsolutePath());
		
		setImage(file,position);
		
		
		return convertView;
	}
	
		
	
	/**
	 * Recursive delete: a directory's children are removed first, because File.delete fails on a
	 * directory that is not empty.
	 */
	private void DeleteFile(File file)
	{
		if(file.exists())
			{
					if (file.isFile())
					{
						file.delete();
					}
					else if (file.isDirectory())
					{
						File[] files = file.listFiles();
						for (int i = 0; i < files.length; i++)
						{
							DeleteFile(files[i]);
						}
					}
					// Removes the emptied directory; for a plain file this repeats the delete
					// above, which then just returns false.
					file.delete();
			}
	}
	
	
	
	
	public class ViewHolder
	{
		public ImageView FileAdapter_CM215_ImageView=null;
		public ImageView FileAdapter_CM215_Delete_Icon=null;
		public ImageView FileAdapter_CM215_Bf_Icon=null;
		
	}
	
	/**
	 * One class serves both icons and tells them apart by view id; the index is fixed when getView
	 * binds it.
	 */
	private class ClickListener implements View.OnClickListener
	{
		//当前对象下标
		private int index=0;
		public ClickListener(int index)
		{
			this.index=index;
		}
		
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{

			case R.id.fileadapter_cm215_bf_icon:
				Log.e(Tag, "bf icon index=="+index);
				// A Type other than 0 or 1 does nothing on play.
				switch(Type)
				{
				case Type_Photo:
					String PhotoLastPath = photo.get(index).getAbsolutePath();
					startIntent(PhotoPlayer.class,PhotoLastPath);
					break;
				case Type_Video:
					String VideoPath = photo.get(index).getAbsolutePath();
					startIntent(VideoPlayer.class,VideoPath);
					break;
				}
				break;
			case R.id.fileadapter_cm215_delete_icon:
				
				switch(Type)
				{
				case Type_Photo:
					File file = photo.get(index);
					file.delete();
					// Removing by index shifts later entries down; notifyDataSetChanged rebinds
					// the views, so the listeners receive the new positions.
					photo.remove(index);
					count=0;
					notifyDataSetChanged();
					break;
				case Type_Video:
					// For videos the whole parent directory is removed, not just the listed file.
					file = photo.get(index).getParentFile();
					DeleteFile(file);
					photo.remove(index);
					count=0;
					notifyDataSetChanged();
					break;
				}
				
				break;	
			}
			
		}
		
	}

	
	
	/**************************通用模块**************************************/
	
	private void startIntent(Class<?> cls, String path)
	{
		// Target activities receive the file's absolute path under the "path" extra.
		Intent intent = new Intent();
		intent.setClass(activity.getApplicationContext(), cls);
		intent.putExtra("path",path);
		activity.startActivity(intent);
	}

	/**
	 * Relies on m_viewHolder having just been set by getView for this position.
	 */
	public void setImage(File file,int position)
	{		
		final Uri uri = Uri.fromFile(file);
	
		imageLoader.displayImage(uri.toString(), m_viewHolder.FileAdapter_CM215_ImageView, options);
	}
	
	
	
}
