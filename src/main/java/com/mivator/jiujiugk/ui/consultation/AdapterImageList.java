/*
 * Shows thumbnails of the given image URLs in a RecyclerView. Tapping one wraps every URL in a
 * ModelImg and opens ActivityViewImg at the tapped index.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelImg;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.ActivityViewImg;

import java.util.ArrayList;

/**
 * 订单图片的缩略图，点击后在图片查看器中从该张开始浏览
 */
public class AdapterImageList extends RecyclerView.Adapter<AdapterImageList.ImageViewHolder> {
    private Context mContext;
    private ArrayList<String> mImgs;

    public AdapterImageList(Context context, ArrayList<String> imgs) {
        mContext = context;
        mImgs = imgs;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_patient_img_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        GlideImageLoader.getInstance().displayImage(mContext, mImgs.get(position), holder.imageView);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mImgs == null ? 0 : mImgs.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
            // The listener is set once per holder, not per bind; it reads getAdapterPosition at
            // tap time, so it stays right after the holder is recycled.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ModelImg> imgs = new ArrayList<>();
                    for (String url : mImgs) {
                        ModelImg img = new ModelImg();
                        // One URL serves as both the small and the large image.
                        img.setLittle(url);
                        img.setBigger(url);
                        imgs.add(img);
                    }
                    Intent intent = new Intent(mContext, ActivityViewImg.class);
                    intent.putExtra(ActivityViewImg.IMG_URL_LIST, imgs);
                    intent.putExtra(ActivityViewImg.IMG_NUM, getAdapterPosition());
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
