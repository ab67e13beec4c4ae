/*
 * Binds one row per record from the caller's list, showing the order number, a status label, goods
 * name, price, address text and, when present, the express number and express name. Every field is
 * set on each bind, because holders are recycled and would otherwise keep the previous record's
 * values.
 */
package com.mivator.jiujiugk.ui.integral_mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelScoreRecord;

import java.util.ArrayList;

public class AdapterScoreRecord extends RecyclerView.Adapter<AdapterScoreRecord.RecordViewHolder> {
    private Context mContext;
    private ArrayList<ModelScoreRecord> mList;

    public AdapterScoreRecord(Context context, ArrayList<ModelScoreRecord> list) {
        mContext = context;
        // The caller's list, held by reference; the caller notifies the adapter after changing it.
        mList = list;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_score_record, parent, false);
        RecordViewHolder holder = new RecordViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        ModelScoreRecord record = mList.get(position);
        holder.tv_order_num.setText(record.getOrder_sn());
        // Status 0 shows waiting for shipment and 1 shows shipped; every other value, negative or
        // unknown, shows the order-finished label.
        if (record.getStatus() == 0) {
            holder.tv_state.setText("等待发货");
        } else if (record.getStatus() == 1) {
            holder.tv_state.setText("已发货");
        } else {
            holder.tv_state.setText("订单已结束");
        }
        holder.tv_good_name.setText(record.getGoods_name());
        holder.tv_score.setText(record.getGoods_price());
        holder.tv_address.setText(record.getText());
        // The express row is shown only for a non-empty number; a holder reused after a shipped
        // order is hidden again here, so it does not keep the old number.
        if (!TextUtils.isEmpty(record.getExpress_sn())) {
            holder.ll_express.setVisibility(View.VISIBLE);
            holder.tv_express_sn.setText(record.getExpress_sn());
        } else {
            holder.ll_express.setVisibility(View.GONE);
        }
        // A null or empty name clears the text instead of leaving the previous record's name in
        // place.
        if (!TextUtils.isEmpty(record.getExpress_name())) {
            holder.tv_express_name.setText(record.getExpress_name());
        } else {
            holder.tv_express_name.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks its views up once at creation, so binding only sets text and visibility.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_order_num;
        private TextView tv_state;
        private TextView tv_good_name;
        private TextView tv_score;
        private TextView tv_address;
        private TextView tv_express_sn;
        private TextView tv_express_name;
        private LinearLayout ll_express;

        public RecordViewHolder(View itemView) {
            super(itemView);
            tv_order_num = itemView.findViewById(R.id.tv_record_order);
            tv_state = itemView.findViewById(R.id.tv_record_state);
            tv_good_name = itemView.findViewById(R.id.tv_record_good);
            tv_score = itemView.findViewById(R.id.tv_record_score);
            tv_address = itemView.findViewById(R.id.tv_record_address);
            tv_express_sn = itemView.findViewById(R.id.tv_record_express_sn);
            tv_express_name = itemView.findViewById(R.id.tv_record_express_name);
            ll_express = itemView.findViewById(R.id.ll_record_express);
        }
    }
}
