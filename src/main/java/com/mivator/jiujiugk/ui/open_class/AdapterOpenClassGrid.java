/*
 * Grid adapter that builds on the auto-load-more base adapter to show open-class cards. It sizes
 * each card image from the screen width when a holder is created, then fills in the image, title,
 * expert and watch count when the holder is bound. The image height is kept in a field shared by
 * creation and binding, so binding relies on a holder having been created first, which
 * RecyclerView always does before it binds one.
 */
package com.mivator.jiujiugk.ui.open_class;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelOpenClass;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

public class AdapterOpenClassGrid extends BaseAutoLoadMoreAdapter<ModelOpenClass> {

    //图片宽度
    private int imgWidth;

    //图片高度
    private int imgHeight;

    public AdapterOpenClassGrid(Context mContext, WrapRecyclerView recyclerView, ArrayList<ModelOpenClass> mData) {
        super(mContext, recyclerView, mData);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);

        // The width is half the screen width minus twice a 3dp margin, and the height is half of
        // that. For example, if 3dp converts to 9px, a 1080px-wide screen gives 540 - 18 = 522px
        // wide and 261px high. The sizes are recomputed on every holder creation.
        imgWidth = p.x / 2 - CompatUtils.dp2px(mContext, 3) * 2;
        imgHeight = imgWidth / 2;

        return new ClassViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_class_grid,
                parent, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED with no size limit, so the
        // returned value is the row's natural height as its content lays it out.
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        ClassViewHolder holder = (ClassViewHolder) baseHolder;
        // Only the height is overridden; the width keeps whatever the item layout defines.
        ViewGroup.LayoutParams params = holder.ivClass.getLayoutParams();
        params.height = imgHeight;
        holder.ivClass.setLayoutParams(params);

        ModelOpenClass openClass = mData.get(position);
        // A null entry skips all filling, so the views keep the content from their previous
        // binding.
        if (openClass != null) {
            GlideImageLoader.getInstance().displayImage(mContext, openClass.getLitpic(),
                    holder.ivClass);
            holder.tvTitle.setText(openClass.getTitle());
            holder.tvZhuanjia.setText(openClass.getZhuanjia());
            // The click count is joined with a fixed suffix to form the watch-count label.
            holder.tvWatchNumber.setText(openClass.getClick() + "观看");
        }
    }


    private class ClassViewHolder extends BaseViewHolder {
        ImageView ivClass;
        TextView tvTitle;
        TextView tvZhuanjia;
        TextView tvWatchNumber;

        public ClassViewHolder(View v) {
            super(v);
            ivClass = (ImageView) v.findViewById(R.id.iv_class);
            tvTitle = (TextView) v.findViewById(R.id.tv_class_title);
            tvZhuanjia = (TextView) v.findViewById(R.id.tv_class_zhuanjia);
            tvWatchNumber = (TextView) v.findViewById(R.id.tv_class_watch_number);
        }
    }
}
