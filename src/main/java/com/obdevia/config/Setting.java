package com.obdevia.config;

/**
 * The in-memory copy of the stored settings. Its defaults match ConfigUtil's read defaults.
 */
public class Setting
{	
	public int location_set=0;	//定位开关 0.关闭定位功能  1.打开定位功能
	public int resolution_set=0;//像素分辨率设置
	public int frame_set=4;//视频帧率设置
	public int frame_set_vga=4;//VGA视频帧率设置
	public int light_set=0; //闪光灯设置 0.关闭 1.开启
	public int push_set=0; //摇晃设置 0.关闭 1.开启
	
	

}
