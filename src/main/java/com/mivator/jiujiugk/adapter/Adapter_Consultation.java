package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.model.ModelTask;
import com.mivator.jiujiugk.view.common.RoundImageView;

import java.util.ArrayList;

/**
 * List adapter for task rows. Each row shows one ModelTask: patient avatar, name, intro, creation
 * time, a type label and an unread-message badge.
 */
public class Adapter_Consultation extends AdapterMyBase {

	private ArrayList<ModelTask> mList;
	private DisplayImageOptions mOptions;

	public Adapter_Consultation(Context context, ArrayList<ModelTask> mList) {
		super(context);
		this.mList = mList;
		// Options shared by every row. The same placeholder shows while loading, on failure and
		// for an empty URI. RGB_565 takes 2 bytes per pixel instead of 4. Images are cached in
		// memory and on disk, and fade in over 500 ms.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.bg_loading)
				.showImageOnFail(R.mipmap.bg_loading)
				.showImageForEmptyUri(R.mipmap.bg_loading)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true) // 默认值: false
				.cacheOnDisk(true) // 默认值: false
				.displayer(new FadeInBitmapDisplayer(500))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 默认等比缩小
				.build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Views are inflated and looked up only for a new row. A recycled row brings its
		// ViewHolder back through the tag.
		if (convertView == null) {
			convertView = mInfalter.inflate(R.layout.item_task_new, null);
			vh = new ViewHolder(); 
			vh.iv_avatar = (RoundImageView) convertView.findViewById(R.id.rv_task_avatar);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_task_name);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_task_time);
			vh.tv_msg = (TextView) convertView.findViewById(R.id.tv_task_msg);
			vh.tv_num = (TextView) convertView.findViewById(R.id.tv_task_num);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_task_type);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		ModelTask model = mList.get(position);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(model.getPatient_avatar(), vh.iv_avatar, mOptions);
		vh.tv_name.setText(model.getPatient_name());
		vh.tv_msg.setText(model.getIntro());
		vh.tv_time.setText(model.getCreated_at());
		// Only 1 is labelled 会诊; every other value shows 咨询.
		if(model.getIs_consultation() == 1){
			vh.tv_type.setText("(会诊)");
		}else{
			vh.tv_type.setText("(咨询)");
		}
		
		// Both branches set visibility, because a recycled row may still show another task's
		// badge. INVISIBLE keeps the badge's space, so the row layout does not shift.
		if(model.getNew_message_count() == 0){
			vh.tv_num.setVisibility(View.INVISIBLE);
		}else{
			vh.tv_num.setVisibility(View.VISIBLE);
			// Appending "" turns the count into text. A bare int would be read as a string
			// resource id.
			vh.tv_num.setText(model.getNew_message_count() + "");
		}
		
		return convertView;
	}

	private class ViewHolder {
		RoundImageView iv_avatar; 
		TextView tv_name;
		TextView tv_msg;
		TextView tv_time;
		TextView tv_type;
		TextView tv_num;
	}

}
