/*
 * Fills a popup menu list from ModelMenu items through RecyclerViewBaseAdapter. Hidden items stay
 * in mData but collapse to zero height and GONE, so adapter positions keep matching data indexes.
 * Visible items show an optional icon and a divider, and they use the theme colour when activated
 * and the text colour otherwise.
 */
package com.mivator.jiujiugk.ui.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMenu;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;

import java.util.ArrayList;

public class AdapterPopupMenu extends RecyclerViewBaseAdapter<ModelMenu> {
    public AdapterPopupMenu(Context context, ArrayList<ModelMenu> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_popup_menu, parent, false));
    }

    @Override
    public void onBaseBindViewHolder(BaseViewHolder baseHolder, int position) {
        MenuViewHolder holder = (MenuViewHolder) baseHolder;
        ModelMenu menu = mData.get(position);
        holder.tvTitle.setText(menu.getText());
        // The row's params are edited in place. Both branches reset the height, so a recycled row
        // does not keep 0 or WRAP_CONTENT from its previous item.
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (!menu.isHide()) {
            param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(param);
            holder.itemView.setVisibility(View.VISIBLE);
            // getImg is used as a drawable resource id; 0 or below means no icon.
            if (menu.getImg() > 0) {
                holder.ivMenu.setVisibility(View.VISIBLE);
                holder.ivMenu.setImageResource(menu.getImg());
            } else {
                holder.ivMenu.setVisibility(View.GONE);
            }
            // Only the last data index drops its divider, even when that item is hidden. With
            // three items and the third hidden, the second row still draws its line.
            if (position == mData.size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            if (menu.isActivated()) {
                holder.tvTitle.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
            } else {
                holder.tvTitle.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));
            }
        } else {
            param.height = 0;
            holder.itemView.setLayoutParams(param);
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the icon, title and divider views looked up once per inflated item_popup_menu row.
     */
    private class MenuViewHolder extends BaseViewHolder {
        ImageView ivMenu;
        TextView tvTitle;
        View line;

        public MenuViewHolder(View itemView) {
            super(itemView);
            ivMenu = (ImageView) itemView.findViewById(R.id.iv_menu);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            line = itemView.findViewById(R.id.v_line);
        }
    }
}
