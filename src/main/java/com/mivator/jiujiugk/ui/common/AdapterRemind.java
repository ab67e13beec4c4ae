/*
 * Shows ModelTicket entries as reminder rows. The base adapter supplies mContext and mData. Rows
 * are inflated from item_remind into a holder that keeps the icon and title views. Binding picks
 * the icon from the ticket's type id and sets the title text.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelTicket;

import java.util.ArrayList;

public class AdapterRemind extends RecyclerViewBaseAdapter<ModelTicket> {

    public AdapterRemind(Context context, ArrayList<ModelTicket> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row use the RecyclerView's layout
        // params but leaves attaching the row to the RecyclerView.
        return new RemindViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_remind, parent, false));
    }

    @Override
    public void onBaseBindViewHolder(BaseViewHolder baseHolder, int position) {
        // The cast holds because createBaseViewHolder only creates RemindViewHolder instances.
        RemindViewHolder holder = (RemindViewHolder) baseHolder;
        ModelTicket modelTicket = mData.get(position);
        // Only type id 1 gets the tech icon; any other value falls back to the meeting icon.
        if (modelTicket.getType_id() == 1) {
            holder.ivRemind.setImageResource(R.mipmap.icon_remind_tech);
        } else {
            holder.ivRemind.setImageResource(R.mipmap.icon_remind_meeting);
        }
        holder.tvRemindTitle.setText(modelTicket.getTitle());
    }

    private class RemindViewHolder extends BaseViewHolder {
        ImageView ivRemind;
        TextView tvRemindTitle;

        public RemindViewHolder(View itemView) {
            super(itemView);
            ivRemind = (ImageView) itemView.findViewById(R.id.iv_remind);
            tvRemindTitle = (TextView) itemView.findViewById(R.id.tv_remind_title);
        }
    }
}
