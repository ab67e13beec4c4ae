/*
 * Binds goods entries, each with a picture, name and price in points, into the auto-loading list
 * supplied by BaseAutoLoadMoreAdapter, filling in its create, bind and item-height hooks. The data
 * list belongs to the base class, and rows come from the view_integral_mall_item layout.
 */
package com.mivator.jiujiugk.ui.integral_mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelGoods;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

/**
 * 积分商城适配器
 */
public class AdapterIntegralMall extends BaseAutoLoadMoreAdapter<ModelGoods> {


    public AdapterIntegralMall(Context context, WrapRecyclerView recyclerView, ArrayList<ModelGoods> mData) {
        super(context, recyclerView, mData);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new GoodsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_integral_mall_item, parent, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the height returned is the
        // row's natural height from its layout rather than one limited by the parent.
        holder.itemView.measure(0, 0);
        int measuredHeight = holder.itemView.getMeasuredHeight();
        return measuredHeight;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        GoodsViewHolder holder = (GoodsViewHolder) baseHolder;
        ModelGoods goods = mData.get(position);
        // The view's tag is compared with this item's picture address, so a recycled view that
        // already shows the same picture is not loaded again.
        if (!goods.getPic().equals(holder.iv_img.getTag())) {
            GlideImageLoader.getInstance().displayImage(mContext, goods.getPic(), holder.iv_img);
        }
        holder.tv_title.setText(goods.getGoods_name());
        // The price is shown with the points suffix 积分 appended, e.g. 200 becomes 200积分.
        holder.tv_price.setText(goods.getPrice() + "积分");

    }

    /**
     * 商品ViewHolder
     */
    private class GoodsViewHolder extends BaseAutoLoadMoreAdapter.BaseViewHolder {
        ImageView iv_img;
        TextView tv_title;
        TextView tv_price;

        public GoodsViewHolder(View v) {
            super(v);
            iv_img = itemView.findViewById(R.id.iv_goods);
            tv_title = itemView.findViewById(R.id.tv_good_title);
            tv_price = itemView.findViewById(R.id.tv_good_price);
        }
    }
}
