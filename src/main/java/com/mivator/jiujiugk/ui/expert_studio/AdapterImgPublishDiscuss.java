/*
 * Drives a list of picked images for a post, followed by one extra tile for adding more. It holds
 * either a list of ModelPostImg or a list of path strings, depending on the constructor, and reads
 * whichever is non-null. Taps on an image, on its delete mark or on the add tile are forwarded to
 * one OnImgClickListener, with the row position as argument. The holder also reacts to drag
 * selection by switching its background.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPostImg;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.MyItemTouchHelpCallback;

import java.util.ArrayList;

public class AdapterImgPublishDiscuss extends RecyclerView.Adapter<AdapterImgPublishDiscuss.ImgViewHolder> {
    private Context mContext;
    private ArrayList<ModelPostImg> mImgs;
    /**
     * Each constructor sets only one of mImgs and mStrImgs; the other stays null.
     */
    private ArrayList<String> mStrImgs;
    private OnImgClickListener mListener;

    /**
     * The type argument is not stored; it only makes this signature differ from the string-list
     * constructor.
     */
    public AdapterImgPublishDiscuss(Context mContext, ArrayList<ModelPostImg> mImgs, int type) {
        this.mContext = mContext;
        this.mImgs = mImgs;
    }

    public AdapterImgPublishDiscuss(Context mContext, ArrayList<String> mImgs) {
        this.mContext = mContext;
        this.mStrImgs = mImgs;
    }

    @Override
    public ImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImgViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_img_publish_discuss, parent, false));
    }

    @Override
    public void onBindViewHolder(ImgViewHolder holder, final int position) {
        // mImgs is checked first; when it is null the string list is used, and if both are null
        // there are no rows.
        if (mImgs != null) {
            // Positions past the end of the list are the add tile. Example: with three images
            // getItemCount is 4, so positions 0 to 2 show images and position 3 shows the add
            // icon.
            if (position < mImgs.size()) {
                String imgPath = mImgs.get(position).getSmall_img();
                setImgLoader(imgPath, holder, position);
            } else {//最后加一个添加图片按钮
                GlideImageLoader.getInstance().displayImageWithoutPlaceHolder(mContext, R.mipmap.ic_add_img, holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onAddImgClick();
                        }
                    }
                });
                // The add tile has no delete mark; hiding it also clears the VISIBLE state a
                // recycled image row may have left.
                holder.ivDelete.setVisibility(View.GONE);
            }
        } else if (mStrImgs != null) {
            if (position < mStrImgs.size()) {
                String imgPath = mStrImgs.get(position);
                setImgLoader(imgPath, holder, position);
            } else {//最后加一个添加图片按钮
                GlideImageLoader.getInstance().displayImageWithoutPlaceHolder(mContext, R.mipmap.ic_add_img, holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onAddImgClick();
                        }
                    }
                });
                holder.ivDelete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the image and wires both click handlers with the position captured at bind time; the
     * delete mark is made visible again for holders reused from the add tile.
     */
    private void setImgLoader(String imgPath, ImgViewHolder holder, final int position) {
        GlideImageLoader.getInstance().displayImageWithoutPlaceHolder(mContext, imgPath, holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, so clicks before setOnImgClickListener is called are
                // ignored.
                if (mListener != null) {
                    mListener.onImgClick(position);
                }
            }
        });
        holder.ivDelete.setVisibility(View.VISIBLE);
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra row is the add tile, so an empty list still shows one row.
        if (mImgs != null) {
            return mImgs.size() + 1;//+1：末尾一个添加图标
        } else if (mStrImgs != null) {
            return mStrImgs.size() + 1;
        } else return 0;
    }

    /**
     * Implements the drag callbacks from MyItemTouchHelpCallback so a picked-up image is
     * highlighted and its normal frame comes back when it is released.
     */
    class ImgViewHolder extends RecyclerView.ViewHolder implements MyItemTouchHelpCallback.ItemTouchHelperViewHolder {
        ImageView imageView;
        ImageView ivDelete;

        ImgViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageview);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_x);
        }

        @Override
        public void onItemSelected() {
            imageView.setBackgroundResource(R.drawable.bg_selected_img);
        }

        @Override
        public void onItemClear() {
            imageView.setBackgroundResource(R.drawable.bg_hollow_rectangle);
        }
    }

    /**
     * Can be set after the adapter is attached, since every click handler reads mListener when the
     * click happens rather than at bind time.
     */
    public void setOnImgClickListener(OnImgClickListener listener) {
        this.mListener = listener;
    }

    /**
     * onImgClick and onDeleteClick receive the adapter position, which equals the index in the
     * backing list; onAddImgClick has no argument.
     */
    public interface OnImgClickListener {
        void onImgClick(int position);

        void onAddImgClick();

        void onDeleteClick(int position);
    }
}
