/*
 * Shows patient groups as rows with a title and a "(N人)" member count, and reports row taps by
 * position to the listener set through setOnGroupClickListener. The adapter keeps the last
 * inflated row view so that getHeight can estimate the height of the whole list from one row.
 */
package com.mivator.jiujiugk.ui.home.patientCenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPatientGroup;

import java.util.ArrayList;

public class AdapterPatientGroup extends RecyclerView.Adapter<AdapterPatientGroup.PatientGroupViewHolder>{
    private Context mContext;
    private ArrayList<ModelPatientGroup> mList;
    /**
     * Overwritten by each onCreateViewHolder call; only its height is used, by getHeight.
     */
    private View view;
    private OnGroupClickListener mListener;

    public AdapterPatientGroup(Context context,ArrayList<ModelPatientGroup> list){
        mContext = context;
        mList = list;
    }

    @Override
    public PatientGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContext).inflate(R.layout.item_patient_group,parent,false);
        return new PatientGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PatientGroupViewHolder holder, final int position) {
        ModelPatientGroup group = mList.get(position);
        holder.tvName.setText(group.getTitle());
        // A count of 5 is shown as "(5人)".
        holder.tvNum.setText("(" + group.getCount() + "人)");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before a listener is set are ignored.
                if(mListener != null){
                    mListener.onGroupClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Multiplies the item count by the height of the last inflated row, so 4 groups with 60px rows
     * give 240. Returns 0 when no row has been created yet or the row has not been laid out.
     */
    public int getHeight(){
        int totalHeight = 0;
        if(view != null){
            int oneHeight = view.getHeight();
            totalHeight = getItemCount() * oneHeight;
        }
        return totalHeight;
    }

    public class PatientGroupViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvNum;

        public PatientGroupViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_group_name);
            tvNum = (TextView) itemView.findViewById(R.id.tv_group_num);
        }
    }

    public void setOnGroupClickListener(OnGroupClickListener listener){
        mListener = listener;
    }

    public interface OnGroupClickListener{
        void onGroupClick(int position);
    }
}
