/*
 * Binds statistic rows that show a title, a count and that count's share of a total set through
 * setAllCount. A row whose title is empty is shown as a separator view instead. Each bind fades
 * the row in, with a duration that grows with the position and is capped at 500 ms.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJointDataInfo;
import com.mivator.jiujiugk.common.MyAnimationUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdapterJointDataInfo extends RecyclerView.Adapter<AdapterJointDataInfo.JointDataViewHolder> {

    private Context mContext;
    private ArrayList<ModelJointDataInfo> mList;

    /**
     * Kept as a float so the division gives a fractional share; set it before binding, because
     * while it is 0 every row shows 0%.
     */
    private float mAllCount;

    private DecimalFormat format;

    private int mOldPostion;

    public AdapterJointDataInfo(Context context, ArrayList<ModelJointDataInfo> list) {
        this.mContext = context;
        this.mList = list;

        // Two fixed decimals, so 3 out of 8 shows as 37.50.
        format = new DecimalFormat("0.00");

        mOldPostion = -1;
    }


    public void setAllCount(int allCount) {
        this.mAllCount = allCount;
    }


    @Override
    public JointDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_joint_data_info, parent, false);
        return new JointDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(JointDataViewHolder holder, int position) {
        ModelJointDataInfo modelJointDataInfo = mList.get(position);
        if (TextUtils.isEmpty(modelJointDataInfo.getTitle())) {
            holder.ll_item.setVisibility(View.GONE);
            holder.v_part.setVisibility(View.VISIBLE);
        } else {
            holder.ll_item.setVisibility(View.VISIBLE);
            holder.v_part.setVisibility(View.GONE);

            holder.tv_title.setText(modelJointDataInfo.getTitle());
            holder.tv_count.setText(modelJointDataInfo.getNumber()+"");
            // For example, number 3 with mAllCount 8 gives 3 / 8 * 100 = 37.5, shown as 37.50%.
            if (mAllCount != 0) {
                holder.tv_percent.setText(format.format(modelJointDataInfo.getNumber()/mAllCount*100) + "%");
            } else {
                holder.tv_percent.setText("0%");
            }
        }

        // The fade duration is the position clamped to 1..5, times 100 ms: position 0 gives 100, 3
        // gives 300 and 9 gives 500. The sign is flipped when the bound position is below the
        // previous one, but Math.abs drops it, so scroll direction does not change the duration.
        int cur = position;
        if (position > 5) {
            cur = 5;
        } else if (cur == 0) {
            cur = 1;
        }

        if (position < mOldPostion) {
            cur = -cur;
        }
        // Shared across all binds: it tracks the last bound position and starts at -1, so the
        // first bind never counts as a move backwards.
        mOldPostion = position;

        // With false, each added animation keeps its own interpolator instead of sharing the
        // set's.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(MyAnimationUtils.alphaAnimation(0, 1f, Math.abs(cur*100)));
        holder.itemView.startAnimation(set);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class JointDataViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_item;

        private TextView tv_title;

        private TextView tv_count;

        private TextView tv_percent;

        private View v_part;

        public JointDataViewHolder(View itemView) {
            super(itemView);

            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_title = (TextView) itemView.findViewById(R.id.tv_item_title);
            tv_count = (TextView) itemView.findViewById(R.id.tv_item_count);
            tv_percent = (TextView) itemView.findViewById(R.id.tv_item_percent);
            v_part = itemView.findViewById(R.id.v_part);
        }
    }

}
