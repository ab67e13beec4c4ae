/*
 * Renders money records (ModelDrawCashRecord) in an auto-loading WrapRecyclerView list. The base
 * adapter owns the data and the load-more behaviour. This subclass inflates item_my_income rows,
 * reports a row height from the row's last measurement, and fills in the time, type, description
 * and a signed, coloured amount for each record.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelDrawCashRecord;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;

import java.util.ArrayList;

public class AdapterMyIncome extends BaseAutoLoadMoreAdapter<ModelDrawCashRecord> {
    public AdapterMyIncome(Context context, WrapRecyclerView recyclerView, ArrayList<ModelDrawCashRecord> data) {
        super(context, recyclerView, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_income, viewGroup, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder viewHolder) {
        // No measure call is made here, so the value is whatever the last layout pass measured,
        // and zero for a view not yet measured.
        return viewHolder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        RecordViewHolder holder = (RecordViewHolder) viewHolder;
        ModelDrawCashRecord item = mData.get(position);
        holder.tvTime.setText(item.getCreated_at());
        holder.tvTitle.setText(item.getMoney_type());
        holder.tvCostName.setText(item.getContent());

        // An is_plus of 0 marks money going out, shown as red text with a minus prefix, so an
        // amount of 50 reads "- 50"; any other value shows "+ 50" in the theme colour.
        if (item.getIs_plus() == 0) {
            holder.tvCash.setTextColor(Color.RED);
            holder.tvCash.setText("- " + item.getMoney());
        } else {
            holder.tvCash.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
            holder.tvCash.setText("+ " + item.getMoney());
        }
    }

    /**
     * Holds the four text views, found once per inflated row.
     */
    private class RecordViewHolder extends BaseViewHolder {

        TextView tvTime;

        TextView tvTitle;

        TextView tvCostName;

        TextView tvCash;

        public RecordViewHolder(View v) {
            super(v);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvCostName = (TextView) v.findViewById(R.id.tv_cost_name);
            tvCash = (TextView) v.findViewById(R.id.tv_cash);
        }
    }
}
