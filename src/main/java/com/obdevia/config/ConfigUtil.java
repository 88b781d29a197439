/*
 * Stores integer settings in SharedPreferences and mirrors them in a shared Setting object. Each
 * setting uses one string as both its preferences file name and its key. The constructor creates
 * the Setting and loads only location, light and push. The other fields keep Setting's defaults
 * until their Write method runs, because the Read methods return the stored value without touching
 * setting. Each Write commits to storage first and then updates the matching Setting field, so
 * code that reads setting sees the new value without reading storage again.
 */
package com.obdevia.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ConfigUtil
{
	/**
	 * Used only as the Context for getSharedPreferences, so it must be non-null before any Read or
	 * Write call.
	 */
	private Activity activity=null;
	
	public Setting setting=null;
	
	public int Type=0;
	
	public int has_authority=1;
	
	/**
	 * The constructor needs a live Activity, because getSetting reads preferences immediately.
	 */
	public ConfigUtil(Activity activity)
	{
		this.activity=activity;
		setting=new Setting();
		getSetting();
		
		
	}
	
	
	/**
	 * Refreshes only three of Setting's six fields from storage; resolution, frame and VGA frame
	 * are not reloaded here.
	 */
	public void getSetting()
	{
		
		setting.location_set=ReadLocation();
		setting.light_set=ReadLight();
		
		setting.push_set=ReadPush();
		
	}
	
	
	
	
	/**
	 * 记录手机的定位开关
	 */
	public void WriteLocation(int buf)
	{
		// Each setting has its own private preferences file named the same as its key.
		SharedPreferences user=activity.getSharedPreferences("cm215_location",Context.MODE_PRIVATE);
		Editor edit=user.edit();
		// commit writes synchronously on the calling thread, so the value is on disk before the
		// cached field changes below.
		edit.putInt("cm215_location", buf);
		edit.commit();
		
		
		// Keeps the in-memory copy equal to what was just stored.
		setting.location_set=buf;
	}
	/**
	 * 获取手机的定位开关的值
	 */
	public int ReadLocation()
	{
		SharedPreferences user=activity.getSharedPreferences("cm215_location",Context.MODE_PRIVATE);
		// Returns 0 (off) when nothing has been stored yet.
		int buf=user.getInt("cm215_location",0);
		return buf;
	}
	
	
	/**
	 * 记录手机的像素分辨率
	 */
	public void WriteResolution(int buf)
	{
		SharedPreferences user=activity.getSharedPreferences("cm215_resolution",Context.MODE_PRIVATE);
		Editor edit=user.edit();
		edit.putInt("cm215_resolution", buf);
		edit.commit();
		
		setting.resolution_set=buf;
	}
	
	/**
	 * 获取手机的像素分辨率
	 */
	public int ReadResolution()
	{
		SharedPreferences user=activity.getSharedPreferences("cm215_resolution",Context.MODE_PRIVATE);
		// An absent key reads as 0, matching Setting's resolution_set default.
		int buf=user.getInt("cm215_resolution",0);
		return buf;
	}
	
	
	
	/**
	 * 记录闪光灯开关
	 */
	public void WriteLight(int buf)
	{
		SharedPreferences user=activity.getSharedPreferences("cm215_lights",Context.MODE_PRIVATE);
		Editor edit=user.edit();
		edit.putInt("cm215_lights", buf);
		edit.commit();
		
		setting.light_set=buf;
	}
	/**
	 * 获取闪光灯开关的值
	 */
	public int ReadLight()
	{
		SharedPreferences user=activity.getSharedPreferences("cm215_lights",Context.MODE_PRIVATE);
		int buf=user.getInt("cm215_lights",0);
		return buf;
	}
	
	
	
	
	/**
	 * 记录手机视频录像的帧率
	 */
	public void WriteFrame(int buf)
	{
		SharedPreferences user=activity.getSharedPreferences("cm215_frame",Context.MODE_PRIVATE);
		Editor edit=user.edit();
		edit.putInt("cm215_frame", buf);
		edit.commit();
		
		setting.frame_set=buf;
	}
	
	/**
	 * 获取手机视频录像的帧率
	 */
	public int ReadFrame()
	{
		SharedPreferences user=activity.getSharedPreferences("cm215_frame",Context.MODE_PRIVATE);
		// The fallback of 4 equals Setting.frame_set's initial value, so an unsaved frame rate
		// reads the same from storage and from the object.
		int buf=user.getInt("cm215_frame",4);
		return buf;
	}
	
	
	
	
	/**
	 * 记录手机VGA视频录像的帧率
	 */
	public void WriteFrameVGA(int buf)
	{
		SharedPreferences user=activity.getSharedPreferences("cm215_framevga",Context.MODE_PRIVATE);
		Editor edit=user.edit();
		edit.putInt("cm215_framevga", buf);
		edit.commit();
		
		setting.frame_set_vga=buf;
	}
	
	/**
	 * 获取手机VGA视频录像的帧率
	 */
	public int ReadFrameVGA()
	{
		SharedPreferences user=activity.getSharedPreferences("cm215_framevga",Context.MODE_PRIVATE);
		// Uses the same fallback of 4 as Setting.frame_set_vga.
		int buf=user.getInt("cm215_framevga",4);
		return buf;
	}
	
	
	
	//摇晃记录
	
	public void WritePush(int buf)
	{
		SharedPreferences user=activity.getSharedPreferences("cm215_push",Context.MODE_PRIVATE);
		Editor edit=user.edit();
		edit.putInt("cm215_push", buf);
		edit.commit();
		
		setting.push_set=buf;
	}
	
	/**
	 * 获取摇晃开关的值
	 */
	public int ReadPush()
	{
		// Returns 0 (off) until WritePush has stored a value.
		SharedPreferences user=activity.getSharedPreferences("cm215_push",Context.MODE_PRIVATE);
		int buf=user.getInt("cm215_push",0);
		return buf;
	}
	
	
	
	
	
}
