/*
 * Shows expert cards in a RecyclerView. Each item_home_studio row gets an avatar loaded
 * asynchronously through Universal Image Loader, plus name, job title, department and hospital
 * text. Display options are built once in the constructor and shared by every bind, so every row
 * gets the same placeholder and caching behaviour. The holder is its own click handler and passes
 * row taps to the listener registered with setOnItemClickListener.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.model.ModelExpert;

import java.util.ArrayList;

public class Adapter_HomeStudio extends RecyclerView.Adapter<Adapter_HomeStudio.ViewHolder> {

	/**
	 * Held by reference, not copied; it must be non-null because getItemCount reads its size
	 * directly.
	 */
	private ArrayList<ModelExpert> experts;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private OnItemClickListener mListener;

	public Adapter_HomeStudio(Context context,ArrayList<ModelExpert> experts) {
		super();
		this.experts = experts;
		mInflater = LayoutInflater.from(context);
		// One placeholder covers loading, an empty URI and failure. RGB_565 uses 2 bytes per pixel
		// instead of 4 and has no alpha. Results are cached in memory and on disk, so rebinding a
		// row after scrolling back can usually skip the network.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.bg_loading) // resource or drawable
				.showImageForEmptyUri(R.mipmap.bg_loading) // resource or drawable
				.showImageOnFail(R.mipmap.bg_loading) // resource or drawable
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true) // 默认值: false
				.cacheOnDisk(true) // 默认值: false
				.displayer(new FadeInBitmapDisplayer(500))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 默认等比缩小
				.build(); // 创建配置过得DisplayImageOption对象
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_home_studio, parent, false);
		ViewHolder vh = new ViewHolder(view);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
			ModelExpert model = experts.get(position);
			// getInstance returns the shared loader, which must be initialised with a
			// configuration before the first bind; otherwise displayImage throws.
			ImageLoader loader = ImageLoader.getInstance();
			// Loading into a recycled ImageView replaces any earlier request still aimed at it, so
			// fast scrolling does not leave another expert's avatar in place.
			loader.displayImage(model.getAvatar(), holder.iv_studio, options);
			holder.tv_name.setText(model.getRealname());
			holder.tv_job.setText(model.getJob_title());
			holder.tv_lab.setText(model.getHospitalDepartment());
			holder.tv_hospital.setText(model.getHospital());
	}

	@Override
	public int getItemCount() {
			return experts.size();
	}
	
	public interface OnItemClickListener{
		public void onItemClick(View v,int pos);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.mListener = listener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		ImageView iv_studio;
		TextView tv_name;
		TextView tv_hospital;
		TextView tv_job;
		TextView tv_lab;

		public ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			iv_studio = (ImageView) itemView
					.findViewById(R.id.iv_home_studio_image);
			tv_name = (TextView) itemView.findViewById(R.id.tv_home_studio_name);
			tv_hospital = (TextView) itemView
					.findViewById(R.id.tv_home_studio_hospital_name);
			tv_lab = (TextView) itemView.findViewById(R.id.tv_home_studio_lab);
			tv_job = (TextView) itemView.findViewById(R.id.tv_home_studio_job);
		}

		@Override
		public void onClick(View v) {
			if(mListener != null){
				mListener.onItemClick(v, getAdapterPosition());
			}
		}

	}

}
