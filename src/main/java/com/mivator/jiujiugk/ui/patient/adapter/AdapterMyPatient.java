/*
 * Binds patient records into rows of a load-more RecyclerView. Each row shows a circular avatar,
 * the real name, a sex-and-age line and the last message time. The divider is hidden under the
 * final row. The base adapter supplies mContext, mData and the holder flow; this subclass only
 * creates holders, reports a row height and fills each row from mData.
 */
package com.mivator.jiujiugk.ui.patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

public class AdapterMyPatient extends BaseAutoLoadMoreAdapter<ModelPatient> {

    public AdapterMyPatient(Context context, WrapRecyclerView mRecyclerView, ArrayList<ModelPatient> data){
        super(context, mRecyclerView, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new PatientViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_patient, parent, false));
    }

    /**
     * measure(0,0) passes MeasureSpec.UNSPECIFIED with size 0 for both axes, so the returned
     * height is the row's natural height, not a height limited by the parent.
     */
    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        holder.itemView.measure(0,0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        ModelPatient model = mData.get(position);
        PatientViewHolder holder = (PatientViewHolder) viewHolder;
        GlideImageLoader.getInstance().displayCircleImage(mContext, model.getAvatar(), holder.imageView1);
        holder.textView1.setText(model.getRealname());
        // Sex code 1 gives 男 and 2 gives 女. Any other code leaves the text empty, so sex 0 with
        // age 30 shows " 30岁" with a leading space.
        String sex = "";
        if (model.getSex() == 1) {
            sex = "男";
        } else if (model.getSex() == 2) {
            sex = "女";
        }
        holder.textView3.setText(model.getLast_message_time());
        holder.textView2.setText(sex + " "+model.getAge()+"岁");
        // Only the row at mData.size() - 1 loses its divider; with 5 patients that is position 4.
        // Visibility is set on every bind, so a recycled holder never keeps a hidden divider from
        // an earlier last row.
        holder.divider.setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);
    }


    public class PatientViewHolder extends BaseViewHolder {

        ImageView imageView1;
        TextView textView1,textView2,textView3,textView4;
        View divider;

        public PatientViewHolder(View convertView) {
            super(convertView);
            imageView1 = convertView.findViewById(R.id.imageView1);
            textView1 = convertView.findViewById(R.id.textView1);
            textView2 = convertView.findViewById(R.id.textView2);
            textView3 = convertView.findViewById(R.id.textView3);
            textView4 = convertView.findViewById(R.id.textView4);
            divider = convertView.findViewById(R.id.divider);
        }
    }
}
