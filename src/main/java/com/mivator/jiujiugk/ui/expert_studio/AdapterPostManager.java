/*
 * Binds a list of discussion posts for management in a swipeable, auto-loading list, with two
 * modes switched by setSelectModel. In normal mode a row can be swiped to reveal delete, pin and
 * essence actions, which report the row position to an OnOptionClickListener. In select mode
 * swiping is off, and each row's checkbox writes the post's selected flag back into mData. Row
 * taps and long presses go to the base class's item listener in both modes.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.widget.AutoLoadMoreSwipeRecyclerAdapter;
import com.mivator.jiujiugk.widget.swipe.SwipeLayout;

import java.util.ArrayList;

class AdapterPostManager extends AutoLoadMoreSwipeRecyclerAdapter<ModelMedicalDiscuss> {

    private boolean isSelectModel = false;
    private OnOptionClickListener mOptionClickListener;

    AdapterPostManager(Context context, WrapRecyclerView recyclerView, ArrayList<ModelMedicalDiscuss> data) {
        super(context, recyclerView, data);
    }


    /**
     * notifyDataChanged rebinds every row, so the checkbox visibility and the swipe state follow
     * the new mode straight away.
     */
    void setSelectModel(boolean isSelectModel) {
        this.isSelectModel = isSelectModel;
        notifyDataChanged();
    }

    boolean isSelectModel() {
        return isSelectModel;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new PostManagerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_post, parent, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        holder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(final BaseViewHolder baseHolder, final int position) {
        PostManagerViewHolder holder = (PostManagerViewHolder) baseHolder;

        final ModelMedicalDiscuss discuss = mData.get(position);
        GlideImageLoader.getInstance().displayCircleImage(mContext, discuss.getUser_img(), holder.ivAvatar);

        holder.tvAuthor.setText(discuss.getUser_name());
        holder.tvTime.setText(discuss.getTime());

        // A flag of 1 shows the badge and offers the cancel label; any other value hides the badge
        // and offers the set label. The pin block below follows the same rule.
        if (discuss.getIs_essence() == 1) {
            holder.ivFine.setVisibility(View.VISIBLE);
            holder.tvEssence.setText("取消加精");
        } else {
            holder.ivFine.setVisibility(View.GONE);
            holder.tvEssence.setText("加精");
        }

        if (discuss.getIs_up() == 1) {
            holder.ivTop.setVisibility(View.VISIBLE);
            holder.tvTop.setText("取消置顶");
        } else {
            holder.ivTop.setVisibility(View.GONE);
            holder.tvTop.setText("置顶");
        }

        holder.tvTitle.setText(discuss.getTitle());
        holder.tvContent.setText(discuss.getContent());
        holder.tvRead.setText(discuss.getReading() + "");
        holder.tvReply.setText(discuss.getDiscuss_count() + "");

        Log.d("test", "onBindBaseViewHolder: " + isSelectModel);

        // The old checked listener is removed before setChecked, so restoring a recycled row's
        // state does not fire the previous row's listener and overwrite the selected flag of a
        // different post.
        if (isSelectModel) {
            holder.cbPost.setOnCheckedChangeListener(null);
            holder.cbPost.setChecked(discuss.isSelected());
            holder.cbPost.setVisibility(View.VISIBLE);
            holder.swipeLayout.setSwipeEnabled(false);
        } else {
            // Normal mode hides the checkbox, re-enables swiping in PullOut style and attaches the
            // action listeners; select mode does not attach them.
            holder.cbPost.setVisibility(View.GONE);
            holder.cbPost.setChecked(false);
            holder.swipeLayout.setSwipeEnabled(true);
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            setListener(holder, position);
        }

        // Attached after the checkbox state is set, in both modes. Each callback checks the
        // position against the list size, so a position that is stale after the list shrinks is
        // ignored instead of throwing.
        holder.cbPost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (position < mData.size()) {
                        mData.get(position).setSelected(true);
                    }
                } else {
                    if (position < mData.size()) {
                        mData.get(position).setSelected(false);
                    }
                }
            }
        });

        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });

        holder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(v, position);
                }
                // Returning false leaves the long press unconsumed, so the framework may still
                // deliver a click to the row when the finger is released.
                return false;
            }
        });
    }

    /**
     * Each swipe action passes only the bound position; the listener decides what delete, pin or
     * essence means, and the labels showing the current state were set during binding.
     */
    private void setListener(PostManagerViewHolder holder, final int position) {
        holder.llDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOptionClickListener != null) {
                    mOptionClickListener.onDeleteClick(position);
                }
            }
        });

        holder.llTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOptionClickListener != null) {
                    mOptionClickListener.onTopClick(position);
                }
            }
        });

        holder.llEssence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOptionClickListener != null) {
                    mOptionClickListener.onEssenceClick(position);
                }
            }
        });
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe base adapter which view id inside the row is the SwipeLayout; every
        // position uses the same id.
        return R.id.swipe;
    }

    private class PostManagerViewHolder extends BaseViewHolder {

        LinearLayout llItem;
        SwipeLayout swipeLayout;

        ImageView ivAvatar, ivFine, ivTop;
        TextView tvAuthor, tvTime, tvTitle, tvContent, tvRead, tvReply;
        CheckBox cbPost;

        TextView tvTop, tvEssence;
        LinearLayout llDel, llTop, llEssence;

        /**
         * Every view is looked up once per holder from itemView, which is the same view as v after
         * super(v).
         */
        public PostManagerViewHolder(View v) {
            super(v);

            llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            ivFine = (ImageView) itemView.findViewById(R.id.iv_fine);
            ivTop = (ImageView) itemView.findViewById(R.id.iv_top);

            tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvRead = (TextView) itemView.findViewById(R.id.tv_read);
            tvReply = (TextView) itemView.findViewById(R.id.tv_reply);

            cbPost = (CheckBox) itemView.findViewById(R.id.cb_post);

            tvTop = (TextView) itemView.findViewById(R.id.tv_top);
            tvEssence = (TextView) itemView.findViewById(R.id.tv_essence);

            llDel = (LinearLayout) itemView.findViewById(R.id.ll_del);
            llTop = (LinearLayout) itemView.findViewById(R.id.ll_top);
            llEssence = (LinearLayout) itemView.findViewById(R.id.ll_essence);
        }
    }

    void setOnOptionClickListener(OnOptionClickListener listener) {
        mOptionClickListener = listener;
    }

    /**
     * Implemented by the screen that owns the list; each callback receives the adapter position of
     * the row whose swipe action was tapped.
     */
    interface OnOptionClickListener {

        void onDeleteClick(int position);

        void onTopClick(int position);

        void onEssenceClick(int position);
    }
}
