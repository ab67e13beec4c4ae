/*
 * Binds ModelVideo items into RecyclerView cards, each showing a thumbnail, title, an optional
 * type label, the author and the hospital. createBaseViewHolder works out one image size from the
 * screen width and keeps it in fields. onBaseBindViewHolder then applies that size to every card,
 * so all thumbnails share the same height.
 */
package com.mivator.jiujiugk.ui.home;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelVideo;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;

import java.util.ArrayList;

public class AdapterHomeVideo extends RecyclerViewBaseAdapter<ModelVideo> {
    /**
     * Width and height are written in createBaseViewHolder and read in onBaseBindViewHolder. A
     * holder is always created before it is bound, so the bind step never sees these fields still
     * at 0.
     */
    private int imgWidth;
    private int imgHeight;

    public AdapterHomeVideo(Context mContext, ArrayList<ModelVideo> data) {
        super(mContext, data);
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // The width is half the display width minus 15dp. The height keeps a 1.3 : 1 ratio. For
        // example, on a 1080 px display where 15dp is 45 px, the width is 540 - 45 = 495 and the
        // height is (int)(495 / 1.3) = 380.
        imgWidth = point.x/2 - CompatUtils.dp2px(mContext, 15);
        imgHeight = (int) (imgWidth / 1.3);
        return new VideoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_video, parent, false));
    }

    @Override
    public void onBaseBindViewHolder(BaseViewHolder baseHolder, int position) {
        VideoViewHolder holder = (VideoViewHolder) baseHolder;
        ModelVideo modelVideo = mData.get(position);
        //动态更改图片高度
        ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
        layoutParams.height = imgHeight;
        holder.imageView.setLayoutParams(layoutParams);
        GlideImageLoader.getInstance().displayImage(mContext, modelVideo.getSmall_img(), holder.imageView);
        holder.tvTitle.setText(modelVideo.getTitle());
        // Holders are recycled, so the label is made visible again first. Otherwise an earlier
        // item with an empty type_title would leave it GONE for this item.
        holder.tvType.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(modelVideo.getType_title()))
            holder.tvType.setVisibility(View.GONE);
        else
            holder.tvType.setText(modelVideo.getType_title());
        holder.tvDoctor.setText(modelVideo.getAuthor());
        // The watch-count icon is always hidden, and the view-count text field shows the hospital
        // name instead of a count.
        holder.ivWatchCount.setVisibility(View.GONE);
        holder.tvViewCount.setText(modelVideo.getHospital());
    }

    class VideoViewHolder extends BaseViewHolder{
        ImageView imageView;
        ImageView ivWatchCount;
        TextView tvTitle;
        TextView tvType;
        TextView tvDoctor;
        TextView tvViewCount;
        public VideoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            ivWatchCount = (ImageView) itemView.findViewById(R.id.iv_watch_count);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvDoctor = (TextView) itemView.findViewById(R.id.tv_doctor);
            tvViewCount = (TextView) itemView.findViewById(R.id.tv_view_count);
        }
    }
}
