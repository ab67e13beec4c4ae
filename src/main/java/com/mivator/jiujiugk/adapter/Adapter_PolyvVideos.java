/*
 * Shows videos in a RecyclerView, with one item_video row per ModelPolyvVideo. Each row has a
 * cover image loaded through Universal Image Loader, plus title, author and organisation text; the
 * job section of the row layout is hidden on every bind. Image options are built once in the
 * constructor and reused for all rows. Each holder is its own click handler and sends taps, with
 * the current adapter position, to the listener set with setOnItemClickListener.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.model.ModelPolyvVideo;

import java.util.ArrayList;

public class Adapter_PolyvVideos extends RecyclerView.Adapter<Adapter_PolyvVideos.ViewHolder> {

	private Context mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;
	private ArrayList<ModelPolyvVideo> mVideos;
	private OnItemClickListener mListener;
	
	/**
	 * The raw ArrayList is stored unchecked into a typed field, so it must hold only
	 * ModelPolyvVideo objects; anything else throws ClassCastException when its row is bound. It
	 * is kept by reference and must be non-null, since getItemCount reads its size.
	 */
	public Adapter_PolyvVideos(Context context, ArrayList videos){
		mVideos = videos;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The same placeholder serves loading, failure and an empty URI. The fade-in runs for 500
		// ms, and images are cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.bg_loading)
			.showImageOnFail(R.mipmap.bg_loading)
			.showImageForEmptyUri(R.mipmap.bg_loading)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new FadeInBitmapDisplayer(500))
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 默认等比缩小
			.build();
	}
	
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_video, parent, false);
		ViewHolder vh = new ViewHolder(view);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		ModelPolyvVideo video = mVideos.get(position);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(video.getVideopic(), holder.imageView, mOptions);
		holder.tv_title.setText(video.getTitle());
		holder.tv_author.setText(video.getAuthor());
		// The job section is hidden on every bind rather than once, so its state never depends on
		// which row the holder showed before.
		holder.ll_job.setVisibility(View.GONE);
		holder.tv_hospital.setText(video.getAuthororg());
		
	}

	@Override
	public int getItemCount() {
		return mVideos.size();
	}
	
	public interface OnItemClickListener{
		public void onItemClick(View v,int pos);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.mListener = listener;
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		ImageView imageView;
		TextView tv_title;
		TextView tv_author;
		TextView tv_hospital;
		LinearLayout ll_job;

		public ViewHolder(View itemView) {
			super(itemView);
			ll_job = (LinearLayout) itemView.findViewById(R.id.ll_video_job);
			imageView = (ImageView) itemView.findViewById(R.id.iv_video);
			tv_title = (TextView) itemView.findViewById(R.id.tv_video_title);
			tv_author = (TextView) itemView.findViewById(R.id.tv_video_author);
			tv_hospital = (TextView) itemView.findViewById(R.id.tv_video_hospital);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if(mListener != null){
				mListener.onItemClick(v, getAdapterPosition());
			}
		}
	}

}
