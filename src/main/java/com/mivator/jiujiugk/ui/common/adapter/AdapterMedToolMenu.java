/*
 * Shows a menu of medical tool categories in which each row has a name and a selected look, and
 * reports row clicks by position through OnMedToolMenuClickListener. The selected state comes only
 * from each model's isSelected flag. Moving the highlight therefore means changing the model flags
 * and rebinding, since this adapter never changes them itself.
 */
package com.mivator.jiujiugk.ui.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMedToolMenu;

import java.util.ArrayList;

public class AdapterMedToolMenu extends RecyclerView.Adapter<AdapterMedToolMenu.MedToolMenuViewHolder> {
    private Context mContext;
    private ArrayList<ModelMedToolMenu> mList;
    private OnMedToolMenuClickListener mListener;

    public AdapterMedToolMenu(Context context, ArrayList<ModelMedToolMenu> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public MedToolMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_med_menu, parent, false);
        return new MedToolMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MedToolMenuViewHolder holder, int position) {
        ModelMedToolMenu modelMedToolMenu = mList.get(position);
        holder.tv_name.setText(modelMedToolMenu.getName());
        // setSelected on the row layout is passed down to its child views by ViewGroup. Setting it
        // in both cases keeps a recycled row from holding an old highlight.
        if(modelMedToolMenu.isSelected())
            holder.item.setSelected(true);
        else
            holder.item.setSelected(false);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mList == null ? 0 : mList.size();
    }

    public class MedToolMenuViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private LinearLayout item;

        public MedToolMenuViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_menu_name);
            item = (LinearLayout) itemView.findViewById(R.id.ill_menu);
            // The handler is set once per holder and reads getAdapterPosition at click time, which
            // can be RecyclerView.NO_POSITION. Clicks do nothing until a listener is set through
            // setOnMedToolMenuClickListener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onMedMenuClick(getAdapterPosition());
                }
            });
        }
    }

    public interface OnMedToolMenuClickListener {
        void onMedMenuClick(int position);
    }

    public void setOnMedToolMenuClickListener(OnMedToolMenuClickListener listener) {
        mListener = listener;
    }
}
