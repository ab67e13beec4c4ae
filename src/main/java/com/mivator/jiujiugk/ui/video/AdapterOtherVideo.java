/*
 * Fills a load-more video list with ModelPolyvVideo items, using the shared item_video row. The
 * base adapter drives the calls. onCreateBaseViewHolder inflates a row and wraps it in an
 * OtherViewHolder, which caches the row's views. onBindBaseViewHolder then copies an item's cover,
 * title, author and organisation into those views and hides the author-job line.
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
import com.mivator.jiujiugk.bean.ModelPolyvVideo;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

public class AdapterOtherVideo extends BaseAutoLoadMoreAdapter<ModelPolyvVideo>{

    public AdapterOtherVideo(Context context, WrapRecyclerView recyclerView, ArrayList<ModelPolyvVideo>  videos) {
        super(context,recyclerView,videos);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new OtherViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // Both specs are 0, which is UNSPECIFIED mode, so the row is measured at its natural,
        // unconstrained height for whatever content is currently bound.
        holder.itemView.measure(0,0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int positon) {
        OtherViewHolder videoHolder = (OtherViewHolder)holder;
        ModelPolyvVideo modelPolyvVideo = mData.get(positon);
        // A null entry is skipped, so a reused holder keeps whatever its previous bind showed.
        if (modelPolyvVideo!=null){
            GlideImageLoader.getInstance().displayImage(mContext,modelPolyvVideo.getVideopic(),videoHolder.imageView);
            videoHolder.tv_title.setText(modelPolyvVideo.getTitle());
            videoHolder.tv_author.setText(modelPolyvVideo.getAuthor());
            videoHolder.tv_hospital.setText(modelPolyvVideo.getAuthororg());
            // The job line is set to GONE on every bind, and nothing here makes it visible again,
            // so the row takes up no space for it.
            videoHolder.tv_job.setVisibility(View.GONE);
        }
    }


    /**
     * Looks up the row's five views once, so binding does not repeat the findViewById calls.
     */
    private class OtherViewHolder extends BaseViewHolder{
        ImageView imageView;
        TextView tv_title,tv_author, tv_hospital,tv_job;
        public OtherViewHolder(View view) {
            super(view);
            imageView = (ImageView)view.findViewById(R.id.iv_video);
            tv_title = (TextView)view.findViewById(R.id.tv_video_part_title);
            tv_author =(TextView)view.findViewById(R.id.tv_video_author);
            tv_hospital = (TextView)view.findViewById(R.id.tv_video_hospital);
            tv_job = (TextView)view.findViewById(R.id.tv_video_author_job);
        }
    }

}
