/*
 * Binds ModelVideo entries to the item_video layout for a video list, using the inflater from
 * AdapterMyBase and the same image options as the ModelTech adapter. Unlike the other list
 * adapters here, getItemId returns each video's own id rather than the position or 0.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.model.ModelVideo;

import java.util.ArrayList;

/**
 * 视频列表适配器
 */
public class AdapterVideos extends AdapterMyBase {

	private ArrayList<ModelVideo> videos;	//视频列表数据源
	private DisplayImageOptions mOptions;
	/**
	 * The raw ArrayList is assigned to the typed field unchecked, so its elements must be
	 * ModelVideo; getView and getItemId read them as ModelVideo.
	 */
	public AdapterVideos(Context mContext,ArrayList videos) {
		super(mContext);
		this.videos=videos;
		// Builds the same options as the ModelTech adapter: a shared placeholder, RGB_565
		// decoding, memory and disk caching, a 500 ms fade and whole-number downsampling.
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
		// The list given to the constructor must be non-null, or counting fails.
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from ModelVideo.getId, so the same video keeps the same id when its
		// position changes.
		return videos.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=mInfalter.inflate(R.layout.item_video, parent,false);
			holder=new ViewHolder();
			holder.iv_video=(ImageView) convertView.findViewById(R.id.iv_video);
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_video_title);
			holder.tv_author=(TextView)convertView.findViewById(R.id.tv_video_author);
			holder.tv_author_job=(TextView)convertView.findViewById(R.id.tv_video_author_job);
			holder.tv_hospital=(TextView)convertView.findViewById(R.id.tv_video_hospital);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		ModelVideo video=videos.get(position);
		// Each bind re-requests the thumbnail for the recycled ImageView, and the loading
		// placeholder covers the old image meanwhile.
		ImageLoader.getInstance().displayImage( video.getVideost(),holder.iv_video,mOptions);
		holder.tv_title.setText(video.getTitle());
		holder.tv_author.setText(video.getZhuanjia());
		holder.tv_author_job.setText(video.getZhicheng());
		holder.tv_hospital.setText(video.getYiyuan());
		return convertView;
	}

	private  class ViewHolder{
		ImageView iv_video;
		TextView tv_title;
		TextView tv_author;
		TextView tv_author_job;
		TextView tv_hospital;
	}
}
