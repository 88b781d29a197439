/*
 * A list adapter that turns a list of MenuItem entries into menu rows, showing each row either as
 * text or as fixed icons depending on the style code given to the constructor. getView inflates or
 * reuses a row, stores its holder in the shared m_viewHolder field, and then calls showBmp and
 * updateSelect, which write through that field; those two helpers therefore only work after
 * getView has set it for the row being bound. The text colour comes from config.has_authority and
 * the need_show flag. The highlighted selection bar comes from comparing the row position with the
 * current value in config.setting that config.Type points to.
 */
package com.obdevia.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevia.activity.R;
import com.obdevia.config.ConfigUtil;
import com.obdevia.config.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class MenuBar extends BaseAdapter{

	
	
	//MenuBar的样式选择
	private static final int Type_Resolution_Type =0;     //分辨率或者VGA样式
	private static final int Type_Location_Type = 1;      //设备菜单
	/**
	 * Compared only against Type_Resolution_Type in getView, so any value other than 0 takes the
	 * icon path.
	 */
	private int Type =0;             // 0:resolution_type,1:location_type
	private  List<MenuItem>list = new ArrayList<MenuItem>();
	private  Activity activity = null;
	/**
	 * Holder of the row currently being bound; it is overwritten on every getView call and read by
	 * showBmp and updateSelect.
	 */
	private  ViewHolder m_viewHolder = null;
	private  LayoutInflater mInflater = null;             //转换器
	/**
	 * Pixel width of the selection_bar drawable, measured once in the constructor.
	 */
	private  int selection_bar_width = 0;
	private  int select_icon_width = 0;
	
	private  ConfigUtil config = null;
	
	
	private  String Tag = "MenuBar";
	
	/**
	 * When true, rows stay white even if config.has_authority is 0.
	 */
	private   boolean need_show = false;                  //标志是否需要显示

	//自定义ViewHolder内部类
	public class ViewHolder{
		public ImageView MenuBar_Item_Triangle_Icon = null;          //三角形图标
		public ImageView MenuBar_Item_Select_Icon   = null;          //选中图标
		public ImageView MenuBar_Item_Local_Icon    = null;          //本机图标
		public ImageView MenuBar_Item_Phone_Icon    = null;          //手机图标
		public TextView  MenuBar_Item_Content       = null;          //Item内容
		public ImageView MenuBar_Item_Selection_Bar = null;          //选择框图标
	} 
	

	
		/**
		 * The list is stored by reference, so getCount and getView reflect later changes to the
		 * caller's list. Both drawables are decoded only to read their widths.
		 */
		public MenuBar(Activity activity,List<MenuItem>list, int Type,  ConfigUtil config,boolean show) {
		this.Type = Type;
		this.activity = activity;
		this.list = list;	
		this.need_show = show;
		
		this.config = config;	
		mInflater = LayoutInflater.from(activity);                                       // 从activity得到mInflater属性	
		Bitmap bitmap  = BitmapFactory.decodeResource(activity.getResources(),R.drawable.selection_bar);
		selection_bar_width  = bitmap.getWidth();
		bitmap   = BitmapFactory.decodeResource(activity.getResources(),R.drawable.select_icon);
		select_icon_width = bitmap.getWidth();
		// Only the select_icon bitmap is recycled here, because the variable was reassigned from
		// the selection_bar bitmap before this check.
		if(!bitmap.isRecycled())                                           //选中的图标释放掉
		{
			bitmap.recycle();
			bitmap   = null;			
			System.gc();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes if the list is reordered.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows are inflated without a parent and carry their ViewHolder via setTag, so
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			m_viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.menubar, null);
			//三角形图标
			m_viewHolder.MenuBar_Item_Triangle_Icon =convertView.findViewById(R.id.menubar_item_triangle_icon);			
			
			//选择的图标
			m_viewHolder.MenuBar_Item_Select_Icon   =convertView.findViewById(R.id.menubar_item_select_icon);
			
			//本机图标
			m_viewHolder.MenuBar_Item_Local_Icon    =convertView.findViewById(R.id.menubar_item_local_icon);
			
			//手机图标
			m_viewHolder.MenuBar_Item_Phone_Icon    =convertView.findViewById(R.id.menubar_item_phone_icon);
			
			//选择框
			m_viewHolder.MenuBar_Item_Selection_Bar =convertView.findViewById(R.id.menubar_item_selection_bar);
	
			//Item内容
			m_viewHolder.MenuBar_Item_Content       =convertView.findViewById(R.id.menubar_item_content);
			
			// 为view设置标签
			convertView.setTag(m_viewHolder);
		} else {
			// 取出holder
			m_viewHolder = (ViewHolder) convertView.getTag();
		}
		
		MenuItem menuitem  = list.get(position);
		
		//分辨率样式显示文字,其他样式显示图标
		if(Type == MenuBar.Type_Resolution_Type)
		{
			m_viewHolder.MenuBar_Item_Content.setText(menuitem.content);	
			m_viewHolder.MenuBar_Item_Content.setVisibility(View.VISIBLE);
		}
		else
		{	
			// Icons are chosen from the row position, not from the MenuItem, so only positions 0
			// to 2 get icons set.
			showBmp(position);
		}
		  	
		// Dark grey only when both has_authority is 0 and need_show is false; any nonzero
		// has_authority, or need_show true, gives white.
		if(config.has_authority == 0&& (need_show == false))                 //如果没有操作权限,字体为暗灰色
		{
			m_viewHolder.MenuBar_Item_Content.setTextColor(activity.getResources().getColor(R.color.darkgrey));
		}
		else
		{
			m_viewHolder.MenuBar_Item_Content.setTextColor(activity.getResources().getColor(R.color.white));
		}

		// A set triangle flag selects the triangle_icon_h drawable; otherwise the plain one is
		// restored, which matters for recycled rows.
		if(menuitem.triangle)                                                        //图标加上三角标志
		{
			m_viewHolder.MenuBar_Item_Triangle_Icon.setImageResource(R.drawable.triangle_icon_h);
	 
		}
		else
		{
			m_viewHolder.MenuBar_Item_Triangle_Icon.setImageResource(R.drawable.triangle_icon);		
			
		}	
		// Passes config.Type, not this adapter's Type, so the highlighted row follows the setting
		// the config currently points at.
		updateSelect(position,config.Type); 
		return convertView;
	}	
	
	/**
	  * 
	  * @param index(选择项目)
	  * @param type(下级项目)
	  */
	private void updateSelect(int index,int type)                     //根据当前设置值更新选择框
	{
		int content = 0;
		
		// Maps the setting group to its stored index. For example, type 1 with resolution_set 2
		// highlights the row at position 2.
		switch (type) {
		case 0:
			content = config.setting.location_set;
			break;	
		case 1:
			content = config.setting.resolution_set;
			break;
		case 2:
			// The frame index comes from a different field when resolution_set is 0, so the
			// highlight tracks whichever frame list applies to that resolution.
			if(config.setting.resolution_set==0)
			{
				content = config.setting.frame_set_vga;
			}
			else
			{
				content = config.setting.frame_set;
			}
			break;
		case 3:
			content = config.setting.light_set;
			break;
		case 4:
			content = config.setting.push_set;
			break;
		// An unknown type leaves content at 0, so the row at position 0 is highlighted.
		default:
			break;
		}
		if(content == index)                                    //如果是当前设置项
		{
			m_viewHolder.MenuBar_Item_Selection_Bar.setImageResource(R.drawable.selection_bar);     //现在为选中效果					
		}
		else
		{
			m_viewHolder.MenuBar_Item_Selection_Bar.setImageResource(R.drawable.selection_bar_unselect);                 //没有被选中	
		}
	}
	
	/**
	 * Position 0 shows both the local and phone icons, position 1 only the local icon, and
	 * position 2 hides the phone view and puts the phone drawable into the local view; other
	 * positions keep whatever the reused row already had.
	 */
	private void showBmp(int num)
	{

		switch (num) {
		case 0:
			m_viewHolder.MenuBar_Item_Local_Icon.setVisibility(View.VISIBLE);
			m_viewHolder.MenuBar_Item_Phone_Icon.setVisibility(View.VISIBLE);
			m_viewHolder.MenuBar_Item_Local_Icon.setImageResource(R.drawable.local_icon);
			break;
		case 1:	
			m_viewHolder.MenuBar_Item_Local_Icon.setVisibility(View.VISIBLE);
			m_viewHolder.MenuBar_Item_Phone_Icon.setVisibility(View.GONE);
			m_viewHolder.MenuBar_Item_Local_Icon.setImageResource(R.drawable.local_icon);
			break;
		case 2:
			m_viewHolder.MenuBar_Item_Phone_Icon.setVisibility(View.GONE);
			m_viewHolder.MenuBar_Item_Local_Icon.setVisibility(View.VISIBLE);
			m_viewHolder.MenuBar_Item_Local_Icon.setImageResource(R.drawable.phone_icon);
			break;
		default:
			break;
		}
	}
	
}
