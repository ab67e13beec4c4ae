/*
 * Binds the ModelMenu entries held in the base adapter's mData to item_grid_menu cells. The base
 * class builds each cell through createBaseViewHolder and fills it through onBaseBindViewHolder,
 * using a private holder that looks up the icon and label views once.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMenu;

import java.util.ArrayList;

/**
 * Grid of menu entries: each cell shows the entry's icon (a drawable id) over its text. Taps reach
 * the listener set with setOnItemClickListener.
 */
public class AdapterGridMenu extends RecyclerViewBaseAdapter<ModelMenu> {

    public AdapterGridMenu(Context context, ArrayList<ModelMenu> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_grid_menu, parent, false));
    }

    @Override
    public void onBaseBindViewHolder(BaseViewHolder baseHolder, int position) {
        MenuViewHolder holder = (MenuViewHolder) baseHolder;
        ModelMenu menu = mData.get(position);
        holder.tvMenu.setText(menu.getText());
        // Only a positive img is applied as a drawable resource; a value of 0 or less sets no
        // image.
        if (menu.getImg() > 0) {
            holder.ivMenu.setImageResource(menu.getImg());
        }
    }

    /**
     * Finds the icon and text views once per inflated cell so that binding does not search the
     * view tree again.
     */
    private class MenuViewHolder extends BaseViewHolder {
        ImageView ivMenu;
        TextView tvMenu;

        MenuViewHolder(View itemView) {
            super(itemView);
            ivMenu = (ImageView) itemView.findViewById(R.id.iv_menu);
            tvMenu = (TextView) itemView.findViewById(R.id.tv_menu);
        }
    }
}
