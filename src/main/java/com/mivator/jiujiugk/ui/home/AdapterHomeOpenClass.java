/*
 * Binds open-class videos into list rows of thumbnail, title, author and view count. The thumbnail
 * height is derived from the screen width each time a holder is created and is then applied to
 * each bound row.
 */
package com.mivator.jiujiugk.ui.home;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelOpenClass;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;

import java.util.ArrayList;

public class AdapterHomeOpenClass extends RecyclerViewBaseAdapter<ModelOpenClass> {

    /**
     * Both values are set in createBaseViewHolder, which always runs before any bind, so bind
     * never sees them unset.
     */
    private int imgWidth;
    private int imgHeight;

    public AdapterHomeOpenClass(Context context, ArrayList<ModelOpenClass> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);
        // Half the screen width minus 20dp, with height = width / 1.3 truncated. For example, a
        // 1080px screen at density 3 gives 540 - 60 = 480 and a height of 369. Only the height is
        // applied to the view.
        imgWidth = screenSize.x / 2 - CompatUtils.dp2px(mContext, 20);
        imgHeight = (int) (imgWidth / 1.3);
        return new VideoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_video, parent, false));
    }

    @Override
    public void onBaseBindViewHolder(BaseViewHolder baseHolder, int position) {
        VideoViewHolder holder = (VideoViewHolder) baseHolder;
        ModelOpenClass video = mData.get(position);
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.height = imgHeight;
        holder.imageView.setLayoutParams(params);
        GlideImageLoader.getInstance().displayImage(mContext, video.getSmall_img(), holder.imageView);

        // The type label in this shared layout is always hidden in this list.
        holder.tvType.setVisibility(View.GONE);
        holder.tvTitle.setText(video.getTitle());
        holder.tvDoctor.setText(video.getAuthor());
        // The click count is shown followed by "人观看", so a count of 12 reads "12人观看".
        holder.tvViewCount.setText(video.getClick() + "人观看");
    }

    class VideoViewHolder extends BaseViewHolder {

        ImageView imageView;
        TextView tvTitle;
        TextView tvType;
        TextView tvDoctor;
        TextView tvViewCount;

        VideoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvType = itemView.findViewById(R.id.tv_type);
            tvDoctor = itemView.findViewById(R.id.tv_doctor);
            tvViewCount = itemView.findViewById(R.id.tv_view_count);
        }
    }

}
