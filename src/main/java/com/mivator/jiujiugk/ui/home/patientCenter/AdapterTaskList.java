/*
 * Binds consultation and inquiry tasks into a list whose load-more behaviour comes from
 * BaseAutoLoadMoreAdapter, which supplies mContext and mData. Each row shows a circular avatar, a
 * name chosen by task type, a type label, an unread badge, an intro and a creation time.
 * getItemHeight gives the base class each row's natural height.
 */
package com.mivator.jiujiugk.ui.home.patientCenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelTask;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

public class AdapterTaskList extends BaseAutoLoadMoreAdapter<ModelTask> {


    public AdapterTaskList(Context context, WrapRecyclerView recyclerView, ArrayList<ModelTask> data) {
        super(context, recyclerView, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {

        return new TaskViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_patient_task,parent,false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // UNSPECIFIED passed as a whole measure spec sets no size limit, so the row reports the
        // natural height of its content.
        holder.itemView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        TaskViewHolder viewHolder = (TaskViewHolder) holder;
        ModelTask task = mData.get(position);
        GlideImageLoader.getInstance().displayCircleImage(mContext,task.getPatient_avatar(),viewHolder.ivPatient);
        // For type 3 the other party is shown: the expert, unless the expert's name matches the
        // logged-in user's real name, in which case the doctor. Other types show the patient.
        // CommonField.user must be non-null when a type 3 task is bound.
        if(task.getIs_consultation() == 3){
            if(!CommonField.user.getRealname().equals(task.getExpert_name())){
                viewHolder.tvName.setText(task.getExpert_name());
            }else{
                viewHolder.tvName.setText(task.getDoctor_name());
            }
        }else{
            viewHolder.tvName.setText(task.getPatient_name());
        }
        // Types 1, 0 and 3 get a label. Any other value leaves the label's previous text in place.
        if(task.getIs_consultation() == 1){
            viewHolder.tvType.setText("(会诊)");
        }else if(task.getIs_consultation() == 0){
            viewHolder.tvType.setText("(咨询)");
        }else if(task.getIs_consultation() == 3){
            viewHolder.tvType.setText("(预约会诊)");
        }
        // INVISIBLE rather than GONE keeps the badge's space, so the rest of the row does not
        // shift.
        if(task.getNew_message_count() == 0){
            viewHolder.tvNum.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.tvNum.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the count into text. setText(int) would treat the number
            // as a resource id.
            viewHolder.tvNum.setText("" + task.getNew_message_count());
        }
        viewHolder.tvMsg.setText(task.getIntro());
        viewHolder.tvTime.setText(task.getCreated_at());
    }

    public class TaskViewHolder extends BaseAutoLoadMoreAdapter.BaseViewHolder {
        ImageView ivPatient;
        TextView tvName;
        TextView tvMsg;
        TextView tvTime;
        TextView tvType;
        TextView tvNum;
        View line;

        public TaskViewHolder(View itemView) {
            super(itemView);
            ivPatient = (ImageView) itemView.findViewById(R.id.iv_patient);
            tvName = (TextView) itemView.findViewById(R.id.tv_task_name);
            tvType = (TextView) itemView.findViewById(R.id.tv_task_type);
            tvNum = (TextView) itemView.findViewById(R.id.tv_task_num);
            tvMsg = (TextView) itemView.findViewById(R.id.tv_task_msg);
            tvTime = (TextView) itemView.findViewById(R.id.tv_task_time);
            line = itemView.findViewById(R.id.v_line);
        }
    }
}
