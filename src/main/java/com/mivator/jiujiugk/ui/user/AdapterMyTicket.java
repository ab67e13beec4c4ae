/*
 * Shows the user's event tickets (ModelTicket) in an auto-loading WrapRecyclerView list. Each row
 * gets a Glide-loaded cover image, the title, kind, start time, address and price, plus a status:
 * an ended badge, or a used or pending label while the event is open. Taps on the row go to an
 * optional OnPartClickListener with the row position. The view-ticket button opens ActivityTicket
 * directly with the ticket's order number and type.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelTicket;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.ActivityTicket;

import java.util.ArrayList;

class AdapterMyTicket extends BaseAutoLoadMoreAdapter<ModelTicket> {
    /**
     * Set through setOnPartClickListener and read at click time, so it may be set after rows are
     * bound.
     */
    private OnPartClickListener mListener;

    public AdapterMyTicket(Context context, WrapRecyclerView recyclerView, ArrayList<ModelTicket> data) {
        super(context, recyclerView, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        return new TicketViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ticket, viewGroup, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder viewHolder) {
        // Returns the last measured height without measuring first, so a row not yet laid out
        // yields zero.
        return viewHolder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, final int position) {
        // 填充数据
        TicketViewHolder holder = (TicketViewHolder) baseViewHolder;
        final ModelTicket item = mData.get(position);
        // A null entry leaves the row with whatever a previous bind wrote into it.
        if (item != null) {
            GlideImageLoader.getInstance().displayImage(mContext, item.getImageurl(), holder.ivOrder);
            holder.tvTitle.setText(item.getTitle());
            // Type id 1 is labelled 研修班; every other id, including 0, is labelled 会议.
            holder.tvType.setText(item.getType_id() == 1 ? "研修班" : "会议");

            holder.tvTime.setText("时间: " + item.getStart_time());
            holder.tvAddress.setText("地址: " + item.getAddress());
            holder.tvCost.setText("￥" + item.getMoney_amount());

            // An is_end of 0 means the event is still open, so the end badge is hidden and the
            // state label shown; otherwise only the badge is shown.
            if (item.getIs_end() == 0) {
                holder.ivEnd.setVisibility(View.GONE);
                holder.tvState.setVisibility(View.VISIBLE);

                // An is_come of 1 shows 已使用 in orange, and any other value shows 待参与 in the theme
                // colour; both branches set the colour, so recycled rows never keep a stale one.
                if (item.getIs_come() == 1) {
                    holder.tvState.setTextColor(CommonMethod.getColor(mContext, R.color.orange));
                    holder.tvState.setText("已使用");
                } else {
                    holder.tvState.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
                    holder.tvState.setText("待参与");
                }
            } else {
                holder.ivEnd.setVisibility(View.VISIBLE);
                holder.tvState.setVisibility(View.GONE);
            }
            // The position is captured at bind time; each bind replaces the previous listener, so
            // it follows the item the row currently shows.
            holder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onPartClick(position, v);
                    }
                }
            });

            holder.tvChakan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the captured item rather than mListener, so this button works even when
                    // no listener is set.
                    ActivityTicket.startActivityTick(mContext, item.getOrder_sn(), item.getType_id());
                }
            });
        }
    }

    public void setOnPartClickListener(OnPartClickListener listener) {
        this.mListener = listener;
    }

    private class TicketViewHolder extends BaseViewHolder {
        ImageView ivOrder;

        TextView tvState;

        TextView tvTitle;

        TextView tvType;

        TextView tvTime;

        TextView tvCost;

        TextView tvAddress;

        ImageView ivEnd;

        TextView tvChakan;

        View llItem;

        public TicketViewHolder(View v) {
            super(v);
            ivOrder = (ImageView) v.findViewById(R.id.iv_order);
            tvState = (TextView) v.findViewById(R.id.tv_state);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvType = (TextView) v.findViewById(R.id.tv_type);

            tvTime = (TextView) v.findViewById(R.id.tv_time);
            tvCost = (TextView) v.findViewById(R.id.tv_cost);
            tvAddress = (TextView) v.findViewById(R.id.tv_address);

            ivEnd = (ImageView) v.findViewById(R.id.iv_end);
            tvChakan = (TextView) v.findViewById(R.id.tv_chakan);
            llItem = v.findViewById(R.id.ll_part_item);
        }
    }

    public interface OnPartClickListener {

        void onPartClick(int position, View view);
    }
}
