/*
 * Lists medical tools, each with a name and a collect icon, and reports clicks on the row and on
 * the icon through two separate listener interfaces. The holder wires both click handlers once at
 * creation and forwards the adapter position. The owner registers listeners with the two setters
 * and decides what each click does.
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
import com.mivator.jiujiugk.bean.ModelMedTool;

import java.util.ArrayList;

public class AdapterMedTool extends RecyclerView.Adapter<AdapterMedTool.MedToolViewHolder> {
    private Context mContext;
    private ArrayList<ModelMedTool> mList;
    private OnMedToolClickListener mListener;
    private OnCollectClickListener mCollectListener;

    public AdapterMedTool(Context context, ArrayList<ModelMedTool> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public MedToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_med_tool, parent, false);
        return new MedToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MedToolViewHolder holder, int position) {
        // A collection value of 1 shows the collected icon, and any other value shows the
        // uncollected one; because both branches set the image, a recycled row never keeps the
        // wrong icon.
        ModelMedTool medTool = mList.get(position);
        holder.tv_name.setText(medTool.getName());
        if (medTool.getCollection() == 1)
            holder.iv_collect.setImageResource(R.mipmap.icon_collected_white);
        else
            holder.iv_collect.setImageResource(R.mipmap.ic_uncollect);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before data arrives.
        return mList == null ? 0 : mList.size();
    }

    public class MedToolViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private ImageView iv_collect;

        public MedToolViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_tool_name);
            iv_collect = (ImageView) itemView.findViewById(R.id.iv_tool_collect);
            // Handlers are set once here rather than in onBindViewHolder. getAdapterPosition is
            // read at click time, so the index matches the current data; it may be
            // RecyclerView.NO_POSITION, which is passed on as is.
            iv_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCollectListener != null)
                        mCollectListener.onCollectClick(getAdapterPosition());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onMedToolClick(getAdapterPosition());
                }
            });
        }
    }

    public interface OnMedToolClickListener {
        void onMedToolClick(int position);
    }

    /**
     * Either listener can be set or replaced at any time; while one is null, its clicks do
     * nothing, because the handlers check the field at click time.
     */
    public void setOnMedToolClickListener(OnMedToolClickListener listener) {
        mListener = listener;
    }

    public interface OnCollectClickListener {
        void onCollectClick(int position);
    }

    public void setOnCollectClickListener(OnCollectClickListener listener) {
        mCollectListener = listener;
    }
}
