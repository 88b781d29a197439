/*
 * Builds timestamp-based names and file paths under external storage's CM215 folder and writes
 * bitmaps as JPEG files. setPhotoPath records photoPath, and VideoSetName (called from
 * setVideoPath) records vpPath. CreateJPG picks one of these by Type, so the matching set method
 * must run first; otherwise the path is still empty. Every timestamp starts with the 14-digit
 * yyyyMMddHHmmss form. Photo and video names add two digits of hundredths of a second, while the
 * device names add a literal "0".
 */
package com.obdevia.config;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class PathConfig
{	
	private String Tag="PathConfig";
	private String photoPath="";
	private String vpPath="";
	public String photoDevice="";
	public String VideoDevice="";
	
	/**
	 * Produces a 15-character name: 14 timestamp digits plus a trailing "0". It has no sub-second
	 * part, so two calls within the same second give the same name.
	 */
	public void setDevicePath()
	{
		long 	time=System.currentTimeMillis();
		Date    curDate = new Date(time);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		photoDevice=formatter.format(curDate)+"0";
		
	}
	
	public void setVideoDevicePath()
	{
		long 	time=System.currentTimeMillis();
		Date    curDate = new Date(time);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		VideoDevice=formatter.format(curDate)+"0";
	}
	
	
	
	
	public String setPhotoPath()
	{
		try
		{
			// 获取SDCard Path
			File   sdCardDir = Environment.getExternalStorageDirectory();
			
			
			//获取手机当前系统时间 作为文件名
			long 	time=System.currentTimeMillis();
			Date    curDate = new Date(time);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			// Integer division of the millisecond remainder gives hundredths: 987 ms gives 98, and
			// 5 ms gives 0, which %02d pads to "00".
			int hundredths=(int)(time%1000)/10;
				String   date = formatter.format(curDate)+String.format("%02d", hundredths)+".jpg";
			
				
			// mkdirs would also create parents, so building CM215 first is only a separate step.
			File file=new File(sdCardDir+"/CM215/");
			if(!file.exists())
			{
				file.mkdirs();
			}
			file=new File(sdCardDir+"/CM215/Photo/");
			if(!file.exists())
			{
				file.mkdirs();
			}
				
			 // Creates an empty file so the path exists before CreateJPG writes the image into it.
			 File tempFile =  new File(sdCardDir+"/CM215/Photo/",date);
			if(!tempFile.exists()){
				
				tempFile.createNewFile();
			}
				// Set only when every step succeeds; on an exception the previous photoPath is
				// returned, which is "" before the first success.
				photoPath=tempFile.getAbsolutePath();
		}
		catch (Exception e)
			{
			e.printStackTrace();
			}
			
		return photoPath;
	}
	
	public String setVideoPath()
	{
		String vPath="";
		try{
			File sdCardDir=Environment.getExternalStorageDirectory();
		 // Returns <root>/CM215/<stamp>/<stamp> with no extension, so each video gets its own
		 // directory.
		 vPath=VideoSetName(sdCardDir.getAbsolutePath());
		 File tempFile=new File(vPath+".avi");
			if(!tempFile.exists())
			{
				tempFile.createNewFile();
			}
			vPath=tempFile.getAbsolutePath();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		// If the exception happens after VideoSetName returned, this is the path without ".avi";
		// if it happens earlier, it is "".
		return vPath;
	}
	
	public String VideoSetName(String bootname)
	{
		
		
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		 long            time=System.currentTimeMillis();
		 Date     curDate = new Date(time);
		 String   date = formatter.format(curDate);
		 int hundredths=(int)(time%1000)/10;
		 date+=String.format("%02d", hundredths);
		 
		File file=new File(bootname+"/CM215/");
			if(!file.exists())
			{
				file.mkdirs();
			}
		// The per-video directory is named with the same 16-digit stamp as the files inside it.
		file=new File(bootname+"/CM215/"+date);
		if(!file.exists())
			{
				file.mkdirs();
			}
		date=file.getAbsolutePath()+"/"+date;
		// Records the thumbnail path <stamp>.jpg beside the video, for CreateJPG with Type other
		// than 0.
		vpPath=date+".jpg";
	
		return date;
	}
	
	/**
	 * 创建图片文件 
	 * @param bitmap
	 * @param Type 0为普通拍摄 1为视频拍摄
	 */
	public void CreateJPG(Bitmap bitmap,int Type)
	{
		String path=null;
		
		// 0 selects the photo path, and any other value selects the video thumbnail path.
		if(Type==0){
			path=photoPath;
		}
		else
		{
			path=vpPath;
		}
		
		File file=new File(path);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// JPEG quality 50 on the 0–100 scale.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	
}
