/*
 * Supplies meeting rows to the auto-load-more base adapter, which owns the WrapRecyclerView and
 * the meeting list in mData. The base calls onCreateBaseViewHolder and onBindBaseViewHolder for
 * each row and asks getItemHeight for the height of a row. Each poster is loaded through the
 * shared GlideImageLoader instance. The time and address fields get fixed Chinese label prefixes.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMeeting;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

/**
 * Meeting rows laid out across: the poster on the left, name, time and address on the right.
 */
public class AdapterHorizontalMeeting extends BaseAutoLoadMoreAdapter<ModelMeeting> {

    public AdapterHorizontalMeeting(Context context, WrapRecyclerView recyclerView, ArrayList<ModelMeeting> data) {
        super(context, recyclerView, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MeetingViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_horizontal_meeting, parent, false));
    }

    /**
     * Measures the row with both specs UNSPECIFIED, so the result is the height its content wants
     * with no limit from the list, and returns that height.
     */
    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        holder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        MeetingViewHolder holder = (MeetingViewHolder) baseHolder;
        ModelMeeting meeting = mData.get(position);
        GlideImageLoader.getInstance().displayImage(mContext, meeting.getImg(), holder.ivMeeting);
        holder.tvName.setText(meeting.getName());
        // With string concatenation, a null start time or address shows as the text "null" after
        // the prefix.
        holder.tvTime.setText("时间:" + meeting.getStart_time());
        holder.tvAddress.setText("地址:" + meeting.getAddress());
    }

    /**
     * Looks up the poster and the three text views once per inflated row, so binding only sets
     * their content.
     */
    private class MeetingViewHolder extends BaseViewHolder {
        ImageView ivMeeting;
        TextView tvName, tvTime, tvAddress;

        MeetingViewHolder(View v) {
            super(v);
            ivMeeting = (ImageView) v.findViewById(R.id.iv_meeting);
            tvName = (TextView) v.findViewById(R.id.tv_meeting_title);
            tvTime = (TextView) v.findViewById(R.id.tv_meeting_time);
            tvAddress = (TextView) v.findViewById(R.id.tv_meeting_address);
        }
    }
}
