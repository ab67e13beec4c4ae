/*
 * Shows ModelTech entries in the item_video layout. Each row has a thumbnail loaded by Universal
 * Image Loader from getVideost and four texts from getTitle, getZhuanjia, getZhicheng and
 * getYiyuan. The display options are built once in the constructor and reused for every row.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.model.ModelTech;

import java.util.ArrayList;

public class AdapterTech extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<ModelTech> mList;
	private DisplayImageOptions mOptions;
	public AdapterTech(Context context,ArrayList<ModelTech> list) {
		mList=list;
		mInflater=LayoutInflater.from(context);
		// One placeholder serves for loading, failure and an empty URI. RGB_565 stores 2 bytes per
		// pixel instead of ARGB_8888's 4, and images are cached in memory and on disk, then faded
		// in over 500 ms. IN_SAMPLE_INT scales images down on decode by a whole-number factor.
		mOptions=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.bg_loading)
		.showImageOnFail(R.mipmap.bg_loading)
		.showImageForEmptyUri(R.mipmap.bg_loading)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new FadeInBitmapDisplayer(500))
		.imageScaleType(
				ImageScaleType.IN_SAMPLE_INT).build();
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
		// The position doubles as the id, so an id follows the row slot, not the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			// Inflating against parent without attaching gives the row layout params from
			// item_video's root; the tagged holder avoids repeated lookups on recycled rows.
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
		ModelTech technology=mList.get(position);
		// Every bind requests the image for the recycled ImageView, so the loading placeholder
		// replaces the old thumbnail until the new one arrives.
		ImageLoader.getInstance().displayImage( technology.getVideost(),holder.iv_pic,mOptions);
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
