/*
 * Turns ModelConsultation records from the base adapter's mData into item_history_consultation
 * rows showing title, patient name, amount, status and creation time. The holder finds its five
 * TextViews once. The base load-more adapter drives creation, binding and height measurement
 * through the overridden hooks. The class is package-private, so only code in the user package can
 * create it.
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
import com.mivator.jiujiugk.bean.ModelConsultation;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;

import java.util.ArrayList;

/**
 * 历史会诊/咨询记录：标题、患者、金额、状态与时间
 */
class AdapterHistoryConsultation extends BaseAutoLoadMoreAdapter<ModelConsultation> {
    public AdapterHistoryConsultation(Context context, WrapRecyclerView rv, ArrayList<ModelConsultation> data) {
        super(context, rv, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int itemType) {
        return new ConsultationViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_history_consultation, parent, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // Passing 0 for both specs means UNSPECIFIED mode with size 0, so the row reports its
        // natural content height.
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ConsultationViewHolder viewHolder = (ConsultationViewHolder) holder;
        ModelConsultation consultation = mData.get(position);
        viewHolder.tvTitle.setText(consultation.getTitle());
        viewHolder.tvPatientName.setText(consultation.getPatient_name());
        // The amount is shown after a yuan sign exactly as the model gives it, with no formatting.
        // For example, 100 shows as ￥100.
        viewHolder.tvAmount.setText("￥" + consultation.getOrder_amount());
        viewHolder.tvStatus.setText(consultation.getOrder_status());
        viewHolder.tvTime.setText(consultation.getCreated_at());
    }

    class ConsultationViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvPatientName;
        TextView tvAmount;
        TextView tvStatus;
        TextView tvTime;

        public ConsultationViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvPatientName = (TextView) v.findViewById(R.id.tv_patient_name);
            tvAmount = (TextView) v.findViewById(R.id.tv_amount);
            tvStatus = (TextView) v.findViewById(R.id.tv_status);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
        }
    }
}
