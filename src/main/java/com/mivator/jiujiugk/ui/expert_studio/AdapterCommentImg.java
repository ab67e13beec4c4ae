/*
 * Shows a comment's images as square thumbnails, four per row across the screen width minus the
 * given margins. Tapping any thumbnail opens ActivityPhotosSimple with every large-image URL
 * joined by commas and the tapped index.
 */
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
import com.mivator.jiujiugk.bean.ModelPostImg;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.ActivityPhotosSimple;

import java.util.ArrayList;

/**
 * 描述：评论的图片适配器
 */
public class AdapterCommentImg extends RecyclerView.Adapter<AdapterCommentImg.ImageViewHolder> {
    private Context mContext;
    private ArrayList<ModelPostImg> mList;
    private int mImgWidth;

    public AdapterCommentImg(Context context, ArrayList<ModelPostImg> list, int leftMargin, int rightMargin) {
        mContext = context;
        mList = list;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        //每行四张图片，按屏幕宽度减去左右边距计算图片宽度
        mImgWidth = (point.x - CompatUtils.dp2px(context, leftMargin) - CompatUtils.dp2px(context, rightMargin)) / 4;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_img_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Setting the width and the height to the same value makes each cell a square, whatever
        // size the item layout declares.
        params.height = params.width = mImgWidth;
        holder.itemView.setLayoutParams(params);
        //显示缩略图
        GlideImageLoader.getInstance().displayImageWithoutPlaceHolder(mContext, mList.get(position).getSmall_img(), holder.imageView);
        //点击图片显示大图
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop joins the URLs without a trailing comma. For three images the result is
                // "a,b,c", and position tells the viewer which one to show first.
                StringBuilder pathList = new StringBuilder();
                for (int i = 0; i < mList.size(); i++) {
                    ModelPostImg model = mList.get(i);
                    if (i < mList.size() - 1) {
                        pathList.append(model.getBig_img()).append(",");
                    } else {
                        pathList.append(model.getBig_img());
                    }
                }
                ActivityPhotosSimple.startActivityPhotoSimple(mContext, pathList.toString(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items rather than failing.
        return mList == null ? 0 : mList.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        View llImg;
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            llImg = itemView.findViewById(R.id.ll_img);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }
}
