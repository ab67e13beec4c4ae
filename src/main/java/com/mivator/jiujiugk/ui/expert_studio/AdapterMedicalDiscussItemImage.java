package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.ActivityPhotosSimple;

import java.util.ArrayList;

/**
 * The images of a post in a list row, in a grid of spanCount columns: each cell takes its share
 * of the screen width less the row's 30dp of margins and is square, except a single image (one
 * column), which is half as high as it is wide. Tapping an image opens the viewer over all of them
 * at that image.
 */
public class AdapterMedicalDiscussItemImage extends RecyclerView.Adapter<AdapterMedicalDiscussItemImage.ImageViewHolder> {
    private Context mContext;
    private ArrayList<String> mImgs;
    private int mImgWidth;
    private int mImgHeight;

    public AdapterMedicalDiscussItemImage(Context context, ArrayList<String> imgs, int spanCount) {
        mContext = context;
        mImgs = imgs;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        int span = spanCount < 1 ? 1 : spanCount;
        mImgWidth = (p.x - CompatUtils.dp2px(context, 30)) / span;
        mImgHeight = span == 1 ? mImgWidth / 2 : mImgWidth;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_medical_discuss_img, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.width = mImgWidth;
        params.height = mImgHeight;
        holder.imageView.setLayoutParams(params);
        GlideImageLoader.getInstance().displayImage(mContext, mImgs.get(position), holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < mImgs.size(); i++) {
                    builder.append(mImgs.get(i));
                    if (i < mImgs.size() - 1) {
                        builder.append(",");
                    }
                }
                ActivityPhotosSimple.startActivityPhotoSimple(mContext, builder.toString(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImgs == null ? 0 : mImgs.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }
}
