/*
 * Lists scan results in an auto-loading RecyclerView, with each row showing a ModelScanResult's
 * name and mobile number from mData, plus a third text field.
 */
package com.mivator.jiujiugk.ui.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelScanResult;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;

import java.util.ArrayList;

public class AdapterScanResultList extends BaseAutoLoadMoreAdapter<ModelScanResult> {

    public AdapterScanResultList(Context context, WrapRecyclerView wrapRecyclerView, ArrayList<ModelScanResult> data) {
        super(context, wrapRecyclerView, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ScanResultViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_scan_result, parent, false));
    }

    /**
     * measure(0, 0) uses a zero-size UNSPECIFIED spec, so the row reports its natural height with
     * no parent constraint.
     */
    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        holder.itemView.measure(0,0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Entries are read without a null check, so mData must not contain null.
        final ModelScanResult scanResult=mData.get(position);
        ScanResultViewHolder viewHolder= (ScanResultViewHolder) holder;
        viewHolder.tvName.setText(scanResult.getName());
        viewHolder.tvMobile.setText(scanResult.getMobile());
        // Shows the row's adapter position as text, not a field of the result: the first row shows
        // "0" and the third "2".
        viewHolder.tvPayType.setText(""+position);
    }

    /**
     * Caches the three text views of an item_scan_result row, found once at inflation.
     */
    private class ScanResultViewHolder extends BaseViewHolder{
        TextView tvName;
        TextView tvMobile;
        TextView tvPayType;
        public ScanResultViewHolder(View v) {
            super(v);
            tvName= (TextView) v.findViewById(R.id.tv_name);
            tvMobile= (TextView) v.findViewById(R.id.tv_mobile);
            tvPayType= (TextView) v.findViewById(R.id.tv_pay_type);
        }
    }
}
