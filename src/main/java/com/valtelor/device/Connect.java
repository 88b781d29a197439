/*
 * Keeps the phone's Wi-Fi on a device whose SSID starts with "cm215_" and mirrors the link state
 * in an ongoing notification. autoConnect starts one background thread that polls every 3 seconds:
 * it takes a matching SSID from the cached scan results and, unless the current connection already
 * contains "cm215_", passes it to ConnectDev, which adds the network at most once. The thread ends
 * when a matching link is found or stopConnect sets isStop. showNotification builds the
 * RemoteViews and posts them under id 10. Update reuses nt and rv afterwards, calling
 * showNotification itself on first use. The strength field is shared: showNotification and
 * getCurString write it, and Update reads it.
 */
package com.valtelor.device;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.obdevia.activity.Play;
import com.obdevia.activity.R;
import com.obdevia.module.WifiAdmin;

import java.util.List;

public class Connect {          //连接

	private  Context context              = null;
	private  ConnectivityManager  connectivityManager = null;         //连接管理
	private  WifiManager          wifiManager = null;                 //WIFI管理
	private  NotificationManager  notificationManager = null;         //NotificationManager管理,
	/**
	 * One icon per signal level. calculateSignalLevel with 5 levels returns 0 to 4, which indexes
	 * this array directly.
	 */
	private  int[]                bitmapid      = {R.drawable.botones_wifi,R.drawable.botones_wifi1,R.drawable.botones_wifi2,R.drawable.botones_wifi3,R.drawable.botones_wifi4};
	/**
	 * Last computed level, 0 to 4. getStrength computes a fresh level but does not store it here.
	 */
	private  int                  strength      = 0;
	private  Notification         nt = null;
	private  RemoteViews          rv            = null;
	private  String               Tag           = "Connect";
	private  Thread               connectThread = null;
	/**
	 * Volatile because stopConnect writes it on the calling thread while the polling thread reads
	 * it on every loop pass.
	 */
	private  volatile boolean     isStop        = false;          //是否停止
	private  ActivityManager      am            = null;
	
	/**
	 * Cleared after the first ConnectDev and by stopConnect. Nothing here sets it back, so
	 * ConnectDev adds a network at most once per instance.
	 */
	private  boolean              is_start_connect     = true;     //开始连接
	private  boolean              is_notification_show = false;
	/**
	 * Starts at 0, which is none of the values 1 to 3 that Update handles. After the first post,
	 * Update(0) therefore changes nothing.
	 */
	private  int     			  last_state           = 0;       //上一次手机连接状态
	public static boolean         has_service_close    = true;    //是自己关闭
	


