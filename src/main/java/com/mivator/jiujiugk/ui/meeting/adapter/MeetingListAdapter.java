/*
 * Binds meeting records into cards on top of BaseMaskAutoLoadMoreAdapter. Each bind fills the text
 * rows and hides any row whose value is empty. It also gives the image a height computed once in
 * the constructor and forwards item, collect and share taps to the one listener set through
 * setOnItemClickListener. For any adapter type but 3, long-pressing a card opens a mask with
 * collect and share buttons. Type 3 has no mask and instead shows a state row for meetings not yet
 * approved.
 */
package com.mivator.jiujiugk.ui.meeting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMeeting;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.widget.BaseMaskAutoLoadMoreAdapter;

import java.util.ArrayList;

public class MeetingListAdapter extends BaseMaskAutoLoadMoreAdapter<ModelMeeting> {
    private OnMeetingItemClickListener mItemClickListener;

    private int mImgHeight;
    private int mAdapterType;

    /**
     * type picks the behaviour: 3 turns on the approval-state row and turns off the long-press
     * mask, and any other value does the reverse. The image height is computed once here and
     * reused for every card.
     */
    public MeetingListAdapter(Context mContext, WrapRecyclerView recyclerView, ArrayList<ModelMeeting> mData, int type) {
        super(mContext, recyclerView, mData);
        mAdapterType = type;
        mImgHeight = CommonMethod.getCompatImgHeight(mContext, 2f);
    }

