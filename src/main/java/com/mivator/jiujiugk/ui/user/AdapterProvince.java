/*
 * Shows a province list mixed with first-letter header rows in one RecyclerView. A ModelProvince
 * with a positive id is drawn as a province row with a selection mark; any other entry is drawn as
 * a letter header using its title. Both kinds share the item_province layout and switch which part
 * is visible, and getPositionByFirstLetter finds where a letter begins in the data.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelProvince;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;

import java.util.ArrayList;

/**
 * 省份列表
 */

public class AdapterProvince extends RecyclerViewBaseAdapter<ModelProvince> {

    public AdapterProvince(Context context, ArrayList<ModelProvince> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        return new ProvinceHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_province, parent, false));
    }

    @Override
    public void onBaseBindViewHolder(BaseViewHolder holder, int position) {
        ProvinceHolder viewholder = (ProvinceHolder) holder;
        ModelProvince item = mData.get(position);
        // An id above 0 marks a province row; an id of 0 or below is drawn as a header.
        if (item.getId() > 0) {//省
            viewholder.llProvince.setVisibility(View.VISIBLE);
            viewholder.tvPinyin.setVisibility(View.GONE);

            viewholder.tvProvince.setText(item.getTitle());
            if (item.isSelected()) {// 选中
                viewholder.ivSelected.setVisibility(View.VISIBLE);
            } else {// 不选中
                // INVISIBLE rather than GONE keeps the mark's space, so unselected rows stay
                // aligned with selected ones.
                viewholder.ivSelected.setVisibility(View.INVISIBLE);
            }

        } else {// 首个字母
            viewholder.llProvince.setVisibility(View.GONE);
            viewholder.tvPinyin.setVisibility(View.VISIBLE);

            viewholder.tvPinyin.setText(item.getTitle());
        }
    }

    private class ProvinceHolder extends BaseViewHolder {
        LinearLayout llProvince;
        ImageView ivSelected;
        TextView tvPinyin;
        TextView tvProvince;

        public ProvinceHolder(View itemView) {
            super(itemView);

            llProvince = (LinearLayout) itemView.findViewById(R.id.ll_province);
            ivSelected = (ImageView) itemView.findViewById(R.id.iv_selected);
            tvPinyin = (TextView) itemView.findViewById(R.id.tv_pinyin);
            tvProvince = (TextView) itemView.findViewById(R.id.tv_province);
        }
    }

    /**
     * A linear scan that returns the index of the first entry, header or province, whose first
     * letter equals the argument, or -1 when none does. For example, with [header A, Anhui, header
     * B, Beijing] carrying letters A, A, B, B, "B" gives 2. A null argument throws
     * NullPointerException.
     */
    public int getPositionByFirstLetter(String firstLetter) {
        for (int i = 0; i < mData.size(); i++) {
            if (firstLetter.equals(mData.get(i).getFirstLetter())) {
                return i;
            }
        }

        return -1;
    }


}
