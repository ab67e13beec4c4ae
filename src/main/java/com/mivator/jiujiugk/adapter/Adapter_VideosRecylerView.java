/*
 * Shows a list of ModelVideo records as item_video rows in a RecyclerView, loading each thumbnail
 * from video.getVideost() through the Universal Image Loader singleton and filling four text
 * fields. The adapter keeps the caller's list object itself, so later changes to that list show up
 * only after the caller notifies the adapter. Row clicks go from each ViewHolder to the single
 * OnVideoClickListener set through setOnItemClickListener, together with the row's adapter
 * position.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.model.ModelVideo;

import java.util.ArrayList;

/**
 * 视频列表的RecyclerView适配器
 */
public class Adapter_VideosRecylerView extends RecyclerView.Adapter<Adapter_VideosRecylerView.ViewHolder> {

    private ArrayList<ModelVideo> mList;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    private OnVideoClickListener mListener;

    public Adapter_VideosRecylerView(Context context, ArrayList<ModelVideo> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        // Built once and shared by every row. The same placeholder shows while loading, on failure
        // and for an empty address. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        // Images are cached in memory and on disk, fade in over 500 ms and are downscaled by
        // whole-number factors.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.bg_loading)
                .showImageOnFail(R.mipmap.bg_loading)
                .showImageForEmptyUri(R.mipmap.bg_loading)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent is passed so the row's layout params resolve against the RecyclerView, and
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.item_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every view is set on each bind because holders are recycled, and a skipped field would
        // keep the text of an earlier row.
        ModelVideo video = mList.get(position);
        ImageLoader.getInstance().displayImage(video.getVideost(), holder.iv_video, mOptions);
        holder.tv_title.setText(video.getTitle());
        holder.tv_author.setText(video.getZhuanjia());
        holder.tv_author_job.setText(video.getZhicheng());
        holder.tv_hospital.setText(video.getYiyuan());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnVideoClickListener listener) {
        this.mListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iv_video;
        TextView tv_title;
        TextView tv_author;
        TextView tv_author_job;
        TextView tv_hospital;

        public ViewHolder(View itemView) {
            super(itemView);
            // 获取当前item所含有的控件
            iv_video = (ImageView) itemView.findViewById(R.id.iv_video);
            tv_title = (TextView) itemView.findViewById(R.id.tv_video_title);
            tv_author = (TextView) itemView.findViewById(R.id.tv_video_author);
            tv_author_job = (TextView) itemView.findViewById(R.id.tv_video_author_job);
            tv_hospital = (TextView) itemView.findViewById(R.id.tv_video_hospital);
            // 设置点击事件
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // mListener is read at click time, so a listener set after rows exist still works, and
            // with none set clicks are ignored. getAdapterPosition() can be
            // RecyclerView.NO_POSITION (-1) while a data change is pending, and it is passed on as
            // is.
            if (mListener != null) {
                mListener.onVideoClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * 声明点击事件接口
     */
    public interface OnVideoClickListener {
        void onVideoClick(View view, int postion);
    }
}
