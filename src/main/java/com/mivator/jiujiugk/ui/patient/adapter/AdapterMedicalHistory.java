/*
 * Binds ModelMedicalHistory records from the base adapter's mData into item_medical_history rows.
 * Each row shows the title, complaint, doctor with an optional expert, and creation time. The base
 * load-more adapter creates and binds holders through the two Base hooks and asks getItemHeight
 * for a row's height.
 */
package com.mivator.jiujiugk.ui.patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMedicalHistory;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;

import java.util.ArrayList;

/**
 * 病历列表的行：标题、主诉、医生与专家、建立时间
 */
public class AdapterMedicalHistory extends BaseAutoLoadMoreAdapter<ModelMedicalHistory> {

    public AdapterMedicalHistory(Context context, WrapRecyclerView recyclerView, ArrayList<ModelMedicalHistory> data) {
        super(context, recyclerView, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MedicalViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_medical_history, parent, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // UNSPECIFIED lets the row measure at its natural size with no parent limit, so the
        // returned height is the content height before any layout pass.
        holder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ModelMedicalHistory medical = mData.get(position);
        MedicalViewHolder viewHolder = (MedicalViewHolder) holder;
        viewHolder.tvTitle.setText(medical.getTitle());
        viewHolder.tvComplaint.setText(medical.getComplaint());
        // The expert is appended only when it is not null. For example, doctor A with expert B
        // shows "A / B", and a null expert shows just "A".
        viewHolder.tvDoctor.setText(medical.getDoctor() + (medical.getExpert() == null ? "" : " / " + medical.getExpert()));
        viewHolder.tvTime.setText(medical.getCreated_at());
    }

    public class MedicalViewHolder extends BaseViewHolder {
        /**
         * The views are looked up once per holder, so binding only sets text.
         */
        TextView tvTitle, tvComplaint, tvDoctor, tvTime;

        public MedicalViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_medical_title);
            tvComplaint = (TextView) itemView.findViewById(R.id.tv_medical_complaint);
            tvDoctor = (TextView) itemView.findViewById(R.id.tv_medical_doctor);
            tvTime = (TextView) itemView.findViewById(R.id.tv_medical_time);
        }
    }
}
