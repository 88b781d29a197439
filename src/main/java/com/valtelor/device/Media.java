/*
 * Plays the shutter sound from one MediaPlayer that is created in the constructor and restarted
 * from the beginning on each play call.
 */
package com.valtelor.device;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.obdevia.activity.R;

public class Media {   //全局play音乐
    private                                   MediaPlayer   mp             = null;
   	private                                   String        Tag            = "Media";

    public Media(Context context)
    { 
    	mp  =  MediaPlayer.create(context, R.drawable.shutter);           //音乐文件
    }

    public void play() 
    {
    	try 
    	{
        	if(mp != null)
        	{       		
        		// MediaPlayer.create returns an already prepared player. stop moves it to Stopped,
        		// so prepare is required before start, and each call replays from the beginning.
        		mp.stop();
        	}
        	mp.prepare();	
        	mp.start(); 
        	Log.e(Tag,"media play!");     		
    	} 
    	catch (Exception e)
    	{
          Log.e("", "music error");
           e.printStackTrace();
        }
     } 
}
