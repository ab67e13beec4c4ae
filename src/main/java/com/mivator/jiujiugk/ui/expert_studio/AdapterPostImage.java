/*
 * Shows a post's images as square thumbnails sized so that three fit across the screen, and opens
 * a photo viewer on tap. The cell size is computed once in the constructor from the display width.
 * Each bind loads the small image and forces the ImageView to that square. A tap hands the viewer
 * every big image URL, joined by commas, together with the tapped index.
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

public class AdapterPostImage extends RecyclerView.Adapter<AdapterPostImage.ImageViewHolder> {

    private Context mContext;
    private ArrayList<ModelPostImg> mList;
    private int imgWidth;

    public AdapterPostImage(Context context, ArrayList<ModelPostImg> list) {
        this.mContext = context;
        this.mList = list;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        // Cell width is the display width minus 20dp, divided by three; for example, a 1080 px
        // screen at density 3 gives (1080 − 60) / 3 = 340 px.
        imgWidth = (p.x - CompatUtils.dp2px(context, 20)) / 3;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_post_img_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        GlideImageLoader.getInstance().displayImageWithoutPlaceHolder (mContext, mList.get(position).getSmall_img(), holder.imageView);
        ViewGroup.LayoutParams p = holder.imageView.getLayoutParams();
        // Setting both width and height to imgWidth makes each thumbnail square, whatever size the
        // item layout declares.
        p.width = imgWidth;
        p.height = imgWidth;
        holder.imageView.setLayoutParams(p);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the big image URLs with a comma between entries and none after the last,
                // so entries a, b and c give "a,b,c"; the viewer receives the whole list, so it
                // can page from the tapped index.
                StringBuilder builder = new StringBuilder();
                ModelPostImg postImg;
                for (int i = 0; i < mList.size(); i++) {
                    postImg = mList.get(i);
                    if (i < mList.size() - 1) {
                        builder.append(postImg.getBig_img()).append(",");
                    } else {
                        builder.append(postImg.getBig_img());
                    }
                }
                ActivityPhotosSimple.startActivityPhotoSimple(mContext, builder.toString(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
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
