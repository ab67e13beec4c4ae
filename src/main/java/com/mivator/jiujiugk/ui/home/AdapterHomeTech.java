/*
 * Binds technology entries into list rows showing a thumbnail, a title, the doctor's name with the
 * hospital in parentheses, and an optional start time. The clock icon and the time text are shown
 * or hidden together, depending on whether a start time is present.
 */
package com.mivator.jiujiugk.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelTechnology;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;

import java.util.ArrayList;

class AdapterHomeTech extends RecyclerViewBaseAdapter<ModelTechnology> {

    public AdapterHomeTech(Context context, ArrayList<ModelTechnology> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        return new TechViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_tech, parent, false));
    }

    @Override
    public void onBaseBindViewHolder(RecyclerViewBaseAdapter.BaseViewHolder baseHolder, int position) {
        TechViewHolder holder = (TechViewHolder) baseHolder;
        ModelTechnology technology = mData.get(position);
        GlideImageLoader.getInstance().displayImage(mContext, technology.getSmall_img(), holder.ivTech);
        holder.tvTitle.setText(technology.getTitle());
        // The name and hospital are joined as "A(B)". A null value is printed as the text "null".
        holder.tvExpertName.setText(technology.getDoctor_name() + "(" + technology.getHospital() + ")");
        // Both time views are toggled in each branch, so a reused row never shows a time left over
        // from an earlier entry.
        if (TextUtils.isEmpty(technology.getStart_time())) {
            holder.ivTime.setVisibility(View.GONE);
            holder.tvTime.setVisibility(View.GONE);
        } else {
            holder.ivTime.setVisibility(View.VISIBLE);
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(technology.getStart_time());
        }
    }

    class TechViewHolder extends RecyclerViewBaseAdapter.BaseViewHolder {

        ImageView ivTech;
        TextView tvTitle;
        TextView tvExpertName;
        TextView tvTime;
        ImageView ivTime;

        public TechViewHolder(View itemView) {
            super(itemView);
            ivTech = itemView.findViewById(R.id.iv_tech);
            tvTitle = itemView.findViewById(R.id.tv_tech_title);
            tvExpertName = itemView.findViewById(R.id.tv_expert_name);
            tvTime = itemView.findViewById(R.id.tv_tech_time);
            ivTime = itemView.findViewById(R.id.iv_time);
        }
    }
}
