/*
 * Feeds an AdapterView, such as a list or grid, from ModelHomeMenu entries; each row shows an
 * icon, a title and a badge for the entry's point count. getView reuses recycled rows and caches
 * their child views in a ViewHolder stored as the row's tag, so findViewById runs once per
 * inflated row. The type passed at construction stays fixed for the adapter's life and, when
 * nonzero, forces the icon to a fixed size.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.model.ModelHomeMenu;

import java.util.List;

public class Adapter_HomeMenu extends BaseAdapter {
	
	public static final String S_IMAGE = "image";
	public static final String S_TEXT = "text";

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ModelHomeMenu> list;
	/**
	 * 0 keeps the icon size from the layout; any other value switches to the 80x80 size in
	 * getView.
	 */
	private int mType;
	
	
	public Adapter_HomeMenu(List<ModelHomeMenu> list, Context mContext){
		this.list = list;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.mType = 0;
	}
	
	public Adapter_HomeMenu(List<ModelHomeMenu> list, Context mContext, int type){
		this.list = list;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.mType = type;
	}

	public List<ModelHomeMenu> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end return null instead of throwing; e.g. with 3 items, position 2
		// gives the third entry and position 3 gives null.
		return (position >list.size()-1) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_home_menu, null);
			vh = new ViewHolder();
			vh.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
			vh.tv_menu = (TextView) convertView.findViewById(R.id.tv_menu);
			vh.point = (TextView) convertView.findViewById(R.id.tv_menu_point);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		ModelHomeMenu model = list.get(position);
		vh.iv_menu.setImageResource(model.getImg());
		
		if(mType != 0){
			// RelativeLayout.LayoutParams takes pixels, so the icon is 80x80 px on every screen
			// density.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(80, 80);
			vh.iv_menu.setLayoutParams(lp);
		}
		
		vh.tv_menu.setText(model.getTitle_name());
		
		// Badge rule: a positive count shows the number (e.g. 5 shows "5"), 0 hides the badge, and
		// -1 shows an ellipsis; other negative values match no branch and leave the badge as it
		// was.
		if(model.getPoint_num() > 0){
			vh.point.setVisibility(View.VISIBLE);
			vh.point.setText(model.getPoint_num()+ "");
		}else if(model.getPoint_num() == 0){
			vh.point.setVisibility(View.GONE);
		}else if(model.getPoint_num() == -1){
			vh.point.setVisibility(View.VISIBLE);
			vh.point.setText("...");
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		ImageView iv_menu;
		TextView tv_menu;
		TextView point;
	}
	
}
