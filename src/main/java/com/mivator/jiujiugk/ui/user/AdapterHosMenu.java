/*
 * Shows hospital menu entries as a RecyclerView list, with one row per ModelHospitalMenu inflated
 * from item_med_menu. The base adapter holds the context, the data list and the click listener.
 * This subclass creates the row holder, writes each entry's title, and copies the entry's selected
 * flag onto the text view's selected state, so the layout can style the chosen entry.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelHospitalMenu;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;

import java.util.ArrayList;

/**
 * 医院菜单列表展示
 */

public class AdapterHosMenu extends RecyclerViewBaseAdapter<ModelHospitalMenu> {

    public AdapterHosMenu(Context context, ArrayList<ModelHospitalMenu> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        return new HosMenuHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_med_menu, parent, false));
    }

    @Override
    public void onBaseBindViewHolder(BaseViewHolder viewHolder, int position) {
        HosMenuHolder holder = (HosMenuHolder) viewHolder;
        ModelHospitalMenu item = mData.get(position);
        holder.tv_name.setText(item.getTitle());

        // Both branches set the state, so a recycled row never keeps the highlight of the entry it
        // showed before.
        if (item.isSelected()) {
            holder.tv_name.setSelected(true);
        } else {
            holder.tv_name.setSelected(false);
        }

    }

    private class HosMenuHolder extends BaseViewHolder {
        private TextView tv_name;
        private LinearLayout item;

        public HosMenuHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_menu_name);
            item = (LinearLayout) itemView.findViewById(R.id.ill_menu);
        }
    }


    /**
     * Returns the click listener field inherited from the base adapter.
     */
    public OnItemClickListener getOnItemClickListener() {
        return mListener;
    }


}
