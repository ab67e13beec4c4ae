/*
 * Builds the list of orders for training courses and meetings (ModelPaymentOrder) in an
 * auto-loading WrapRecyclerView. Each row shows a Glide-loaded image, the title and the type, and
 * shows the time and address lines only when those values are present. The row height given to the
 * base adapter comes from measuring the row on demand.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPaymentOrder;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

/**
 * 研修班和会议订单列表
 */

public class AdapterOrder extends BaseAutoLoadMoreAdapter<ModelPaymentOrder> {

    public AdapterOrder(Context context, WrapRecyclerView recyclerView, ArrayList<ModelPaymentOrder> data) {
        super(context, recyclerView, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_for_pay, viewGroup, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder viewHolder) {
        // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0, which lets the row take its
        // natural height, so the height is valid even before the view has been laid out.
        viewHolder.itemView.measure(0,0);
        return viewHolder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, final int position) {
        OrderViewHolder holder = (OrderViewHolder) baseViewHolder;
        final ModelPaymentOrder item = mData.get(position);
        // When the item is null, nothing is bound and the row keeps its earlier content.
        if (item != null) {
            GlideImageLoader.getInstance().displayImage(mContext, item.getImageurl(), holder.imageView);
            holder.tvTitle.setText(item.getTitle());
            // Type id 1 reads 类型: 研修班; every other id reads 类型: 会议.
            if (item.getType_id() == 1) {
                holder.tvType.setText("类型: " + "研修班");
            } else {
                holder.tvType.setText("类型: " + "会议");
            }

            // An empty or null time hides the line; the else branch must make it visible again,
            // because an earlier item may have hidden it in a recycled row.
            if (TextUtils.isEmpty(item.getTime())) {
                holder.tvTime.setVisibility(View.GONE);
            } else {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTime.setText("时间: " + item.getTime());
            }

            // The same hide-or-show rule as the time line, applied to the address.
            if (TextUtils.isEmpty(item.getAddress())) {
                holder.tvAddress.setVisibility(View.GONE);
            } else {
                holder.tvAddress.setVisibility(View.VISIBLE);
                holder.tvAddress.setText("地址: " + item.getAddress());
            }
        }
    }

    private class OrderViewHolder extends BaseViewHolder {
        ImageView imageView;
        TextView tvTitle;
        TextView tvType;
        TextView tvTime;
        TextView tvAddress;

        public OrderViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.iv_order);
            tvTitle = (TextView) v.findViewById(R.id.tv_order_title);
            tvType = (TextView) v.findViewById(R.id.tv_order_type);
            tvTime = (TextView) v.findViewById(R.id.tv_order_time);
            tvAddress = (TextView) v.findViewById(R.id.tv_order_address);
        }
    }
}
