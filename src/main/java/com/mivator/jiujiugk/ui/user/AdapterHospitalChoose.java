/*
 * Lists ModelHospitalChoose entries in a RecyclerView, inflating item_district for each row and
 * showing only the entry's title; the base adapter supplies the context, data list and holder
 * handling.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelHospitalChoose;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;

import java.util.ArrayList;

/**
 * 显示县区列表
 */

public class AdapterHospitalChoose extends RecyclerViewBaseAdapter<ModelHospitalChoose> {

    public AdapterHospitalChoose(Context context, ArrayList<ModelHospitalChoose> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but with attachToRoot false applies the row root's layout
        // params, while RecyclerView itself adds the view.
        return new HospitalHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_district, parent, false));
    }

    @Override
    public void onBaseBindViewHolder(BaseViewHolder viewHolder, int position) {
        HospitalHolder holder = (HospitalHolder) viewHolder;
        ModelHospitalChoose item = mData.get(position);
        holder.tv_name.setText(item.getTitle());
    }

    /**
     * Caches the single text view, looked up once per created row, so binding only has to set
     * text.
     */
    private class HospitalHolder extends BaseViewHolder {
        private TextView tv_name;

        public HospitalHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_district);
        }
    }


}
