/*
 * Lists doctors, one row each, showing the name, counts of approved and pending reviews, a title
 * and an optional subtitle. Rows are inflated in onCreateBaseViewHolder and filled from mData in
 * onBindBaseViewHolder, and no click or swipe handling is set here.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelDoctor;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;

import java.util.ArrayList;

public class AdapterJointMedicalOfDoctor extends BaseAutoLoadMoreAdapter<ModelDoctor> {

    public AdapterJointMedicalOfDoctor(Context context, WrapRecyclerView recyclerView, ArrayList<ModelDoctor> data) {
        super(context, recyclerView, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(mContext)
                        .inflate(R.layout.item_joint_medical_of_doctor, parent, false);
        return new MedicalViewHolder(view);
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // measure(0, 0) uses UNSPECIFIED specs, so the height is the row's natural content height.
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewholder, int position) {
        MedicalViewHolder holder = (MedicalViewHolder) viewholder;
        ModelDoctor doctor = mData.get(position);
        holder.textView1.setText(doctor.getRealname());
        // The %d placeholders need integral counts; for example, 3 approved gives 已审核(3) (approved
        // (3)), and 0 pending gives 待审核(0).
        holder.textView2.setText(String.format("已审核(%d)", doctor.getCount_approved()));
        holder.textView3.setText(String.format("待审核(%d)", doctor.getCount_pending()));
        holder.textView4.setText(doctor.getTitle());
        // TextUtils.isEmpty treats null and empty alike, so either collapses the subtitle with
        // GONE; the VISIBLE branch is needed because a recycled holder may have been hidden by an
        // earlier row.
        if (TextUtils.isEmpty(doctor.getSub_title())) {
            holder.textView5.setVisibility(View.GONE);
        } else {
            holder.textView5.setVisibility(View.VISIBLE);
            holder.textView5.setText(doctor.getSub_title());
        }
    }

    /**
     * Looks up the five text views once for each inflated row, so binding does not repeat
     * findViewById.
     */
    public class MedicalViewHolder extends BaseViewHolder {
        TextView textView1;
        TextView textView2;
        TextView textView3;
        TextView textView4;
        TextView textView5;

        public MedicalViewHolder(View v) {
            super(v);
            textView1 = (TextView) v.findViewById(R.id.textView1);
            textView2 = (TextView) v.findViewById(R.id.textView2);
            textView3 = (TextView) v.findViewById(R.id.textView3);
            textView4 = (TextView) v.findViewById(R.id.textView4);
            textView5 = (TextView) v.findViewById(R.id.textView5);
        }
    }
}
