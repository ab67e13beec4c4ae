/*
 * Fills a load-more list of experts. Each row shows a circular avatar, the name, department, job
 * title and hospital. onCreateBaseViewHolder inflates the row, ExpertViewHolder finds its views
 * once, and onBindBaseViewHolder copies the ModelExpert at that position into them. getItemHeight
 * reports the row's measured height to the base class.
 */
package com.mivator.jiujiugk.ui.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelExpert;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

public class AdapterExpert extends BaseAutoLoadMoreAdapter<ModelExpert> {
	public AdapterExpert(Context context, WrapRecyclerView recyclerView, ArrayList<ModelExpert> data) {
		super(context, recyclerView, data);
	}

	@Override
	public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int type) {
		return new ExpertViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_expert, parent, false));
	}

	@Override
	public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
		ExpertViewHolder expertViewholder = (ExpertViewHolder) holder;
		ModelExpert data = mData.get(position);
		// The avatar is loaded as a circle through the shared GlideImageLoader instance. All four
		// texts are overwritten on every bind, so a recycled row never keeps a previous expert's
		// values.
		GlideImageLoader.getInstance().displayCircleImage(mContext, data.getAvatar(), expertViewholder.iv_avatar);
		expertViewholder.tv_name.setText(data.getRealname());
		expertViewholder.tv_department.setText(data.getHospital_department());
		expertViewholder.tv_zhicheng.setText(data.getJob());
		expertViewholder.tv_hospital.setText(data.getHospital());
	}

	@Override
	public int getItemHeight(RecyclerView.ViewHolder holder) {
		// MeasureSpec 0 is UNSPECIFIED for width and height, so the row reports its natural height
		// rather than one limited by the parent.
		holder.itemView.measure(0, 0);
		return holder.itemView.getMeasuredHeight();
	}

	private class ExpertViewHolder extends BaseViewHolder {
		ImageView iv_avatar;
		TextView tv_name, tv_department,tv_zhicheng,tv_hospital;

		public ExpertViewHolder(View convertView) {
			super(convertView);
			iv_avatar=(ImageView)convertView.findViewById(R.id.iv_avatar);
			tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			tv_department=(TextView)convertView.findViewById(R.id.tv_department);
			tv_zhicheng=(TextView)convertView.findViewById(R.id.tv_zhicheng);
			tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
		}
	}
}
