/*
 * Shows a grid of members as circular avatars with names, followed by one extra trailing cell that
 * shows an add icon with the name hidden. getItemCount reports one more cell than the list holds,
 * and onBindViewHolder compares the position with the list size to choose between a member and the
 * add cell. Every cell, including the add cell, reports its position to the registered
 * OnMemberClickListener.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMember;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

class AdapterMemberGrid extends RecyclerView.Adapter<AdapterMemberGrid.MemberViewHolder> {

    private Context context;
    private ArrayList<ModelMember> mList;
    private OnMemberClickListener mListener;

    public AdapterMemberGrid(Context context, ArrayList<ModelMember> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberViewHolder(LayoutInflater.from(context).inflate(R.layout.item_member_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, final int position) {
        // Positions inside the list are members, and the single position equal to the list size is
        // the add cell; for example, 3 members give an item count of 4, and position 3 shows the
        // add icon.
        if (position < mList.size()) {
            ModelMember member = mList.get(position);
            if (member != null) {
                GlideImageLoader.getInstance().displayCircleImage(context, member.getImg(), holder.ivAvatar);
                // The name is made visible again because a recycled holder may come from the add
                // cell, which sets it to GONE.
                holder.tvName.setVisibility(View.VISIBLE);
                holder.tvName.setText(member.getName());
            }
        } else {
            holder.tvName.setVisibility(View.GONE);
            GlideImageLoader.getInstance().displayCircleImage(context, R.mipmap.ic_tianjia, holder.ivAvatar);
        }

        // mListener is read when the click happens, not when the row is bound, so a listener set
        // after binding still receives clicks; the caller tells the add cell apart by position ==
        // list size.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMemberClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The +1 is the trailing add cell, so a null list still yields that one cell.
        return mList == null ? 1 : mList.size() + 1;
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        mListener = listener;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {

        ImageView ivAvatar;
        TextView tvName;

        public MemberViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    interface OnMemberClickListener {

        void onMemberClick(int position);
    }
}
