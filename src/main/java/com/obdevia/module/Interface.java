/*
 * Wires the playback screen's left setting icons, the playback icon, the card-state icon and the
 * control-authority label to handlers, and reflects device state pushed in from outside. A click
 * on a setting icon opens a Menu popup to the right of the left bar, lined up with that icon, but
 * only while wifi.has_video_pressed is false. Otherwise it only shows a toast. Timer broadcasts go
 * out around each click: stop when a popup opens, restart when it is refused. setControl mirrors
 * authority into the shared ConfigUtil.has_authority, which Menu reads to accept or refuse
 * selections.
 */
package com.obdevia.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevia.activity.R;
import com.obdevia.activity.TypeList;
import com.obdevia.config.ConfigUtil;
import com.valtelor.device.Wifi;

public class Interface 
{
	/**
	 * Host activity; its views are looked up once in init, so its content view must already be set
	 * before construction.
	 */
	private Activity activity=null;
	
	private static final String ACTIVITY_SHOW_MENU_BAR="com.cm215.menubar.operator.ACTIVITY_SHOW_MENU_BAR";
	private static final String ACTIVITY_STOP_TIMER 		="com.cm215.menubar.operator.ACTIVITY_STOP_TIMER";
	private static final String ACTIVITY_RESTART_TIMER 	="com.cm215.menubar.operator.ACTIVITY_RESTART_TIMER";
	
	private ImageView Play_CM215_Location_Icon= null;
	private ImageView Play_CM215_Resolution_Icon= null;
	private ImageView Play_CM215_PlayBack_Icon=null;
	private ImageView Play_CM215_Frame_Icon=null;
	private ImageView Play_CM215_Lights_Icon=null;
	private ImageView Play_CM215_Push_Icon=null;
	
	private ImageView Play_Cm215_Left_Bmp=null;
	private ImageView Play_Cm215_TfCard_State=null;
	private TextView	Play_Cm215_Control_Authority=null;
	
	private static final int Location_Menu=0;
	private static final int Resolution_Menu=1;
	private static final int Frame_Menu=2;
	private static final int Lights_Menu=3;
	private static final int Push_Menu=4;
	
    /**
     * Most recently opened popup, replaced on every accepted icon click; update() refreshes it.
     */
    public Menu menu=null;
    
    public String Tag ="Interface";
    
    private ConfigUtil config=null;
    /**
     * Pixel height of the triangle drawable, used to shift each popup's y so it sits against the
     * icon's vertical center.
     */
    private int triangle_height=0;
    
	private Wifi wifi=null;
	
	/**
	 * These four hold the last value passed to their setters; 1 means yes for authority and
	 * recording.
	 */
	private int has_control_authority=0;
	private int has_tfcard_full=0;
	private int has_tfcard_exsit=0;
	private int has_rec_start=0;
	
	public Interface(Activity activitys,ConfigUtil configs,Wifi wifis)
	{
		activity=activitys;
		config=configs;
		wifi=wifis;
		// Runs last, once activity, config and wifi are set, because the click handlers built
		// there use all three.
		init();
	}
	private void SendBroad(String action) 
	{
		Intent intent =new Intent(action);
		activity.sendBroadcast(intent);
	}
	private void init() 
	{
		// Each view is looked up by id; every listener and visibility call below assumes these
		// lookups found a view.
		Play_CM215_Location_Icon=activity.findViewById(R.id.play_cm215_left_location_icon);
		Play_CM215_Resolution_Icon=activity.findViewById(R.id.play_cm215_left_resolution_icon);
		Play_CM215_Frame_Icon=activity.findViewById(R.id.play_cm215_left_frame_icon);
		Play_CM215_Lights_Icon=activity.findViewById(R.id.play_cm215_left_light_icon);
		Play_CM215_Push_Icon=activity.findViewById(R.id.play_cm215_left_push_icon);
		Play_Cm215_Left_Bmp=activity.findViewById(R.id.play_cm215_left_bg);
		Play_CM215_PlayBack_Icon=activity.findViewById(R.id.play_cm215_right_playback);
		Play_Cm215_TfCard_State=activity.findViewById(R.id.play_cm215_location_tfcard_icon);
		Play_Cm215_TfCard_State.setVisibility(View.GONE);
		Play_Cm215_Control_Authority=activity.findViewById(R.id.play_cm215_control_authority);
		
		Play_CM215_Location_Icon.setOnClickListener(new ClickListener());
		Play_CM215_Resolution_Icon.setOnClickListener(new ClickListener());
		Play_CM215_Frame_Icon.setOnClickListener(new ClickListener());
		Play_CM215_Lights_Icon.setOnClickListener(new ClickListener());
		Play_CM215_Push_Icon.setOnClickListener(new ClickListener());
		Play_CM215_PlayBack_Icon.setOnClickListener(new ClickListener());
		
		 // Decoded only to read its height; the bitmap is recycled right after, since nothing else
		 // keeps it.
		 Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.triangle_icon_h);
		 triangle_height=bm.getHeight();
		 
