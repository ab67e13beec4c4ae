/*
 * Fills a load-more video list with ModelVideo items, using the same item_video row as
 * AdapterOtherVideo. The base adapter calls onCreateBaseViewHolder to inflate a row and wrap it in
 * a VideoViewHolder. It then calls onBindBaseViewHolder, which copies an item's small cover image,
 * name, author, job and hospital into the cached views. Unlike AdapterOtherVideo, every text field
 * is filled, including the author-job line.
 */
package com.mivator.jiujiugk.ui.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelVideo;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

public class AdapterVideo extends BaseAutoLoadMoreAdapter<ModelVideo> {

    public AdapterVideo(Context context, WrapRecyclerView recyclerView, ArrayList<ModelVideo> videos) {
        super(context,recyclerView,videos);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // Zero specs mean UNSPECIFIED mode, giving the row's natural height with no parent
        // constraint.
        holder.itemView.measure(0,0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int positon) {
        VideoViewHolder videoHolder = (VideoViewHolder)holder;
        // There is no null check, so every entry must be non-null; a null one throws at the first
        // getter below.
        ModelVideo video= mData.get(positon);
        // The image is fetched through the Glide wrapper, keyed to the adapter's context.
        GlideImageLoader.getInstance().displayImage(mContext,video.getSmall_img(),videoHolder.iv_video);
        videoHolder.tv_title.setText(video.getName());
        videoHolder.tv_author.setText(video.getAuthor());
        videoHolder.tv_author_job.setText(video.getJob());
        videoHolder.tv_hospital.setText(video.getHospital());
    }




    /**
     * Caches the image view and four text views once per holder, for reuse across binds.
     */
    private class VideoViewHolder extends BaseViewHolder{
        ImageView iv_video;
        TextView tv_title;
        TextView tv_author;
        TextView tv_author_job;
        TextView tv_hospital;

        public VideoViewHolder(View convertView) {
            super(convertView);
            iv_video = (ImageView)convertView.findViewById(R.id.iv_video);
            tv_title = (TextView)convertView.findViewById(R.id.tv_video_part_title);
            tv_author  = (TextView)convertView.findViewById(R.id.tv_video_author);
            tv_author_job =(TextView)convertView.findViewById(R.id.tv_video_author_job);
            tv_hospital = (TextView)convertView.findViewById(R.id.tv_video_hospital);
        }
    }

}