	public Connect(Context context){ 
		
		this.context           =  context;
		//连接管理
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		//WIFI管理
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
		//NotificationManager管理
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);   
		//终端管理
		am                  =(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);             
		
	}

	public void showNotification()
	{ 
		String               tmp       = "进入后台运行";
		long                 when      =  System.currentTimeMillis(); 		
		nt                             = new Notification(R.drawable.icon72x72,tmp,when);
		// FLAG_ONGOING_EVENT keeps the notification from being cleared by the user. Only
		// closeNotification's cancel(10) removes it.
		nt.flags                       = Notification.FLAG_ONGOING_EVENT; 
		
		Intent   intent = new Intent(context,Play.class);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent   pendingintent  = PendingIntent.getActivity(context, 0,intent, 0);    
		nt.contentIntent               = pendingintent;
		
 
		NetworkInfo   info = connectivityManager.getActiveNetworkInfo();                   //获取当前连接信息    
		rv                 = new RemoteViews(context.getPackageName(),R.layout.notification);

		// The check is on the active network of any type, while the name and level come from the
		// Wi-Fi connection info.
		if(info != null && info.getState().equals(NetworkInfo.State.CONNECTED)) 
		{
			WifiInfo curWifiInfo = wifiManager.getConnectionInfo();                        //取得当前的信息
			String   str         = curWifiInfo.getSSID();                                  //取出WIFI名字
			// For example, an RSSI mapped to level 3 selects bitmapid[3].
			strength             = WifiManager.calculateSignalLevel(curWifiInfo.getRssi(), 5);               //获得信号强度	
			rv.setTextViewText(R.id.notification_top_textview, "设备："+str);                                           //手机已经连接本机,本机和手机名字
			rv.setImageViewResource(R.id.notification_top_single_icon,bitmapid[strength]);                                   //信号强度
 
		}
		else
		{
			rv.setTextViewText(R.id.notification_top_textview, "未连接设备,请重试！");                                              //没有连接设备
			rv.setImageViewResource(R.id.notification_top_single_icon,bitmapid[0]);
		}

		rv.setImageViewResource( R.id.notification_top_icon    ,R.drawable.icon144x144);
		
		nt.contentView  = rv;                                                                 //消息内容更新
		// Id 10 is the same one Update reposts and closeNotification cancels.
		notificationManager.notify(10,nt); 
		
		is_notification_show = true;
	}
	
	public void closeNotification()
	{
		if(notificationManager != null)
		{
			// Resetting the flag makes the next Update rebuild the notification through
			// showNotification.
			notificationManager.cancel(10);                                                  //清除NotifyOnIntent
			is_notification_show = false;
		}
	}
	
	
	//取得当前连接设备
	public String getCurString()
	{
		WifiInfo  info     = wifiManager.getConnectionInfo();
		// Lower-cased so callers can compare names case-insensitively. It also refreshes strength
		// as a side effect.
		String    name     = info.getSSID().toLowerCase();        //去掉对比双方为小写
		strength = WifiManager.calculateSignalLevel(info.getRssi(), 5);         //信号强度	
		return name;
	}
	
	
	//设备扫描
	public void autoConnect()
	{
		// Only one polling thread runs at a time; a call while it is alive does nothing.
		if(connectThread == null || !connectThread.isAlive()) 
		{
			// Reset before the thread starts, so a stopConnect that comes after still stops it.
			isStop = false;
			connectThread = new Thread()
			{
				public void run()
				{
					while(!isStop)
					{
						try
						{
							String  mStr    = getDevString();
							if(mStr != null)
							{
								if(is_device_connect()==1)    //已连接,检查当前是否为CM215设备
							  	{
									String str = curDevString();
									
									if(str != null)
									{
										// indexOf rather than startsWith, so a name reported in
										// quotes such as "\"CM215_A\"" still matches.
										if(str.toLowerCase().indexOf("cm215_")!=-1)//查找
										{
											// Setting isStop as well as breaking means a later
											// autoConnect must reset it, which it does before
											// starting a new thread.
											isStop = true;
											break;
										}
										else
										{
											// Because ConnectDev acts only while is_start_connect
											// is true, repeated passes add no further networks.
											ConnectDev(mStr);                                  //没有连接CM215,立即连接
										}
									}									
						  		}
								else
								{
									ConnectDev(mStr);
								}	  					
							}
							// An interrupt is caught and the loop carries on, so only isStop ends
							// the thread. A stopConnect can take up to one 3-second sleep to be
							// seen.
							Thread.sleep(3000);                   //周期3S
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			connectThread.start();
		}		
	}
	

	
	
	
	//停止连接
	public void stopConnect()
	{
		isStop = true;
		is_start_connect = false;
	}
	
	//获得信号强度
	public int getStrength() {
		WifiInfo info = wifiManager.getConnectionInfo();
		// Computed on each call and not written to strength, so Update keeps using the older
		// stored level.
		return WifiManager.calculateSignalLevel(info.getRssi(), 5);
	}
		
	public  void Update(int type)
	{
		// The first call only posts the notification. Later calls change rv and post it again only
		// when type differs from the previous one, and type 1 uses the strength last stored.
		if(!is_notification_show)
		{
			showNotification();                //运行
			is_notification_show = true;
		}
		else if(last_state != type)
		{
			last_state = type;
			if(type == 1)
			{
				// Uses the stored strength, which may date from an earlier showNotification or
				// getCurString call.
				rv.setTextViewText(R.id.notification_top_textview, "设备："+curDevString());                                           //手机已经连接本机,本机和手机名字	
				rv.setImageViewResource(R.id.notification_top_single_icon,bitmapid[strength]);                     
			}
			else if(type == 2)
			{
				rv.setTextViewText(R.id.notification_top_textview, "未连接任何设备！");                                                 //没有连接设备
				rv.setImageViewResource(R.id.notification_top_single_icon,bitmapid[0]);      
			}
			else if(type ==3)
			{
				rv.setTextViewText(R.id.notification_top_textview, "设备连接中,请稍后！");                                                 //设备连接中
				rv.setImageViewResource(R.id.notification_top_single_icon,bitmapid[0]);      
			}
			// nt.contentView is the same rv object that was just changed, so reposting under id 10
			// shows the new text and icon.
			notificationManager.notify(10,nt);
									
		}
	} 
	
	//连接指定的设备
	private void ConnectDev(String str)				     //指定连接，没有连接，连接
	{
		// Cleared after the first add, so only the first matching SSID found by the thread is ever
		// added.
		if(is_start_connect)
		{
			WifiAdmin wa = new WifiAdmin(context);
			wa.addNetwork(wa.CreateWifiInfo(str, "", 1));		
			is_start_connect = false;
			Log.e(Tag,str);	
		}		   	
	}
	
	//返回值: 1已连接, 2未连接, 3连接中, 0其他
	public  int is_device_connect()      
	{ 
			int result = 1;     
			// Reads the Wi-Fi network's state directly, regardless of which network is active.
			// Result stays 1 only for CONNECTED.
			NetworkInfo.State state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if(state != NetworkInfo.State.CONNECTED)  //没有连接
			{
				if(state == NetworkInfo.State.DISCONNECTED)
				{
					result = 2;//没有连接成功
				}
				else if(state == NetworkInfo.State.CONNECTING)
				{
					result = 3;//连接中
				}
				else
				{
					// States such as CONNECTING's neighbours SUSPENDED or DISCONNECTING fall here
					// and give 0.
					result = 0;
				}
			}
			return result;
	}
	
	//获取当前设备
	private  String curDevString()
	{
		WifiInfo info = wifiManager.getConnectionInfo();
		// Returned as reported, possibly quoted and not lower-cased, unlike getCurString.
		return info.getSSID();
	} 
	
	//当前链接是本机的wifi
	public boolean rightConnect()
	{
		// getSSID gives the name in double quotes when it is valid UTF-8.
		String   str = curDevString().replace("\"", "");
		// Example: "\"CM215_A1\"" loses its quotes, becomes "cm215_a1" and returns true.
		if(str.toLowerCase().startsWith("cm215_"))
		{
			return true;
		}
		return false;
	}
	

	
	public boolean isBackground()                                                                     //本应用进程处于前台重要级时返回true
	{ 
		// Returns true only when a process named after the package has IMPORTANCE_FOREGROUND; a
		// null process list gives false.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		String packageName = context.getPackageName();
		if (appProcesses == null || packageName == null) {
			return false;
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
			{
				Log.e(Tag,"在后台运行");
				return true;
			}
		}
		return false;
	}
	
	
	
	
	
	  private String getDevString()                                                                                                
	  { 
		  	String     mStr        =  null ;
					// Reads the cached results of the last scan and starts no new one, whether or
					// not a network is active. Returns the first SSID starting with "cm215_" in
					// any letter case, or null when nothing matches.
					List<ScanResult> devices = wifiManager.getScanResults();
					if(devices.size() > 0)
					{
						for(int i=0;i < devices.size();i++)                                                             //获取本机搜索到的设备
						{
							ScanResult     scanresult = devices.get(i);             	    

							String         locstr     = scanresult.SSID;   

							// Scan result names are compared by prefix after lower-casing, so
							// "CM215_x" and "cm215_x" both match.
							if(locstr.toLowerCase().startsWith("cm215_"))              //cm215_
							{    
								mStr  =  locstr;
								break;  								
							}						
						}			
					}
	 		return mStr;	
	  }
	  
	//读取按钮状态
	public  int ReadPush(Context context)
	{
		// The preference file and the key are both "cm215_push"; a missing value reads as 0.
		SharedPreferences data = context.getSharedPreferences("cm215_push", Context.MODE_PRIVATE);
		int buf = data.getInt("cm215_push",0);
		return buf;
	}
	
	//退出方式
	public int ReadExit(Context context)
	{
		SharedPreferences data = context.getSharedPreferences("cm215_exit", Context.MODE_PRIVATE);
		// A missing value reads as 1, unlike ReadPush's 0.
		int buf = data.getInt("cm215_exit", 1);
		return buf;
	}

}
