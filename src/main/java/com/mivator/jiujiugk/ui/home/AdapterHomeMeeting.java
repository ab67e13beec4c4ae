/*
 * Binds meeting entries to list rows: a cover image at a fixed height, a title, and optional
 * chairman, address and time lines. The image height is computed once in the constructor and
 * applied to every bound row. Each optional line is shown with its text only when the matching
 * field is non-empty, and is otherwise hidden.
 */
package com.mivator.jiujiugk.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMeeting;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;

import java.util.ArrayList;

class AdapterHomeMeeting extends RecyclerViewBaseAdapter<ModelMeeting> {

    /**
     * Computed once per adapter by CommonMethod.getCompatImgHeight with factor 2F, then shared by
     * every row.
     */
    private int mImgHeight;

    public AdapterHomeMeeting(Context context, ArrayList<ModelMeeting> data) {
        super(context, data);
        mImgHeight = CommonMethod.getCompatImgHeight(context, 2F);
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        return new MeetingViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_meeting, parent, false));
    }

    @Override
    public void onBaseBindViewHolder(BaseViewHolder baseHolder, int position) {
        MeetingViewHolder holder = (MeetingViewHolder) baseHolder;
        ModelMeeting meeting = mData.get(position);
        // A null entry is skipped, and the row's views are not touched.
        if (meeting != null) {
            // The cast assumes the image's parent in item_meeting is a RelativeLayout, or the cast
            // throws.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ivMeeting.getLayoutParams();
            params.height = mImgHeight;
            holder.ivMeeting.setLayoutParams(params);

            GlideImageLoader.getInstance().displayImage(mContext, meeting.getImg(), holder.ivMeeting);
            holder.tvTitle.setText(meeting.getName());
            // Each optional line sets its visibility in both branches because holders are reused.
            // Without the else branch, a row bound after a meeting that had a chairman would keep
            // showing that chairman.
            if (!TextUtils.isEmpty(meeting.getDahuizhuxi())) {
                holder.llChairMen.setVisibility(View.VISIBLE);
                holder.tvChairmen.setText(meeting.getDahuizhuxi());
            } else {
                holder.llChairMen.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(meeting.getAddress())) {
                holder.tvAddress.setVisibility(View.VISIBLE);
                // The address is shown after a fixed label, so an address "X" is displayed as
                // "地址:X".
                holder.tvAddress.setText("地址:" + meeting.getAddress());
            } else {
                holder.tvAddress.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(meeting.getStart_time())) {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTime.setText("时间:" + meeting.getStart_time());
            } else {
                holder.tvTime.setVisibility(View.GONE);
            }
        }
    }

    class MeetingViewHolder extends BaseViewHolder {

        LinearLayout llItem;
        LinearLayout rlMask;
        LinearLayout btnCollect;
        LinearLayout btnShare;
        ImageView ivMeeting;
        TextView tvTitle;
        TextView tvHint;
        LinearLayout llChairMen;
        TextView tvChairmen;
        TextView tvAddress;
        TextView tvTime;

        /**
         * Only some of these views are used in binding; the rest are just looked up here.
         */
        MeetingViewHolder(View v) {
            super(v);
            llItem = v.findViewById(R.id.ll_meeting);
            rlMask = v.findViewById(R.id.ll_meeting_mask);
            tvTitle = v.findViewById(R.id.tv_meeting_title);
            tvChairmen = v.findViewById(R.id.tv_meeting_chairmen);
            tvAddress = v.findViewById(R.id.tv_meeting_address);
            tvTime = v.findViewById(R.id.tv_meeting_time);
            tvHint = v.findViewById(R.id.tv_meeting_hint);
            ivMeeting = v.findViewById(R.id.iv_meeting);
            llChairMen = v.findViewById(R.id.ll_meeting_chairmen);
            btnCollect = v.findViewById(R.id.btn_meeting_collect);
            btnShare = v.findViewById(R.id.btn_meeting_share);
        }
    }
}
