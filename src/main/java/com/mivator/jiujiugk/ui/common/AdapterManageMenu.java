/*
 * Binds ModelMenu entries to item_manage_menu cells. The label always comes from getText, while
 * the icon source is chosen separately for each entry. The base adapter creates and binds the
 * cells through the two overrides, using a private holder.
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
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

/**
 * 宫格菜单：图标在上、文字在下。本地菜单的图标是资源 id（img），服务器来的菜单是图片地址（image）
 */
public class AdapterManageMenu extends RecyclerViewBaseAdapter<ModelMenu> {

    public AdapterManageMenu(Context context, ArrayList<ModelMenu> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_manage_menu, parent, false));
    }

    @Override
    public void onBaseBindViewHolder(BaseViewHolder baseHolder, int position) {
        MenuViewHolder holder = (MenuViewHolder) baseHolder;
        ModelMenu menu = mData.get(position);
        // Example: an entry with img 7 takes that drawable and never reads its address, while an
        // entry with img 0 and an image address is loaded through Glide.
        if (menu.getImg() > 0) {
            holder.ivMenu.setImageResource(menu.getImg());
        } else {
            GlideImageLoader.getInstance().displayImage(mContext, menu.getImage(), holder.ivMenu);
        }
        holder.tvTitle.setText(menu.getText());
    }

    /**
     * Looks up the icon and title views once per inflated cell.
     */
    private class MenuViewHolder extends BaseViewHolder {
        ImageView ivMenu;
        TextView tvTitle;

        MenuViewHolder(View itemView) {
            super(itemView);
            ivMenu = (ImageView) itemView.findViewById(R.id.iv_menu);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
