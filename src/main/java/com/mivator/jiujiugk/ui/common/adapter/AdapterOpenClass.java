/*
 * Shows open classes in an auto-loading RecyclerView, one row per ModelOpenClass in mData. Each
 * row has a cover image loaded through GlideImageLoader and four text fields, and the adapter
 * attaches no click handling to rows.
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
import com.mivator.jiujiugk.bean.ModelOpenClass;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

public class AdapterOpenClass extends BaseAutoLoadMoreAdapter<ModelOpenClass> {

    public AdapterOpenClass(Context context, WrapRecyclerView wrapRecyclerView, ArrayList<ModelOpenClass> data) {
        super(context, wrapRecyclerView, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        ClassViewHolder viewHolder = new ClassViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_class_linner, parent, false));
        return viewHolder;
    }

    /**
     * measure(0, 0) uses a zero-size UNSPECIFIED spec, so the row reports its unconstrained
     * natural height to the base adapter's height hook.
     */
    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        holder.itemView.measure(0,0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, final int position) {
        final ClassViewHolder holder = (ClassViewHolder) baseHolder;
        // A null entry leaves the row's views as they were last bound.
        final ModelOpenClass openClass=mData.get(position);
        if (openClass!=null) {
            // getYiyuan fills the view named tvHospital; the other three text fields map to views
            // of matching names.
            GlideImageLoader.getInstance().displayImage(mContext,openClass.getLitpic(),holder.ivClass);
            holder.tvTitle.setText(openClass.getTitle());
            holder.tvZhuanjia.setText(openClass.getZhuanjia());
            holder.tvZhicheng.setText(openClass.getZhicheng());
            holder.tvHospital.setText(openClass.getYiyuan());
        }
    }


    /**
     * Caches the row's views, looked up once when an item_class_linner layout is inflated, so
     * binding does no view searches.
     */
    public class ClassViewHolder extends BaseViewHolder{
        ImageView ivClass;
        TextView tvHint;
        TextView tvTitle;
        TextView tvZhuanjia;
        TextView tvZhicheng;
        TextView tvHospital;
        public ClassViewHolder(View itemView) {
            super(itemView);
            ivClass= (ImageView) itemView.findViewById(R.id.iv_class);
            tvHint= (TextView) itemView.findViewById(R.id.tv_class_hint);
            tvTitle= (TextView) itemView.findViewById(R.id.tv_class_title);
            tvZhuanjia= (TextView) itemView.findViewById(R.id.tv_class_zhuanjia);
            tvZhicheng= (TextView) itemView.findViewById(R.id.tv_class_zhicheng);
            tvHospital= (TextView) itemView.findViewById(R.id.tv_class_hospital);
        }
    }
}
