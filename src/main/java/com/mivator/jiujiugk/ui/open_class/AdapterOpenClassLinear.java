/*
 * Plain RecyclerView adapter that shows open classes as rows. Each row holds a picture, title,
 * zhuanjia, zhicheng, yiyuan and an optional notice line, and row taps are forwarded to a listener
 * registered from outside. The list is kept by reference, so changes the owner makes to it show up
 * after a notify call. A null list shows zero rows.
 */
package com.mivator.jiujiugk.ui.open_class;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelOpenClass;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

public class AdapterOpenClassLinear extends RecyclerView.Adapter<AdapterOpenClassLinear.ClassViewHolder> {
    private ArrayList<ModelOpenClass> mList;

    private Context mContext;

    public AdapterOpenClassLinear(Context context, ArrayList<ModelOpenClass> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row layout params from the
        // RecyclerView, while RecyclerView adds the view itself.
        return new ClassViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_class_linner, parent, false));
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        ModelOpenClass openClass = mList.get(position);
        if (openClass != null) {
            GlideImageLoader.getInstance().displayImage(mContext, openClass.getLitpic(),
                    holder.ivClass);
            holder.tvTitle.setText(openClass.getTitle());
            holder.tvZhuanjia.setText(openClass.getZhuanjia());
            holder.tvZhicheng.setText(openClass.getZhicheng());
            holder.tvHospital.setText(openClass.getYiyuan());
            // When the notice is null or empty, the notice line is hidden entirely. Otherwise it
            // is made visible again, because a recycled row may have been hidden by an earlier
            // binding.
            if (TextUtils.isEmpty(openClass.getNotice())) {
                holder.tvHint.setVisibility(View.GONE);
            } else {
                holder.tvHint.setVisibility(View.VISIBLE);
                holder.tvHint.setText(openClass.getNotice());
            }

            // A new click listener is set on every bind, replacing the one from the row's earlier
            // use. The position passed to this bind is the one reported, and a tap does nothing
            // until a listener has been registered.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Optional; while it is null, row taps are ignored.
     */
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Looks up the row's child views once, so that each bind can reuse them without searching
     * again.
     */
    public class ClassViewHolder extends RecyclerView.ViewHolder {
        ImageView ivClass;
        TextView tvHint;
        TextView tvTitle;
        TextView tvZhuanjia;
        TextView tvZhicheng;
        TextView tvHospital;

        public ClassViewHolder(View itemView) {
            super(itemView);

            ivClass = (ImageView) itemView.findViewById(R.id.iv_class);
            tvHint = (TextView) itemView.findViewById(R.id.tv_class_hint);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_class_title);
            tvZhuanjia = (TextView) itemView.findViewById(R.id.tv_class_zhuanjia);
            tvZhicheng = (TextView) itemView.findViewById(R.id.tv_class_zhicheng);
            tvHospital = (TextView) itemView.findViewById(R.id.tv_class_hospital);
        }
    }

}
