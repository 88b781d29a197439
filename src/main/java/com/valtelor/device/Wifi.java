/*
 * Connects the phone to a networked camera: one background thread pulls frames through native
 * code, shows them and saves photos or recording data, while a second thread sends one 20-byte UDP
 * command per loop pass and reads the replies until a short receive timeout. The on-screen capture
 * and record buttons set the shared fields that both threads read: `ParamType` picks the next
 * command, `udp_index` is the sequence number matched against replies, and flags such as
 * `has_photo_capture` and `need_save` are one-shot or ongoing requests to the capture thread.
 * `setting.location_set` decides the side: 0 does both local saving and device commands, 1 only
 * device commands, 2 only local saving. `runWifi` must be called after construction to start the
 * socket and both threads, and `exit` stops them.
 */
package com.valtelor.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevia.activity.R;
import com.obdevia.config.ConfigUtil;
import com.obdevia.config.PathConfig;
import com.obdevia.config.Setting;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class Wifi {

	protected static final String Tag = "Wifi";
	/**
	 * Each action is broadcast with no extras, so receivers learn only that a state changed and
	 * must read the public flags of this object for details.
	 */
	private static final String ACTIVITY_MENU_STATE_CHANGE = "com.cm215.menubar.operator.ACTIVITY_MENU_STATE_CHANGE";
	private static final String ACTIVITY_VIDEO_REC_START = "com.cm215.menubar.operator.ACTIVITY_VIDEO_REC_START";
	private static final String ACTIVITY_VIDEO_REC_START_OK = "com.cm215.menubar.operator.ACTIVITY_VIDEO_REC_START_OK";
	private static final String ACTIVITY_TF_CARD_FULL = "com.cm215.menubar.operator.ACTIVITY_TF_CARD_FULL";
	private static final String ACTIVITY_TF_CARD_NOT_EXSIT = "com.cm215.menubar.operator.ACTIVITY_TF_CARD_NOT_EXSIT";
	private static final String ACTIVITY_TF_NO_PRO = "com.cm215.menubar.operator.ACTIVITY_TF_NO_PRO";
	private static final String ACTIVITY_SHOW_MENU_BAR = "com.cm215.menubar.operator.ACTIVITY_SHOW_MENU_BAR";
	private static final String ACTIVITY_START_TIMER = "com.cm215.menubar.operator.ACTIVITY_START_TIMER";
	
	/**
	 * One instance handles the preview surface and both icons, dispatching on the clicked view id;
	 * other ids are ignored.
	 */
	private class ClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.play_cm215_surfaceview:
				//控制是否隐藏菜单
				SendBroad(ACTIVITY_SHOW_MENU_BAR);		
				break;
			// The shutter sound plays before any checks, so it sounds even when the capture is
			// refused; the authority, card and card-full checks apply only when `location_set` is
			// 1, where a stored value of 0 blocks the action.
			case R.id.play_cm215_right_captrue_icon:
				//播放相机拍照音效
				media.play();
				//相关条件控制
				if(setting.location_set == 1 && has_authority == 0)
				{
					Toast.makeText(activity, "Preview Only!", Toast.LENGTH_LONG).show();
					break;
				}
				if(setting.location_set == 1 && has_tfcard_exsit == 0)
				{
					Toast.makeText(activity, "No Card!", Toast.LENGTH_LONG).show();
					break;
				}
				if(setting.location_set == 1 && has_tfcard_full == 0)
				{
					Toast.makeText(activity, "Card Full!", Toast.LENGTH_LONG).show();
					break;
				}
			    // Nothing is captured until the capture thread has received at least one non-empty
			    // frame and set `has_wifi_connect`.
			    if(has_wifi_connect)
				{
					if(setting.location_set == 0 || setting.location_set == 2)
					{
						pathConfig.setPhotoPath();
						// Clearing this flag makes the capture thread save the next decoded frame
						// as a JPEG.
						has_photo_capture = false;
					}
					// A fresh sequence number lets the exchange thread match the device's
					// acknowledgement to this command and ignore stale replies.
					udp_index ++;
					if(udp_index >= 255)
					{
						udp_index = 1;
					}
					// Switching `ParamType` makes the exchange thread send the snap command on its
					// next loop pass instead of the periodic parameter query.
					if(setting.location_set == 0 || setting.location_set == 1)
					{
						pathConfig.setDevicePath();					
						ParamType = Udp_Param.UDP_SNAP_PHOTO;
					}
				}
				break;
			// Toggles between start and stop on `has_video_pressed`, after the same mode-1 guards
			// as the capture button.
			case R.id.play_cm215_right_camrecord_icon:
				if(setting.location_set == 1 && has_authority == 0)
				{
					Toast.makeText(activity, "Preview Only!", Toast.LENGTH_LONG).show();
					break;
				}
				if(setting.location_set == 1 && has_tfcard_exsit == 0)
				{
					Toast.makeText(activity, "No Card!", Toast.LENGTH_LONG).show();
					break;
				}
				if(setting.location_set == 1 && has_tfcard_full == 0)
				{
					Toast.makeText(activity, "Card Full!", Toast.LENGTH_LONG).show();
					break;
				}
			    // `has_video_pressed` becomes true even when no frame has arrived yet, so the next
			    // click always takes the stop branch.
			    if(has_video_pressed == false)
			    {
			    	//显示视频录像图标
	    			showRecord(setting.location_set);
	    			
	    			Play_CM215_CamRecord_Icon.setImageResource(R.drawable.common_recorder_pressed);
	    			//此处添加判断条件
					if(has_wifi_connect)
					{
						if(setting.location_set == 0 || setting.location_set == 2)
						{
							//得到录像的文件路径
							String videoPath = pathConfig.setVideoPath();
							// A `resolution_set` of 0 records at 640x480, any other value at
							// 320x240, both at 25 fps with mono 8000 Hz 16-bit audio.
							if(setting.resolution_set == 0)
							{
								SetVideoParam(640,480,25);
								SetAudioParam(1,8000,16);
							}
							else
							{							
								SetVideoParam(320,240,25);
								SetAudioParam(1,8000,16);
							}
								// The native recorder is started before `need_save` is set, so the
								// capture thread never calls `InsertData` before a file is open.
								StartRec(videoPath);
							// need_save lets the capture thread pass each frame to InsertData.
							// Clearing has_video_photo_capture makes it save one JPEG of the first
							// recorded frame.
							need_save = true;
							has_video_photo_capture = false;
							// `t_timer_500` is only started for local recording and is cancelled
							// in the stop branch and in `exit`.
							t_timer_500.start();
						}					
						//转变当前序号
						udp_index ++;
						if(udp_index >= 255)
						{
							udp_index = 1;
						}
						if(setting.location_set == 1 || setting.location_set == 0)
						{
							//给下位机命名录像视频名
							pathConfig.setVideoDevicePath();
							ParamType = Udp_Param.UDP_START_REC_VIDEO;
						}
						has_record_start = true;
						initTime();
					}
					has_video_pressed = true;		
			    }
		    	else
		    	{		
		    		// Stop order: hide the indicators, close the native recorder for local modes,
		    		// then queue the device stop command for device modes.
		    		hideRecord(setting.location_set);
		    	    //切换状态为摄像机状态
		    	    Play_CM215_CamRecord_Icon.setImageResource(R.drawable.ic_launcher_camcorder);
		    	    has_record_start = false;
			    	if(setting.location_set == 0 || setting.location_set == 2)
					{
			    		Stop();	
			    		t_timer_500.cancel();
					}
			    	if(setting.location_set == 1 || setting.location_set == 0)
			    	{
			    		udp_index ++;
			    		if(udp_index > 255)
			    		{
			    			udp_index = 1;
			    		}
			    		ParamType = Udp_Param.UDP_STOP_REC_VIDEO;
			    		//判断若不是预览模式，则关闭定时器，否则只作图标图像显示
			    		if(has_authority == 1)
			    		{
				    		// With authority the blinking timer is stopped; without it only the
				    		// indicator icon is shown again.
				    		StopTimer();
			    		}
			    		else
			    		{
			    			showIcon(setting.location_set);
			    		}
			    	}
			    	//关闭完所有条件后，将标志位恢复
			    	need_save = false;
		    		has_video_pressed = false;		
		    		clearTime();
		    	}
				break;
			default:
				break;
			}
		}
	}
	//摄像录像，设置播放录音
	private native void SetAudioParam(int channels, int sampleRate,int bitsPerSample);
	
	//native 设置录像像素和帧率
	private native void SetVideoParam(int width, int height,int framerate);
	
	//拍照函数  捕获当前的帧 传输过来
	private native byte[] GetImage();
	private native int GetIndex();
	//启动开始录像函数
	private native void StartRec(String filename);
	//stop 函数
	private native void Stop();
	//直接将捕获到的图片插入到视频中
	private native void InsertData(byte[] image , int length);
	//hello函数，用于将对应的jpg插入打包成avi写入到文件中
	private native void Hello();
	private native byte[] GetSound();
	private native void WriteData(byte[] data);
	//设置当前的文件路径文件名
	private native void SetImaFileName(String filename);
	//摄像录像，启动声音录像
	private native void VoiceStartRec(String filename, int channels,int rate,int group);
	//摄像录像，数据插入到Video_codec_common中进行编码
	private native void  RecData(byte[] data,int length);
	//摄像人像,开启流媒体服务
	private native void   HttpStart();
	//摄像录像,停止流媒体服务
	private native void   HttpStop();
	private native void   VoiceInsertData(byte[] data,int length);
	private native void   VoiceStopRec();
	
	/**
	 * Message `arg1` codes understood by `handler`: `Change_Visible` toggles the recording image
	 * and `Set_Time` refreshes the elapsed-time text.
	 */
	private final static int Change_Visible = 5;
	final static int Set_Time = 4;
	
	static {
		 // The static block runs when the class is initialised, so both libraries are loaded
		 // before any native method can be called.
		 System.loadLibrary("openal");
		 System.loadLibrary("socket");
	}
	
	private Activity activity = null;
	private ImageView Play_CM215_Record_Img = null;
	private TextView Play_CM215_Record_Time = null;
	private ImageView Play_CM215_Capture_Icon = null;
	private ImageView Play_CM215_CamRecord_Icon = null;
	//相机的IP地址: 192.168.10.123 unless the system property camera.host names another
	private String camera_ip = System.getProperty("camera.host", "192.168.10.123");
	/**
	 * Created once by `CreateSocket` and shared by the sender and the exchange thread; `exit`
	 * closes it and sets it to null so a later `runWifi` builds a new one.
	 */
	public DatagramSocket socket = null;
	private InetAddress Inetaddress = null;
	//捕获摄像头图片线程
	private Thread videoCaptureThread = null;
	//发送数据线程
	private Thread dataSendThread = null;
	//线程是否停止标志
	private volatile boolean isStop = false;
	private SurfaceView m_surfaceView = null;
	private PathConfig pathConfig = null;
	//初始状态下，未开始录像 
	public  boolean has_record_start = false;
	//初始状态下，没有拍照
	private boolean has_photo_capture = true;
	//media对象
	private Media media = null;
	//WiFi是否已经连接
	private boolean has_wifi_connect = false;
	//视频录像是否已经转动
	public boolean has_video_pressed = false;
	//定义在视频下的拍照钮是否有效
	private boolean has_video_photo_capture = false;
	//定义局部变量，用来存储Time的秒信息
	private int second = 0;
	/**
	 * The blink timer; null means not running, which lets `StartRecordTimer` avoid scheduling a
	 * second one.
	 */
	private Timer Record_Timer = null;
	private TimerTask Record_TimerTask = null;
	
	//定义当前是显示还是隐藏
	private boolean pic_show = false;
	
	//定义当前录像时间，单位为s
	private int record_time = 0;
	
	//指明为Get参数状态
	private Udp_Param ParamType = Udp_Param.UDP_GET_PARAM;
	
	//设置参数，避免重复创建
	static private byte[] setStatuByte =  new byte[20];
	//定义UDP包的序号
	static private byte udp_index = 1;
	//定义接收回的数据包
	private byte[] receiverByte = new byte[20];	
	
	//定义相关数据
	//分辨率字节数
	private int resolution = 0;
	//led状态
	private int ledState = 0;
	//帧率数
	private int frame = 0;
	//定义当前参数是否有更改
	private boolean has_param_change = false;
	
	private Setting setting = null;
	//定义当前可以保存信息的条件
	private boolean need_save = false;
	
	//定义当前可以向Setting类传递信息的条件
	private boolean need_notify_time = false;
	
	//定义tf卡信息以及摄像头是否开启，录像是否完成等标志位
	public int has_tfcard_full = 1;
	/**
	 * The four device-state flags below hold the last values reported in a "param:" reply; they
	 * start at 1 for card present, card not full and authority, and at 0 for recording.
	 */
	public int has_rec_start = 0;
	public int has_tfcard_exsit = 1;
	public int has_authority = 1;
	public int has_no_space = 1;
	
	//检测是否没有收到返回值
	private int count = 0;
	
	//用来检测回传数据的值是否有更改
	private int has_resultion_byte = 0;
	/**
	 * Cached last reported resolution and frame-rate bytes, so the settings are written and
	 * broadcast only when a reply changes them.
	 */
	private int has_frame_byte = 0;
	
	private ConfigUtil config = null;
	
	/**
	 * Given `handler` at creation; the record branch starts it and the stop branch and `exit`
	 * cancel it.
	 */
	private Timer500 t_timer_500 = null;
	
	/**
	 * Runs on the thread that created this object, so timer threads post messages here instead of
	 * touching views directly.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case Change_Visible:
				changeState(pic_show);
				break;
		
			case Set_Time:
				setTime();
				break;
			default:
				break;
			}
		};
	};
	
	enum Udp_Param
	{
		UDP_GET_PARAM      ,   /*通用参数获取*/
		UDP_SET_PARAM      ,   /*通用参数设置*/
		UDP_SNAP_PHOTO     ,   /*下位机抓拍*/
		UDP_START_REC_VIDEO,   /*下位机录像开始*/
		UDP_STOP_REC_VIDEO ,   /*下位机录像停止*/
		UDP_NULL,
	}
	
	enum Param_Resolution
	{
		PARA_FPS_1,
		PARA_FPS_3,
		PARA_FPS_5,
		PARA_FPS_10,
		PARA_FPS_15,
		PARA_FPS_20,
		PARA_FPS_25,
	}
	
	enum Type
	{
		Type_Photo,
		Type_Video,
	}

	enum FileSave
	{
		File_Save_Both,
		File_Save_Device,
		File_Save_Mobile,
	}
	
	enum Light_State
	{
		Light_On,
		Light_Off,
	}
	
	/**
	 * `activity` must be set before `init` looks up the views, and the views must exist before
	 * `hideRecord` resets them.
	 */
	public Wifi(Activity activity,ConfigUtil config)
	{
		this.activity = activity;
		this.setting = config.setting;
		this.config = config;
		init();
		pathConfig = new PathConfig();
		hideRecord(setting.location_set);
	}
	
	/**
	 * Starts the session: the streaming service, the shutter sound object, the socket on local
	 * port 46890, then both threads.
	 */
	public void runWifi()
	{
		HttpStart();
		//新建媒体对象
		media = new Media(activity);
		
		// `isStop` must be cleared before the threads start, or their loops would end at once
		// after a previous `exit`.
		isStop = false;
		CreateSocket(46890);
		
		startWifi();
		
		// Each session begins with parameter queries so the device's current state fills the
		// cached values.
		ParamType = Udp_Param.UDP_GET_PARAM;
		
		wifi_Device_Data_Exchange();
	}
	
	//发送广播
	private void SendBroad(String action)
	{
		Intent intent = new Intent(action);
		activity.sendBroadcast(intent);
	}
	
	/**
	 * Posts `Change_Visible` every 500 ms starting at once, so the recording image alternates
	 * between two drawables about twice a second.
	 */
	public void StartRecordTimer()
	{
	  if(Record_Timer == null)
	  {
		  Record_Timer = new Timer();
		  
		  Record_TimerTask = new TimerTask() {
			
			public void run() {
				//定义录像指示灯消息
				sendMessage(Change_Visible);				
			}
		};
		
		Record_Timer.schedule(Record_TimerTask, 0, 500);
	  }
	}
	
	private void sendMessage(int arg1)
	{
		Message message = Message.obtain();
		message.arg1 = arg1;
		handler.sendMessage(message);
	}
	
	/**
	 * Counts elapsed seconds by comparing the wall-clock second with the last one seen, so several
	 * calls within one second add only one; for example `record_time` 3725 shows as 01:02:05.
	 */
	private void setTime()
	{
		 Time t = new Time();
		 t.setToNow(); 
		 
		 int s = t.second;
		 if(second != s)
		 {
			 second = s;
			 record_time ++;
			 int time_h = record_time/3600;
			 int time_m  = (record_time % 3600)/60;
			 int time_s  = record_time % 60;
			 String curTime = String.format("%02d:%02d:%02d",time_h,time_m,time_s);				
			 Play_CM215_Record_Time.setText(curTime);
		 }
		
	}
	
	/*停止定时器*/
	public void StopTimer()
	{
		// Nulling the timer after cancel lets `StartRecordTimer` create a new one, since a
		// cancelled timer cannot be reused.
		if(Record_Timer != null)
		{
			Record_Timer.cancel();
			Record_Timer = null;
		}
		// The image is reset to `record1` whether or not a timer was running.
		Play_CM215_Record_Img.setImageResource(R.drawable.record1);
	}
	
	/**
	 * All three clickable views share one listener type, and `Timer500` gets `handler` so its
	 * messages land on this object.
	 */
	private void init()
	{
		//初始化控件
		Play_CM215_Record_Img = activity.findViewById(R.id.play_cm215_record_img);
	    Play_CM215_Record_Time = activity.findViewById(R.id.play_cm215_record_time);
		m_surfaceView = activity.findViewById(R.id.play_cm215_surfaceview);
		//设定监听事件
		m_surfaceView.setOnClickListener(new ClickListener());
		
		Play_CM215_Capture_Icon = activity.findViewById(R.id.play_cm215_right_captrue_icon);
		Play_CM215_CamRecord_Icon = activity.findViewById(R.id.play_cm215_right_camrecord_icon);
		//设定监听事件
		Play_CM215_Capture_Icon.setOnClickListener(new ClickListener());
		Play_CM215_CamRecord_Icon.setOnClickListener(new ClickListener());
	    t_timer_500 = new Timer500(handler);
	}
	
	//播放录像下显示相关的录像像素点
	public void HideImg(boolean is_hide)
	{
		if(is_hide)
		{
			Play_CM215_Record_Img.setImageResource(R.drawable.record1);
		}
		else
		{
			Play_CM215_Record_Img.setImageResource(R.drawable.record);
		}
	}
	
	/**
	 * Only mode 1 state is reset: the record icon, the pressed flag and the blink timer.
	 */
	public void clearState()
	{
		if(setting.location_set == 1)
		{
			Play_CM215_CamRecord_Icon.setImageResource(R.drawable.ic_launcher_camcorder);
			has_video_pressed = false;
			StopTimer();
		}
	}
	
	/**
	 * Stores the current wall-clock second as the baseline, so the first increment in `setTime`
	 * happens only when the second changes.
	 */
	private void initTime()
	{
		record_time = 0;
		
		Time time = new Time();
		time.setToNow();
		second = time.second;
	}
	
	/**
	 * Zeroes the baseline second; `record_time` keeps its value until `initTime` runs.
	 */
	private void clearTime()
	{
		second = 0;
	}
	
	/**
	 * Modes 0 and 1 show the recording image and mode 2 hides it; any other value changes nothing.
	 */
	public void showIcon(int way)
	{
	    switch (way) {
		case 0:
			Play_CM215_Record_Img.setVisibility(View.VISIBLE);
			pic_show = true;
			break;
		case 1:
			Play_CM215_Record_Img.setVisibility(View.VISIBLE);
			pic_show = true;
			break;
		case 2:				
			Play_CM215_Record_Img.setVisibility(View.GONE);
			pic_show = false;
			break;
		default:
			break;
		}
	}
	
	public void hideIcon(int way)
	{
		switch (way) {
		case 0:
			Play_CM215_Record_Img.setVisibility(View.GONE);
			pic_show = false;
			break;
		case 1:			
			Play_CM215_Record_Img.setVisibility(View.GONE);
			pic_show = false;
			break;
		case 2:				
			Play_CM215_Record_Img.setVisibility(View.GONE);
			pic_show = false;
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Mode 0 shows both image and elapsed time, mode 1 only the image, mode 2 only the time.
	 */
	public void showRecord(int way)
	{
		switch (way) {
		case 0:
			Play_CM215_Record_Img.setVisibility(View.VISIBLE);
			Play_CM215_Record_Time.setVisibility(View.VISIBLE);
			pic_show = true;
			break;
		case 1:
			Play_CM215_Record_Img.setVisibility(View.VISIBLE);
			Play_CM215_Record_Time.setVisibility(View.GONE);
			pic_show = true;
			break;
		case 2:				
			Play_CM215_Record_Img.setVisibility(View.GONE);
			Play_CM215_Record_Time.setVisibility(View.VISIBLE);
			pic_show = false;
			break;
		default:
			break;
		}
		//异常操作
		if(has_authority == 0 && has_rec_start == 0)
		{
			// Without authority and with no device recording reported, the image is hidden again
			// after being shown.
			hideIcon(way);
		}		
	}
	
 	/**
 	 * Every mode hides both views and resets the text to zero time, so a later show starts clean.
 	 */
 	public void hideRecord(int way)
	{
		switch (way) {
		case 0:
			Play_CM215_Record_Img.setVisibility(View.GONE);
			Play_CM215_Record_Time.setText("00:00:00");
			Play_CM215_Record_Time.setVisibility(View.GONE);
			pic_show = false;
			break;
		case 1:			
			Play_CM215_Record_Img.setVisibility(View.GONE);
			Play_CM215_Record_Time.setText("00:00:00");
			Play_CM215_Record_Time.setVisibility(View.GONE);
			pic_show = false;
			break;
		case 2:				
			Play_CM215_Record_Img.setVisibility(View.GONE);
			Play_CM215_Record_Time.setText("00:00:00");
			Play_CM215_Record_Time.setVisibility(View.GONE);
			pic_show = false;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Flips `pic_show` and swaps the drawable, giving one blink step per `Change_Visible` message.
	 */
	private void changeState(boolean is_pic_show)
	{
		if(pic_show)
		{
			pic_show = false;
			Play_CM215_Record_Img.setImageResource(R.drawable.record1);
		}
		else
		{
			pic_show = true;
			Play_CM215_Record_Img.setImageResource(R.drawable.record);
		}
	}
	
	//create socket
	private void CreateSocket(int port)
	{
		try {
			// An existing socket is kept, so repeated calls do not try to bind the port twice.
			if(null == socket)
			{
				socket = new DatagramSocket(port);
			}
			Log.e("","senddata socket create success!");
		} catch (SocketException e) {
			Log.e("","senddata socket create failed!");
			e.printStackTrace();
		}
		try {
			// The camera address is resolved here from `camera_ip`; if resolution fails
			// `Inetaddress` stays as before.
			Inetaddress = InetAddress.getByName(camera_ip);
			Log.e("","Inetaddress create success!");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
	
	// 开启连接
	private void startWifi()
	{
		// A new capture thread is made only when none is alive, so repeated `runWifi` calls do not
		// start two readers.
		if(videoCaptureThread == null || !videoCaptureThread.isAlive())
		{
			videoCaptureThread = new Thread()
			{
				public void run()
				{
					//根据isStop的值，决定线程是否在运行
					while(!isStop)
					{
						// Each pass asks native code for one frame; an empty array is skipped
						// without sleeping and the loop asks again.
						byte[] data = GetImage();
						
						if(data.length > 0)
						{
							//收到图像，说明已连接
							has_wifi_connect = true;
							Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							// A corrupt or partial frame decodes to null and is skipped.
							if(bitmap == null)
							{
								continue;
							}
							// The decoded frame is shown first, then reused for any pending photo
							// or recording work in the same pass.
							m_surfaceView.SetBitmap(bitmap);
							//判断是否拍照
							if(!has_photo_capture)
							{
								// Saving one frame and setting the flag back to true makes each
								// capture click produce exactly one JPEG.
								pathConfig.CreateJPG(bitmap, 0);								
								has_photo_capture = true;
							}
							if(has_record_start)
							{
								//录像开始时保存一张截图
								if(!has_video_photo_capture)
								{
									// The flag is set before saving, so only the first recorded
									// frame becomes the recording's snapshot.
									has_video_photo_capture = true;
									pathConfig.CreateJPG(bitmap, 1);
								}
								if(need_save)
								{
									// The raw JPEG bytes, not the bitmap, go to the native
									// recorder.
									InsertData(data,data.length);
								}
							}
							//需要将bitmap字节释放
							if(!bitmap.isRecycled())
							{
								//释放图片的字节数
								bitmap.recycle();
								// The bitmap is recycled after every frame, so the surface view
								// must have finished with it inside `SetBitmap`.
								System.gc();
							}
						}
					}
				}
			};
			
			videoCaptureThread.start();
		}
	}
	
	
	
	//发送网络包
	public void sendDataBuffer(byte[] dataBuff)
	{
		   										
		try {

			// Commands go to port 60034 at the camera's address. With no socket the packet is dropped
			// without an error.
			DatagramPacket sendpacket = new DatagramPacket(dataBuff,dataBuff.length,Inetaddress,60034);
			if(null != socket)
			{
				socket.send(sendpacket);
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the query packet in the shared 20-byte buffer: a fixed text header in bytes 0 to 18
	 * and the current sequence number in byte 19.
	 */
	public void sendGetParam()
	{	
				//下发"get_param__________"+序号(1字节)
				setStatuByte[0] = 103;
				setStatuByte[1] = 101;
				setStatuByte[2] = 116;
				setStatuByte[3] = 95;
				setStatuByte[4] = 112;
				setStatuByte[5] = 97;
				setStatuByte[6] = 114;
				setStatuByte[7] = 97;
				setStatuByte[8] = 109;
				setStatuByte[9] = 95;
				setStatuByte[10] = 95;	
				setStatuByte[11] = 95;
				setStatuByte[12] = 95;
				setStatuByte[13] = 95;
				setStatuByte[14] = 95;
				setStatuByte[15] = 95;
				setStatuByte[16] = 95;
				setStatuByte[17] = 95;
				setStatuByte[18] = 95;
				setStatuByte[19] = udp_index;			
				
			    sendDataBuffer(setStatuByte);
	}
	
	/**
	 * Narrows the int to a byte, so only values from -128 to 127 keep their meaning.
	 */
	public byte setResolution(int value)
	{
	   return (byte) value;
	}
	
	//设置LED状态
	private byte setLedState(int value)
	{
		// Maps a `light_set` of 0 to 1 and any other value to 0.
		byte state = 0;
		
		if(value == 0)
		{
			state = 1;
		}
		else
		{
			state = 0;
		}
		
		return state;
	}
	
	//设置帧率	
	public byte setframe()
	{
		// Picks the frame index for the current resolution, `frame_set_vga` when `resolution_set`
		// is 0, and maps index 0 to 6 onto 1, 3, 5, 10, 15, 20 or 25 fps; for example index 3
		// gives 10, and an out-of-range index gives 0.
		byte fps = 0;
		
		int num = 0;
		//判断当前的分辨率情况
		if(setting.resolution_set == 0)
		{
			num = setting.frame_set_vga;
		}
		else
		{
			num = setting.frame_set;
		}
		
		switch (num) {
		case 0:
			fps = 1;
			break;
		case 1:
			fps = 3;
			break;
		case 2:
			fps = 5;
			break;
		case 3:
			fps = 10;
			break;
		case 4:
			fps = 15;
			break;
		case 5:
			fps = 20;
			break;
		case 6:
			fps = 25;
			break;
		default:
			break;
		}
		Log.e(Tag,"resolution is "+fps);
		return fps;
	}
	
	/**
	 * Inverse of `setframe`'s table: fps 10 gives index 3, and any unlisted rate gives index 0.
	 */
	public int getFrameIndex(int value)
	{
		int index = 0;
		switch (value) {
		case 1:
			index = 0;
			break;
		case 3:
			index = 1;
			break;
		case 5:
			index = 2;
			break;
		case 10:
			index = 3;
			break;
		case 15:
			index = 4;
			break;
		case 20:
			index = 5;
			break;
		case 25:
			index = 6;
			break;
		default:
			break;
		}
		return index;
	}
	
	/**
	 * Accepts bit-style codes 1, 2, 4, 8 and 16; only the set request takes a new sequence number
	 * here, and any other code leaves `ParamType` unchanged.
	 */
	public void setParamType(int nowparamTypeIndex)
	{
		switch (nowparamTypeIndex) {
		case 1:
			ParamType = Udp_Param.UDP_GET_PARAM;
			break;
		case 2:
			udp_index ++;
			if(udp_index > 0xFF)
			{
				udp_index = 1;
			}
			ParamType = Udp_Param.UDP_SET_PARAM;
			break;
		case 4:
			ParamType = Udp_Param.UDP_SNAP_PHOTO;
			break;
		case 8:
			ParamType = Udp_Param.UDP_START_REC_VIDEO;
			break;
		case 16:
			ParamType = Udp_Param.UDP_STOP_REC_VIDEO;
			break;
		default:
			break;
		}
	}
	
	//根据参数选择来设置参数，先将参数转换为int型
	public void sendSetParam()
	{
		//下发
		//  "set_param:"＋分辨率（1字节）＋帧率（1字节）＋灯状态（1字节）＋"______"＋序号（1字节）
				setStatuByte[0] = 115;
				setStatuByte[1] = 101;
				setStatuByte[2] = 116;
				setStatuByte[3] = 95;
				setStatuByte[4] = 112;
				setStatuByte[5] = 97;
				setStatuByte[6] = 114;
				setStatuByte[7] = 97;
				setStatuByte[8] = 109;
				setStatuByte[9] = 58;
				// Bytes 10 to 12 carry resolution, frame rate and light state from the current
				// settings; the rest is the fixed header and padding.
				setStatuByte[10] = setResolution(setting.resolution_set);
				setStatuByte[11] = setframe();
				setStatuByte[12] = setLedState(setting.light_set);
				setStatuByte[13] = 95;
				setStatuByte[14] = 95;
				setStatuByte[15] = 95;
				setStatuByte[16] = 95;
				setStatuByte[17] = 95;
				setStatuByte[18] = 95;
				setStatuByte[19] = udp_index;
				
			    sendDataBuffer(setStatuByte);
			 //增加检测循环次数，直到返回值正常，否则需要循环调用函数
			    count ++;
			    // `count` is shared by all four command senders; on the 51st send since its last
			    // reset the command is abandoned and the loop goes back to parameter queries.
			    if(count > 50)
			    {
			    	count = 0;
			    	ParamType = Udp_Param.UDP_GET_PARAM;
			    }
	}
	
	public void sendPhotoParam()
	{
		// The device path must encode to at least 15 bytes; only its first 15 bytes fit between
		// the 4-byte header and the sequence byte.
		byte[] photoByte = pathConfig.photoDevice.getBytes();
		
		//下发   "sp__"______________设备存储路径＋序号(1字节)
		setStatuByte[0] = 115;
		setStatuByte[1] = 112;
		setStatuByte[2] = 95;
		setStatuByte[3] = 95;
		
		//设备存储路径存放 15字节
		for(int t = 4; t<19; t ++)
		{
			setStatuByte[t] = photoByte[t - 4];
		}
		
		setStatuByte[19] = udp_index;
		
		sendDataBuffer(setStatuByte);
		count ++;
		if(count > 50)
		{
			count = 0;
			ParamType = Udp_Param.UDP_GET_PARAM;
		}
	}
	
	public void sendStartRec()
	{
		// Same layout as the photo command: 4-byte header, the first 15 bytes of the video path,
		// then the sequence number.
		byte[] videoByte = pathConfig.VideoDevice.getBytes();
		
		//下发   "recv"＋视频设备存储路径＋序号(1字节)
		setStatuByte[0] = 114;
		setStatuByte[1] = 101;
		setStatuByte[2] = 99;
		setStatuByte[3] = 118;
		
		//设备存储路径存放 15字节
		for(int t = 4; t<19; t ++)
		{
			setStatuByte[t] = videoByte[t - 4];
		}
		
		setStatuByte[19] = udp_index;
		
		sendDataBuffer(setStatuByte);
		count ++;
		if(count > 50)
		{
			count = 0;
			ParamType = Udp_Param.UDP_GET_PARAM;
		}
	}
	
	public void sendStopRec()
	{
		//下发
		//  "set_stop__rec______"+序号(1字节)
				setStatuByte[0] = 115;
				setStatuByte[1] = 101;
				setStatuByte[2] = 116;
				setStatuByte[3] = 95;
				setStatuByte[4] = 115;
				setStatuByte[5] = 116;
				setStatuByte[6] = 111;
				setStatuByte[7] = 112;
				
				setStatuByte[8] = 95;
				setStatuByte[9] = 95;
				setStatuByte[10] = 114;
				setStatuByte[11] = 101;
				setStatuByte[12] = 99;
				setStatuByte[13] = 95;
				setStatuByte[14] = 95;
				setStatuByte[15] = 95;
				
				setStatuByte[16] = 95;
				setStatuByte[17] = 95;
				setStatuByte[18] = 95;
				setStatuByte[19] = udp_index;
				
			    sendDataBuffer(setStatuByte);
			    count ++;
			    if(count > 50)
			    {
			    	count = 0;
			    	ParamType = Udp_Param.UDP_GET_PARAM;
			    }
	}
		
	/**
	 * Called once per pass of the exchange thread; `UDP_NULL` and any other value send nothing.
	 */
	public void setDataBuffer(Udp_Param ParamType)
	{
		switch (ParamType) {
		case UDP_GET_PARAM:
				sendGetParam();
			break;
		case UDP_SET_PARAM:
				sendSetParam();
			break;
		case UDP_SNAP_PHOTO:
				sendPhotoParam();
			break;
		case UDP_START_REC_VIDEO:
				sendStartRec();
			break;
		case UDP_STOP_REC_VIDEO:
				sendStopRec();
			break;
		default:
			break;
		}
		
	}
	
	//开启wifi连接
	private void wifi_Device_Data_Exchange()
	{
		// Each pass sends the command chosen by `ParamType`, then reads replies until a 15 ms
		// timeout throws, so one command goes out roughly every time the line falls quiet.
		if(dataSendThread == null || !dataSendThread.isAlive())
		{
			dataSendThread = new Thread(new Runnable() {
					
				public void run() {
					 //发送数据
					while(!isStop)
					{
						setDataBuffer(ParamType);
						try {
							
							//从网络中读取数据
							DatagramPacket dataPack = new DatagramPacket(receiverByte, receiverByte.length);
							
							// The short timeout is what ends the inner read loop: the timeout
							// exception is an `IOException`, caught below, and the outer loop
							// sends again.
							if(socket!=null)
							socket.setSoTimeout(15);
							
							//持续接收，直到超时抛出异常
							while(socket!=null && dataPack.getLength()!=0)
							{
								// Replies fill the same 20-byte buffer, so `receiverByte` below is
								// this array and bytes past a shorter reply keep earlier contents.
								if(socket!=null)
								socket.receive(dataPack);
								
								byte[] receiverByte = dataPack.getData();
								
								// The whole buffer is decoded with the platform charset and
								// matched by prefix or substring, not by length.
								String temp = new String(receiverByte);
								
								if(temp.startsWith("param:"))
								{		
									// Only a reply carrying the current sequence number is
									// applied; replies to older queries are ignored.
									if(receiverByte[19] == udp_index)
									{
										
										// Reply layout used here: byte 6 resolution, 7 frame rate
										// in fps, 14 device recording, 15 authority, 16 card
										// present, 17 card not full.
										int is_resultion_byte = receiverByte[6];
										int is_frame_byte = receiverByte[7];
										int is_tfcard_exsit = receiverByte[16];
										int is_rec_start = receiverByte[14];
										int is_tfcard_full = receiverByte[17];
										int is_has_authority = receiverByte[15];
										
										// Each field is written and broadcast only on change, so a
										// steady device produces no broadcasts.
										if(has_resultion_byte!= is_resultion_byte)
										{
											has_resultion_byte = is_resultion_byte;
											//写入分辨率到UI层
											config.WriteResolution(is_resultion_byte);
											setting.resolution_set = is_resultion_byte;
											//发送通知广播
											SendBroad(ACTIVITY_MENU_STATE_CHANGE);
										}
										if(has_frame_byte != is_frame_byte)
										{
											has_frame_byte = is_frame_byte;
											//写入帧率到UI层
											int num = getFrameIndex(is_frame_byte);
											//根据分辨率来进行保存
											if(setting.resolution_set == 1)
											{
												// The frame index is stored under the resolution
												// just reported, `frame_set` for 1 and
												// `frame_set_vga` otherwise.
												config.WriteFrame(num);	
												setting.frame_set = num;
											}
											else
											{
												config.WriteFrameVGA(num);	
												setting.frame_set_vga = num;
											}
											
											//发送通知广播
											SendBroad(ACTIVITY_MENU_STATE_CHANGE);
										}
										//tf卡容量检测
										if(has_tfcard_full != is_tfcard_full)
										{
											// `has_no_space` is kept as the opposite of the card
											// flag: a reported 0 sets it to 1.
											has_tfcard_full = is_tfcard_full;
											if(has_tfcard_full == 0)
											{
												has_no_space = 1;
											}
											else
											{
												has_no_space = 0;
											}
											SendBroad(ACTIVITY_TF_CARD_FULL);
										}
										//TF卡是否存在检
										if(has_tfcard_exsit != is_tfcard_exsit)
										{
											has_tfcard_exsit = is_tfcard_exsit;
											SendBroad(ACTIVITY_TF_CARD_NOT_EXSIT);
										}
										//录像启动检测
										if(has_rec_start != is_rec_start)
										{
											has_rec_start = is_rec_start;
											SendBroad(ACTIVITY_VIDEO_REC_START);
										}
										//权限检测
										if(has_authority != is_has_authority)
										{
											has_authority = is_has_authority;
											SendBroad(ACTIVITY_TF_NO_PRO);
										}
									}
								}
								//snap等信息返回检测
								else if(temp.contains("set_param________ok"))
								{
									// An acknowledgement with the current sequence number ends the
									// pending command: the loop returns to queries and the number
									// advances so the next query cannot match old replies.
									if(receiverByte[19] == udp_index)
									{
										//恢复为获取参数状态
										ParamType = Udp_Param.UDP_GET_PARAM;
										Log.e(Tag,"set param");
										udp_index++;
										if(udp_index > 255)
										{
											udp_index = 1;
										}
										// Set on every acknowledged set request and not cleared
										// anywhere in this class.
										has_param_change = true;
									}
								}
								else if(temp.contains("snap_photo_______ok"))
								{
									if(receiverByte[19] == udp_index)
									{
										//恢复为获取参数状态
										ParamType = Udp_Param.UDP_GET_PARAM;
										udp_index++;
										if(udp_index > 255)
										{
											udp_index = 1;
										}
										
										Log.e(Tag,"take photo");
									}
								}
								else if(temp.contains("set_start_rec____ok"))
								{
									if(receiverByte[19] == udp_index)
									{
										//恢复为获取参数状态
										ParamType = Udp_Param.UDP_GET_PARAM;
										udp_index++;
										if(udp_index > 255)
										{
											udp_index = 1;
										}							
										//发送通知广播
										SendBroad(ACTIVITY_VIDEO_REC_START_OK);
										//表示录像已经开始,并有存储空间，有权限
										has_no_space = 0;
										Log.e(Tag,"开始录像");
									}
								}
								else if(temp.contains("set_stop__rec____ok"))
								{
									if(receiverByte[19] == udp_index)
									{
										//恢复为获取参数状态
										ParamType = Udp_Param.UDP_GET_PARAM;
										udp_index++;
										if(udp_index > 255)
										{
											udp_index = 1;
										}							
										Log.e(Tag,"录像结束!");
									}
								}
								else if(temp.contains("rec_no_size________"))
								{

										//恢复为获取参数状态
										ParamType = Udp_Param.UDP_GET_PARAM;
										// Unlike the acknowledgements, this reply is acted on
										// regardless of its sequence number.
										udp_index++;
										if(udp_index > 255)
										{
											udp_index = 1;
										}							

										has_no_space = 1;
										Log.e(Tag,"No Space!");
										//发送通知广播
										SendBroad(ACTIVITY_TF_CARD_FULL);
									
								}
							}						
							
						} catch (SocketException e) {
							// Both catches keep the loop running; after `exit` closes the socket
							// the next pass finds `isStop` set and ends.
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
			
			dataSendThread.start();
		}
		
	}
	
	//byte数组转换成16进制String类型
	public static String byteToHex(byte[] bytes){
	    // Masking with 0xFF gives the unsigned value, padded to two hex digits and followed by a
	    // space; for example {10, -1} gives "0a ff ", and an empty array gives "".
	    String strHex = "";
	    StringBuffer sb = new StringBuffer();
	    for (int n=0;n<bytes.length;n++) {
	        strHex = Integer.toHexString(bytes[n] & 0xFF);
	        sb.append((strHex.length() == 1)? "0" + strHex : strHex).append(" "); // 每个字节由两个字符表示，位数不够，高位补0
	    }
	    return sb.toString();
	}
	
	//退出方法
	public void exit()
	{
		//如果退出前是视频录像界面，则先关闭录像
		if(has_video_pressed)
		{
			// A local recording in progress is closed before anything else, so the native recorder
			// finishes its file while the session is still up.
			if(setting.location_set == 0||setting.location_set == 2)
			{
				//关闭相机,以及在视频录像中的定时器
				  Stop();	
				  t_timer_500.cancel();
			}
		}
		// The blink timer is cancelled before the indicators are hidden, so a late tick cannot
		// show the image again.
		if(setting.location_set == 1 || setting.location_set == 0)
		{
			//必须要将上一次退出的状态时的定时器取消，再执行其他操作
			StopTimer();
		}
		// Setting `isStop` ends both thread loops after their current pass; neither thread is
		// joined.
		hideRecord(setting.location_set);

		//停止线程
		isStop = true;
		//置连接标志位false
		has_wifi_connect = false;
				
		//停止服务
		 HttpStop();
		 
		//create一个新的线程去运行close方法
		 new Thread(new Runnable() {	
				
				public void run() {
					// The socket is closed and nulled on a separate thread, and the null lets the
					// next `CreateSocket` bind a fresh socket.
					if(socket!=null && !socket.isClosed())
					{
						socket.close();
						socket  = null;
					}
						
				}
			}).start();

	}
}
