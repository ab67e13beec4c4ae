/*
 * Binds ModelTechnology entries to the item_video layout with the same fields as the ModelTech
 * adapter. The thumbnail is requested without DisplayImageOptions, so the ImageLoader's configured
 * defaults decide placeholders and caching.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.model.ModelTechnology;

import java.util.ArrayList;

public class AdapterTechnology extends BaseAdapter {
	
	private ArrayList<ModelTechnology> mList;
	private LayoutInflater mInflater;
	
	public AdapterTechnology(Context context,ArrayList<ModelTechnology> list) {
		mList=list;
		mInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not tied to particular items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated with parent but not attached, and the holder keeps the five views
		// for reuse when the row is recycled.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.item_video, parent,false);
			holder=new ViewHolder();
			holder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_video);
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_video_title);
			holder.tv_author=(TextView)convertView.findViewById(R.id.tv_video_author);
			holder.tv_author_job=(TextView)convertView.findViewById(R.id.tv_video_author_job);
			holder.tv_hospital=(TextView)convertView.findViewById(R.id.tv_video_hospital);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		ModelTechnology technology=mList.get(position);
		// With no options passed, whatever the recycled ImageView last showed stays until the new
		// image loads, unless the global defaults set a loading image.
		ImageLoader.getInstance().displayImage( technology.getVideost(),holder.iv_pic);
		holder.tv_title.setText(technology.getTitle());
		holder.tv_author.setText(technology.getZhuanjia());
		holder.tv_author_job.setText(technology.getZhicheng());
		holder.tv_hospital.setText(technology.getYiyuan());
		return convertView;
	}

	private  class ViewHolder{
		ImageView iv_pic;
		TextView tv_title;
		TextView tv_author;
		TextView tv_author_job;
		TextView tv_hospital;
	}
}