	  	  if (!bm.isRecycled()) 
	     	{
	     		bm.recycle();
	     		System.gc();
	     	}
	}
	/**
	 * Safe to call before any popup has been opened, since menu stays null until then.
	 */
	public void update()
	{
    	if(menu!=null)
    	{
    		menu.update();
    	}
	}
	/**
	 * Any value other than 1 is treated as no authority: the label is shown and
	 * config.has_authority becomes 0.
	 */
	public void setControl(int has_control)
	{
		has_control_authority=has_control;
		if(has_control_authority==1)
		{
			Play_Cm215_Control_Authority.setVisibility(View.GONE);
			config.has_authority=1;
		}
		else
		{
			config.has_authority=0;
			Play_Cm215_Control_Authority.setVisibility(View.VISIBLE);
		}
		// Redraws the open popup's rows so they are drawn again after the authority change.
		update();
	}
	public void setTFFull(int has_full)
	{
		has_tfcard_full=has_full;
		if(has_full==0)
		{
			Play_Cm215_TfCard_State.setVisibility(View.VISIBLE);
			Toast.makeText(activity, "Card Full!", Toast.LENGTH_LONG).show();
			Play_Cm215_TfCard_State.setImageResource(R.drawable.tf_card_full);
		} 
		else
		{
			Play_Cm215_TfCard_State.setVisibility(View.GONE);
		}
	}
	public void setTfExsit(int has_exsit)
	{
		has_tfcard_exsit=has_exsit;
		if(has_exsit==0)
		{
			Play_Cm215_TfCard_State.setVisibility(View.VISIBLE);
			Play_Cm215_TfCard_State.setImageResource(R.drawable.tf_card_not_exsit);
		}
	}
	/**
	 * 1 shows the record icon at the stored location and starts the record timer; any other value
	 * hides it and stops the timer.
	 */
	public void setRecStart(int has_start)
	{
		has_rec_start=has_start;
		if(has_rec_start==1)
		{
			wifi.showIcon(config.ReadLocation());
			wifi.StartRecordTimer();
		}
		else
		{
			wifi.hideIcon(config.ReadLocation());
			wifi.StopTimer();
		}
	}
	/**
	 * Finishes the current activity before launching the target, so back navigation does not
	 * return to it.
	 */
	private void startIntent(Class<?> classes)
	{
		activity.finish();
		Intent intent = new Intent();
		intent.setClass(activity.getApplicationContext(),classes);
		activity.startActivity(intent);
	}
	
	/**
	 * One listener class serves all six icons, dispatching on view id. While
	 * wifi.has_video_pressed is set, every icon only shows "Recording..." and no popup or
	 * activity opens.
	 */
	private class ClickListener implements View.OnClickListener
	  {
		  @Override
		  public void onClick(View v)
		  {
			  // Both are created fresh per click; location receives the icon's on-screen x and y.
			  Point point=null;
			  int[] location=null;//two values for x,y;
	          switch (v.getId()) 
	          {
			    case R.id.play_cm215_left_location_icon:
		        {
			        if(wifi.has_video_pressed)
			        {
			        	// Refused click: the timer is restarted rather than stopped, and no popup
			        	// is built.
			        	SendBroad(ACTIVITY_RESTART_TIMER);
			        	Toast.makeText(activity, "Recording...", Toast.LENGTH_LONG).show();
			        }
			        else
			        {
			    		// Timer is stopped before the popup opens; Menu's dismiss listener later
			    		// sends the send-timer broadcast when authority is held.
			    		SendBroad(ACTIVITY_STOP_TIMER);
			    		point=new Point();
		                location =new int[2];
			        	Play_CM215_Location_Icon.getLocationOnScreen(location);
			    		// x is the left bar's right edge, so the popup opens just beside the bar.
			    		point.x=Play_Cm215_Left_Bmp.getRight();
			    		// Example: icon top at y=400, height 80, triangle_height 30 gives
			    		// 400+40-15=425; integer division drops halves, so a height of 31 also
			    		// subtracts 15.
			    		point.y=location[1]+Play_CM215_Location_Icon.getHeight()/2-triangle_height/2;
			        	menu =new Menu(activity, Location_Menu,config,point);
			        }
		        }
			    break;
			  
			    case R.id.play_cm215_left_resolution_icon:
		        {
		        	if(wifi.has_video_pressed)
			        {
			        	SendBroad(ACTIVITY_RESTART_TIMER);
			        	Toast.makeText(activity, "Recording...", Toast.LENGTH_LONG).show();
			        }
		        	else
		        	{
		        		SendBroad(ACTIVITY_STOP_TIMER);
			    		point=new Point();
		                location =new int[2];
			        	Play_CM215_Resolution_Icon.getLocationOnScreen(location);
			    		point.x=Play_Cm215_Left_Bmp.getRight();
			    		point.y=location[1]+Play_CM215_Resolution_Icon.getHeight()/2-triangle_height/2;
			    		menu =new Menu(activity, Resolution_Menu,config,point);
		        	}
		        }
			    break;
		      
			    case R.id.play_cm215_left_frame_icon:
		        {
		        	if(wifi.has_video_pressed)
			        {
			        	SendBroad(ACTIVITY_RESTART_TIMER);
			        	Toast.makeText(activity, "Recording...", Toast.LENGTH_LONG).show();
			        }
		        	else
		        	{
		        		SendBroad(ACTIVITY_STOP_TIMER);
			    		point=new Point();
		                location =new int[2];
			        
			        	Play_CM215_Frame_Icon.getLocationOnScreen(location);
			    		point.x=Play_Cm215_Left_Bmp.getRight();
			    		// Frame menu moves up by seven half-triangle heights: with the same
			    		// numbers, 400+40-105=335.
			    		point.y=location[1]+Play_CM215_Frame_Icon.getHeight()/2-triangle_height*7/2;
			    		menu =new Menu(activity, Frame_Menu,config,point);
		        	}
		        }
			    break;
		      
			    case R.id.play_cm215_left_light_icon:
		        {
		        	if(wifi.has_video_pressed)
			        {
			        	SendBroad(ACTIVITY_RESTART_TIMER);
			        	Toast.makeText(activity, "Recording...", Toast.LENGTH_LONG).show();
			        }
		        	else
		        	{
		        		SendBroad(ACTIVITY_STOP_TIMER);
		    			point=new Point();
		                location =new int[2];
                      
			        	Play_CM215_Lights_Icon.getLocationOnScreen(location);
			    		point.x=Play_Cm215_Left_Bmp.getRight();
			    		point.y=location[1]+Play_CM215_Lights_Icon.getHeight()/2-triangle_height/2;
			    		
			    		menu =new Menu(activity, Lights_Menu,config,point);
		        	}
		        }
			    break;
		      
			    case R.id.play_cm215_left_push_icon:
		        {
		        	if(wifi.has_video_pressed)
			        {
			        	SendBroad(ACTIVITY_RESTART_TIMER);
			        	Toast.makeText(activity, "Recording...", Toast.LENGTH_LONG).show();
			        }
		        	else
		        	{
		        		SendBroad(ACTIVITY_STOP_TIMER);
			        	point=new Point();
		        		location =new int[2];
					    
			        	Play_CM215_Push_Icon.getLocationOnScreen(location);
			    		point.x=Play_Cm215_Left_Bmp.getRight();
			    		// Push menu moves up by three half-triangle heights: 400+40-45=395.
			    		point.y=location[1]+Play_CM215_Push_Icon.getHeight()/2-triangle_height*3/2;
			    		
			    		menu =new Menu(activity, Push_Menu,config,point);
		        	}
		        }
			    break;
		      
			    case R.id.play_cm215_right_playback:
		    	{
				  	if(wifi.has_video_pressed)
			        {
			        	// No timer broadcast here, unlike the setting icons; recording only blocks
			        	// the switch to the list screen.
			        	Toast.makeText(activity, "Recording...", Toast.LENGTH_LONG).show();
			        }
				  	else
				  	{
				  		// Replaces this activity with the TypeList screen.
				  		startIntent(TypeList.class);
				  	}
		    	}
		    	break;
		      default:
		    	  break;
	         }
		  }
		  
	  }
}
