/*
 * Shows address entries in a RecyclerView and reports three kinds of tap through optional
 * listeners: the whole row, its edit area and its delete area. The adapter reads the caller's list
 * directly, so the caller changes that list and notifies the adapter. Each callback gets the
 * holder's current adapter position, not the position it had when it was bound, so indices stay
 * right after inserts and removals.
 */
package com.mivator.jiujiugk.ui.integral_mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelDelAddress;

import java.util.ArrayList;

public class AdapterDelAddress extends RecyclerView.Adapter<AdapterDelAddress.AddressViewHolder> {
    private Context mContext;
    /**
     * The caller's list, held by reference and never changed here.
     */
    private ArrayList<ModelDelAddress> mList;
    private OnItemClickListener mItemListener;
    private OnEditClickListener mEditListener;
    private OnDeleteClickListener mDeleteListener;

    public AdapterDelAddress(Context context, ArrayList<ModelDelAddress> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_address, parent, false);
        AddressViewHolder holder = new AddressViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        ModelDelAddress address = mList.get(position);
        holder.tv_name.setText(address.getName());
        holder.tv_phone.setText(address.getIphone());
        // The address line is the province, city, district and detail text joined with single
        // spaces.
        holder.tv_address.setText(address.getProvince() + " " + address.getCity() + " " + address.getDistrict() + " " + address.getText());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The holder is itself the click handler for the edit and delete areas, while a separate
     * anonymous handler serves the whole row.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_name;
        TextView tv_phone;
        TextView tv_address;
        LinearLayout ll_edit;
        LinearLayout ll_del;

        public AddressViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_address_name);
            tv_phone = itemView.findViewById(R.id.tv_address_phone);
            tv_address = itemView.findViewById(R.id.tv_address);
            ll_edit = itemView.findViewById(R.id.ll_address_edit);
            ll_del = itemView.findViewById(R.id.ll_address_del);
            ll_edit.setOnClickListener(this);
            ll_del.setOnClickListener(this);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an item is
                        // being removed; that value is passed on as it is.
                        mItemListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // One handler serves both inner areas, told apart by view id; any other id does
            // nothing.
            switch (v.getId()) {
                case R.id.ll_address_del:
                    if (mDeleteListener != null) {
                        mDeleteListener.onDeleteClick(getAdapterPosition());
                    }
                    break;
                case R.id.ll_address_edit:
                    if (mEditListener != null) {
                        mEditListener.onEditClick(getAdapterPosition());
                    }
                    break;
            }
        }
    }

    /**
     * Passing null turns the callback off, and taps then do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemListener = listener;
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        mEditListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mDeleteListener = listener;
    }

    /**
     * index is the adapter position of the tapped row in the caller's list.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public interface OnEditClickListener {
        void onEditClick(int index);
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(int index);
    }
}
