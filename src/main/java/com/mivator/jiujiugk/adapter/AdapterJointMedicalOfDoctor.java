/*
 * Adapts a list of ModelDoctor to ListView rows, one per doctor at its position; the list is held
 * by reference, not copied, so each getView shows what the list holds at that moment.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelDoctor;
import com.mivator.jiujiugk.common.AdapterOldBase;

import java.util.List;

/**
 * ListView rows of doctors: name, approved and pending record counts, title and an optional
 * sub-title.
 */
public class AdapterJointMedicalOfDoctor extends AdapterOldBase {
    private List<ModelDoctor> mDoctors;

    public AdapterJointMedicalOfDoctor(Context context, List<ModelDoctor> doctors) {
        super(context);
        mDoctors = doctors;
    }

    @Override
    public int getCount() {
        return mDoctors.size();
    }

    @Override
    public Object getItem(int position) {
        return mDoctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new row is inflated only when none is offered, and every field
        // below is set again so no value of the earlier doctor is left.
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_joint_medical_of_doctor, parent, false);
        }
        ModelDoctor doctor = mDoctors.get(position);
        ((TextView) convertView.findViewById(R.id.textView1)).setText(doctor.getRealname());
        ((TextView) convertView.findViewById(R.id.textView2)).setText(String.format("已审核(%d)", doctor.getCount_approved()));
        ((TextView) convertView.findViewById(R.id.textView3)).setText(String.format("待审核(%d)", doctor.getCount_pending()));
        ((TextView) convertView.findViewById(R.id.textView4)).setText(doctor.getTitle());
        TextView subTitle = (TextView) convertView.findViewById(R.id.textView5);
        // Visibility is set in both directions because a recycled row may come from a doctor whose
        // sub-title was hidden; an empty or null sub-title hides it.
        subTitle.setVisibility(TextUtils.isEmpty(doctor.getSub_title()) ? View.GONE : View.VISIBLE);
        subTitle.setText(doctor.getSub_title());
        return convertView;
    }
}