    @Override
    public BaseAutoLoadMoreAdapter.BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MeetingListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_meeting, parent, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // Measures with spec 0, which is UNSPECIFIED with size 0, so the result is the height the
        // card asks for, not limited by the parent.
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseAutoLoadMoreAdapter.BaseViewHolder holder, final int position) {
        // When meeting is null the content block is skipped, but the click handlers and the mask
        // reset below are still applied.
        final MeetingListViewHolder viewHolder = ((MeetingListViewHolder) holder);
        bind(viewHolder.llMask);
        ModelMeeting meeting = mData.get(position);
        if (meeting != null) {
            GlideImageLoader.getInstance().displayImage(mContext, meeting.getImg(), viewHolder.ivMeeting);
            viewHolder.tvTitle.setText(meeting.getName());
            // Each optional field follows the same rule: it is shown with its text when non-empty
            // and set GONE otherwise, so an empty value leaves no blank row. For the chairman the
            // whole row is hidden, not just the text.
            if (!TextUtils.isEmpty(meeting.getDahuizhuxi())) {
                viewHolder.llChairMen.setVisibility(View.VISIBLE);
                viewHolder.tvChairmen.setText(meeting.getDahuizhuxi());
            } else {
                viewHolder.llChairMen.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(meeting.getAddress())) {
                viewHolder.tvAddress.setVisibility(View.VISIBLE);
                viewHolder.tvAddress.setText(meeting.getAddress());
            } else {
                viewHolder.tvAddress.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(meeting.getRemarks())) {
                viewHolder.tvHint.setVisibility(View.VISIBLE);
                viewHolder.tvHint.setText(meeting.getRemarks());
            } else {
                viewHolder.tvHint.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(meeting.getStart_time())) {
                viewHolder.tvTime.setVisibility(View.VISIBLE);
                viewHolder.tvTime.setText(meeting.getStart_time());
            } else {
                viewHolder.tvTime.setVisibility(View.GONE);
            }

            //是否审核通过
            if (mAdapterType == 3) {
                if (meeting.getIs_check() == 1) {
                    viewHolder.llState.setVisibility(View.GONE);
                } else {
                    viewHolder.llState.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.llState.setVisibility(View.GONE);
            }

            //动态设置会议图片的高度
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.ivMeeting.getLayoutParams();
            // Set on every bind so all recycled holders get the constructor-computed height
            // whatever the layout file declares.
            params.height = mImgHeight;
            viewHolder.ivMeeting.setLayoutParams(params);
        }
        // The listener captures the position at bind time; after reporting the tap it calls the
        // inherited hideMask.
        viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
                hideMask();
            }
        });

        // Reset on every bind so a holder recycled while its mask was open shows no mask.
        // INVISIBLE keeps the mask's layout space, unlike the GONE used when the mask itself is
        // tapped.
        viewHolder.llMask.setVisibility(View.INVISIBLE);
        if (mAdapterType != 3) {
            // The label reads 取消 when the meeting is already collected (collect 1) and 收藏
            // otherwise, including when meeting is null.
            if (meeting != null && meeting.getCollect() == 1) {
                viewHolder.tvCollect.setText("取消");
            } else {
                viewHolder.tvCollect.setText("收藏");
            }
            // Long-press sizes the mask to the card's current height, shows it through the base
            // class, and animates the two buttons in from opposite directions over 500 ms.
            // Returning true consumes the press, so no click fires after it.
            viewHolder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handleMaskHeight(viewHolder);
                    setMaskViewShow(viewHolder.llMask);
                    YoYo.with(Techniques.FadeInUp).duration(500).playOn(viewHolder.btnCollect);
                    YoYo.with(Techniques.FadeInDown).duration(500).playOn(viewHolder.btnShare);
                    return true;
                }
            });

            viewHolder.btnCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onCollectClick(v, position);
                    }
                }
            });

            viewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onShareClick(v, position);
                    }
                }
            });

            // A tap on the mask outside the buttons hides it without notifying the listener.
            viewHolder.llMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.llMask.setVisibility(View.GONE);
                }
            });
        }


    }

    /**
     * Copies the item's laid-out height so the mask covers the whole card; it relies on layout
     * having run, which is the case by the time a long-press arrives.
     */
    private void handleMaskHeight(MeetingListViewHolder myHolder) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myHolder.llMask.getLayoutParams();
        params.height = myHolder.llItem.getHeight();
        myHolder.llMask.setLayoutParams(params);
    }

    /**
     * Looks up every child view once per inflated card, so binding makes no findViewById calls.
     */
    private class MeetingListViewHolder extends BaseAutoLoadMoreAdapter.BaseViewHolder {
        LinearLayout llItem, llMask, llState, llChairMen;
        ImageView ivMeeting;
        TextView tvTitle, tvChairmen, tvAddress, tvTime, tvHint, tvCollect;
        LinearLayout btnCollect, btnShare;

        MeetingListViewHolder(View view) {
            super(view);
            llItem = (LinearLayout) view.findViewById(R.id.ll_meeting);
            llMask = (LinearLayout) view.findViewById(R.id.ll_meeting_mask);
            llState = (LinearLayout) view.findViewById(R.id.ll_state);
            tvTitle = (TextView) view.findViewById(R.id.tv_meeting_title);
            tvChairmen = (TextView) view.findViewById(R.id.tv_meeting_chairmen);
            tvAddress = (TextView) view.findViewById(R.id.tv_meeting_address);
            tvTime = (TextView) view.findViewById(R.id.tv_meeting_time);
            tvHint = (TextView) view.findViewById(R.id.tv_meeting_hint);
            tvCollect = (TextView) view.findViewById(R.id.tv_collect);
            ivMeeting = (ImageView) view.findViewById(R.id.iv_meeting);
            llChairMen = (LinearLayout) view.findViewById(R.id.ll_meeting_chairmen);
            btnCollect = (LinearLayout) view.findViewById(R.id.btn_meeting_collect);
            btnShare = (LinearLayout) view.findViewById(R.id.btn_meeting_share);
        }
    }

    /**
     * Each callback receives the tapped view and the adapter position captured when the card was
     * bound.
     */
    public interface OnMeetingItemClickListener {
        void onCollectClick(View itemView, int position);

        void onShareClick(View itemView, int position);

        void onItemClick(View itemView, int position);
    }

    /**
     * Only one listener is kept, and a later call replaces it. Passing null silences all three
     * callbacks, since each call site checks for it.
     */
    public void setOnItemClickListener(OnMeetingItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }
}
