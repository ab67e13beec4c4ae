/*
 * Plain RecyclerView adapter listing ModelOtherForm entries as a "title:" label and content, each
 * with a delete icon. Taps on the delete icon and on the whole row are forwarded with the row
 * position to an optional OnOtherFormItemClickListener set through setOnOtherItemClickListener.
 * The list is stored as the same object the caller passed, so the caller's later changes show up
 * here once the adapter is notified.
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
import com.mivator.jiujiugk.bean.ModelOtherForm;

import java.util.ArrayList;

public class AdapterOtherFormRecyclerView extends RecyclerView.Adapter<AdapterOtherFormRecyclerView.OtherFormViewHolder> {

    private Context mContext;
    private ArrayList<ModelOtherForm> mList;
    private OnOtherFormItemClickListener mOnOtherItemClickListener;


    public AdapterOtherFormRecyclerView(Context context, ArrayList<ModelOtherForm> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public OtherFormViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_other_form, parent, false);
        OtherFormViewHolder holder = new OtherFormViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final OtherFormViewHolder holder, final int position) {
        final ModelOtherForm otherForm = mList.get(position);
        if (otherForm != null) {
            // A title of "Age" is shown as "Age:".
            holder.tvTitle.setText(otherForm.getTitle() + ":");
            holder.tvContent.setText(otherForm.getContent());
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time rather than bind time, so one set
                    // after rows are bound still receives clicks; with none set, taps are ignored.
                    if (mOnOtherItemClickListener != null) {
                        mOnOtherItemClickListener.onDeleteClicked(v, position);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnOtherItemClickListener != null) {
                        mOnOtherItemClickListener.onOtherFormItemClicked(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Passing null turns click forwarding off; the field can be replaced at any time.
     */
    public void setOnOtherItemClickListener(OnOtherFormItemClickListener onOtherItemClickListener) {
        mOnOtherItemClickListener = onOtherItemClickListener;
    }

    /**
     * Callbacks receive the tapped view and the bound position: one for the delete icon, one for
     * the row itself.
     */
    public interface OnOtherFormItemClickListener {
        void onDeleteClicked(View view, int position);

        void onOtherFormItemClicked(View view, int position);
    }


    public class OtherFormViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvContent;
        ImageView ivDelete;

        public OtherFormViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_form_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_form_content);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }
}
