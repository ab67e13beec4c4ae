/*
 * Shows withdrawal records in a WrapRecyclerView through BaseAutoLoadMoreAdapter, which supplies
 * mContext and mData. Rows are inflated from item_draw_cash_record. The base class asks
 * getItemHeight for each row's height, which is found by measuring the view without constraints.
 * Binding writes the amount with a "- ￥" prefix, plus the time and status text.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelDrawCashRecord;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;

import java.util.ArrayList;

/**
 * 提现记录adapter
 */

class AdapterDrawCashRecord extends BaseAutoLoadMoreAdapter<ModelDrawCashRecord> {
    public AdapterDrawCashRecord(Context context, WrapRecyclerView rv, ArrayList<ModelDrawCashRecord> data) {
        super(context, rv, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int itemType) {
        return new RecordViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_draw_cash_record, parent, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // measure(0, 0) passes an UNSPECIFIED spec of size 0, so the view reports its natural
        // content height.
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
        // A null entry skips binding, and the holder keeps the texts from whatever it showed
        // before.
        ModelDrawCashRecord drawCashRecord = mData.get(position);

        if(drawCashRecord != null) {
            // For example, a money value of 50 is shown as "- ￥50".
            recordViewHolder.tvMoney.setText("- ￥" + drawCashRecord.getMoney());
            recordViewHolder.tvTime.setText(drawCashRecord.getTime());
            recordViewHolder.tvState.setText(drawCashRecord.getStatus());
        }
    }

    /**
     * Caches the three text views of a record row.
     */
    class RecordViewHolder extends BaseViewHolder {
        TextView tvMoney;
        TextView tvTime;
        TextView tvState;

        public RecordViewHolder(View v) {
            super(v);

            tvMoney = (TextView) v.findViewById(R.id.tv_money);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            tvState = (TextView) v.findViewById(R.id.tv_state);
        }
    }
}
