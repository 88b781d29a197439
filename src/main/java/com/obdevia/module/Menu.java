/*
 * Builds and shows one popup list for a single setting category at a given screen point, and
 * writes the chosen row back into the shared ConfigUtil. The constructor measures two drawables to
 * size the popup. createMenu then builds the rows for the category, records config.Type, and seeds
 * the selection from the stored setting. initPopWindow shows the window and wires row clicks and
 * dismissal. A row click is refused with a toast unless config.has_authority is 1 or need_show is
 * set. Otherwise saveState persists it and the list is redrawn. Dismissal clears is_menu_create
 * and, with authority, sends the send-timer broadcast.
 */
package com.obdevia.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.obdevia.activity.R;
import com.obdevia.config.ConfigUtil;
import com.obdevia.config.MenuItem;
import com.obdevia.config.Setting;

import java.util.ArrayList;
import java.util.List;

public class Menu 
{
	private static final String ACTION_UPDATE_LOCATION ="com.myservice.send.ACTION_UPDATE_LOCATION";
	
	private static final String ACTIVITY_SEND_TIMER 		="com.cm215.menubar.operator.ACTIVITY_SEND_TIMER";
	private static final String ACTIVITY_START_TIMER 	="com.cm215.menubar.operator.ACTIVITY_START_TIMER";
	private static final String ACTIVITY_STOP_TIMER 		="com.cm215.menubar.operator.ACTIVITY_STOP_TIMER";
	private static final String ACTIVITY_RESTART_TIMER 	="com.cm215.menubar.operator.ACTIVITY_RESTART_TIMER";
	private static final String ACTIVITY_HIDE_MENU_BAR 	="com.cm215.menubar.operator.ACTIVITY_HIDE_MENU_BAR";
	
	
	private Activity activity=null;
	
	private boolean is_menubar_show=false;
	
	protected String Tag ="Menu";
	
	/**
	 * Category code 0 to 4 matching the constants below; it picks the rows in createMenu and the
	 * target setting in saveState.
	 */
	private int Type=0;
	private static final int Location_Menu=0;
	private static final int Resolution_Menu=1;
	private static final int Frame_Menu=2;
	private static final int Lights_Menu=3;
	private static final int Push_Menu=4;
	
	/**
	 * Static, so both values are shared by every Menu instance; each new popup overwrites them
	 * from the stored setting.
	 */
	private static int cur_select=0;
	private static int last_select=0;
	
	private ListView Menu_PopWindow_ListView = null;
	
	private int selection_bar_width=0;
	private int triangle_icon_width=0;
	
	private MenuBar m_menuBar=null;

	private ConfigUtil config=null;
	
	private Point startPoint=new Point();
	
	/**
	 * True from the moment the popup is shown until it is dismissed.
	 */
	public  boolean is_menu_create=false;
	
	private Setting setting=null;
	/**
	 * Set true only for the location and push menus, which accept selections even without control
	 * authority.
	 */
	private boolean need_show=false;
	
	public Menu(Activity activitys,int types,ConfigUtil configs,Point start)
	{
		activity=activitys;
		Type=types;
		config=configs;
		startPoint=start;
		setting=configs.setting;
		
		Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.selection_bar);
		// The popup width is this selection-bar width plus the triangle width measured next.
		selection_bar_width=bm.getWidth();
		
		bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.triangle_icon_h);
		triangle_icon_width=bm.getWidth();
		
	    // Runs after both widths are known, because initPopWindow uses them to size the window.
	    createMenu(Type);
		if (!bm.isRecycled())
		{
			bm.recycle();
			System.gc();
		}
		
	}
	public void update()
	{
		if(m_menuBar!=null)
		{
			m_menuBar.notifyDataSetChanged();
		}
	}
	
	private void createMenu(int type)
	{
		switch(type)
		{
			case Location_Menu: //location
			{
				List<MenuItem> tmp =new ArrayList<MenuItem>();
				MenuItem both = new MenuItem();
				// Location rows carry codes 3, 1, 2 in that order, so the row position, not num,
				// is what gets saved.
				both.num=3;
				// Exactly one row per menu gets triangle=true: index 0 here and for resolution and
				// lights, index 3 for frame, index 1 for push.
				both.triangle=true;
				tmp.add(both);
				
				MenuItem device = new MenuItem();
				device.num=1;
				device.triangle=false;
				tmp.add(device);
				
				MenuItem phone = new MenuItem();
				phone.num=2;
				phone.triangle=false;
				tmp.add(phone);
				
				config.Type=Location_Menu;
				need_show=true;
	    		cur_select=setting.location_set;
	    		last_select=cur_select;
				
				// Only the location menu passes 1 as MenuBar's type; every other category passes
				// 0.
				initPopWindow(activity, tmp, 1);
			}
			break;
		    case Resolution_Menu: //resolution
		      {
		    	String[] resolution = activity.getResources().getStringArray(R.array.resolution);
				List<MenuItem> tmp =new ArrayList<MenuItem>();

				for(int i=0;i<resolution.length;i++)
				{
					MenuItem item = new MenuItem();
					item.content=resolution[i];
					if(i==0)
					{
						item.triangle=true;
					}
					tmp.add(item);
				}
				need_show=false;
				config.Type=Resolution_Menu;
	    		cur_select=setting.resolution_set;
	    		last_select=cur_select;
	    		
				initPopWindow(activity, tmp, 0);
		      }
		      break;
		    case Frame_Menu: //frame
		      {
		    	List<MenuItem> tmp =new ArrayList<MenuItem>();
		    	
		    	String frame []=null;
		    	// Resolution index 0 selects the frame array and frame_set; any other value
		    	// selects frame_vga and frame_set_vga.
		    	if(config.setting.resolution_set==0)
		    	{
		    		frame = activity.getResources().getStringArray(R.array.frame);
		    		for(int i=0;i<frame.length;i++)
			    	{
			    		MenuItem item = new MenuItem();
			    		item.content=frame[i];
			    		if(i==3)
			    		{
			    			item.triangle=true;
			    		}
			    		tmp.add(item);
			    	}
		    		cur_select=setting.frame_set;
		    		last_select=cur_select;
		    	}
		    	else
		    	{
		    		frame = activity.getResources().getStringArray(R.array.frame_vga);
		    		for(int i=0;i<frame.length;i++)
			    	{
			    		MenuItem item = new MenuItem();
			    		item.content=frame[i];
			    		if(i==3)
			    		{
			    			item.triangle=true;
			    		}
			    		tmp.add(item);
			    	}
		    		cur_select=setting.frame_set_vga;
		    		last_select=cur_select;
		    	}
		    	config.Type=Frame_Menu;
		    	need_show=false;
				initPopWindow(activity, tmp, 0);
		      }
		      break;
		    case Lights_Menu: //lights
		    {
		    	String[] switchs = activity.getResources().getStringArray(R.array.switchs);
				List<MenuItem> tmp =new ArrayList<MenuItem>();
				
				for(int i=0;i<switchs.length;i++)
				{
					MenuItem item = new MenuItem();
					item.content=switchs[i];
					if(i==0)
					{
						item.triangle=true;
					}
					tmp.add(item);
				}
				
				config.Type=Lights_Menu;
				need_show=false;
				cur_select=setting.light_set;
				last_select=cur_select;
				initPopWindow(activity, tmp, 0);
				
		    }
		    break;
		    case Push_Menu: //push
		    {
		    	String[] switchs = activity.getResources().getStringArray(R.array.switchs);
				List<MenuItem> tmp =new ArrayList<MenuItem>();
				
				for(int i=0;i<switchs.length;i++)
				{
					MenuItem item = new MenuItem();
					item.content=switchs[i];
					if(i==1)
					{
						item.triangle=true;
					}
					
					tmp.add(item);
				}
				
				config.Type=Push_Menu;
				need_show=true;
				cur_select=setting.push_set;
				last_select=cur_select;
				initPopWindow(activity, tmp, 0);
		    }
		    break;
		    default:
		    break;
	  }
	}
	
	private void initPopWindow(Activity activitys,List<MenuItem> tmp,int type) 
	{
		LayoutInflater inflate=LayoutInflater.from(activitys);
		View view =inflate.inflate(R.layout.popwindow,null);
		
		final PopupWindow popupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Rows, category flag, config and need_show are handed to MenuBar, which backs the list
		// shown below.
		m_menuBar=new MenuBar(activitys,tmp,type,config,need_show);
		
		Menu_PopWindow_ListView = view.findViewById(R.id.popwindow_item_listview);		
		Menu_PopWindow_ListView.setDividerHeight(0);
	    Menu_PopWindow_ListView.setAdapter(m_menuBar);
	    
	 
	    // Example: a 200 px selection bar and a 20 px triangle give a 220 px wide popup; the
	    // height follows the row count.
	    popupWindow.setWidth(selection_bar_width+triangle_icon_width);
	    popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
	    // A non-null background together with outside-touchable lets a touch outside the popup
	    // dismiss it.
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    popupWindow.setFocusable(true);
	    popupWindow.setTouchable(true);
	    popupWindow.setOutsideTouchable(true);
	    
	    // startPoint is applied as absolute offsets from the top-left corner of the screen.
	    popupWindow.showAtLocation(view, Gravity.TOP|Gravity.LEFT, startPoint.x, startPoint.y);
	    
	    Menu_PopWindow_ListView.setOnItemClickListener(new OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
                
                // Position is the row index in tmp; it is stored even when the selection is then
                // refused.
                cur_select=position;
                
                // Accepts when authority is 1, or when need_show is true for this menu.
                if(config.has_authority!=1&&(!need_show))
                {
    				Toast.makeText(activity, "Preview Only!", Toast.LENGTH_LONG).show();
                }
                else
                {
                	saveState(cur_select);
                	
    	    		if(Type==Location_Menu)
    	    		{
    	    			Log.e(Tag,"\u66f4\u65b0\u5206\u8fa8\u7387\uff01");
    	    			// Only the location menu announces its change with a broadcast after
    	    			// saving.
    	    			SendBroad(ACTION_UPDATE_LOCATION);
    	    		}
    	    		// Redraws the rows so the list reflects the saved choice.
    	    		m_menuBar.notifyDataSetChanged();
                }
			}
        });
	    
	    popupWindow.setOnDismissListener(new OnDismissListener()
	    {
			@Override
			public void onDismiss()
			{
				Log.e(Tag,"menubar dimiss!");
				// Without authority nothing is broadcast on close; the flag is still cleared.
				if(config.has_authority==1)
				{
					SendBroad(ACTIVITY_SEND_TIMER);
				}
				is_menu_create=false;
			}
	    	
	    });
	    // Set after the listeners are attached.
	    is_menu_create=true;
	}
	
	/**
	 * Stores the selected row as the value of the setting that this menu's Type names.
	 */
	private void  saveState(int select)
	{
		switch(Type)
		{
		    case Location_Menu: //location
		    	config.setting.location_set=select;
		    	config.WriteLocation(select);
		    	break;
		    case Resolution_Menu: //resolution
		    	config.setting.resolution_set=select;
		    	config.WriteResolution(select);
		    break;
		    case Frame_Menu: //frame
		    	if(config.setting.resolution_set==0)
		    	{
		    		config.setting.frame_set_vga=select;
		    		config.WriteFrameVGA(select);
		    	}
		    	else
		    	{
		    		config.setting.frame_set=select;
			    	config.WriteFrame(select);
		    	}
		    	
	    	    Log.e(Tag,"frame_set=="+select);
		    break;
		    case Lights_Menu: //lights
		    	config.setting.light_set=select;
		    	config.WriteLight(select);
		    break;
		    case Push_Menu: //push
		    	config.setting.push_set=select;
		    	config.WritePush(select);
		    break;
		    
		    default:
		    break;
		}
	}
	/**
	 * Broadcasts an Intent that carries only the action string, with no extras.
	 */
	private void SendBroad(String action) 
	{
		Intent intent =new Intent(action);
		activity.sendBroadcast(intent);
	}
}
