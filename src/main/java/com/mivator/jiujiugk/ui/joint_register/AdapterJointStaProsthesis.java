/*
 * Lists prosthesis statistics rows from mList, each showing a title, a count and that count's
 * share of a total set through setAllCount. A row with an empty title is drawn as a separator
 * instead. Views are reused through convertView, with a ViewHolder kept in the view's tag.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJointDataInfo;
import com.mivator.jiujiugk.common.AdapterOldBase;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdapterJointStaProsthesis extends AdapterOldBase {

    ArrayList<ModelJointDataInfo> mList;
    private DecimalFormat format;
    //所有数据条数
    private float mAllCount;

    public AdapterJointStaProsthesis(Context mContext, ArrayList<ModelJointDataInfo> mList) {
        super(mContext);
        this.mList = mList;
        // The 0.00 pattern always prints two decimals, so 37.5 becomes 37.50.
        format = new DecimalFormat("0.00");
    }

    /**
     * Until this is called the total stays 0, and every row shows 0%.
     */
    public void setAllCount(int mAllCount) {
        this.mAllCount = mAllCount;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.item_joint_data_info, parent, false);
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_title);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_item_count);
            holder.tv_percent = (TextView) convertView.findViewById(R.id.tv_item_percent);
            holder.v_part = convertView.findViewById(R.id.v_part);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ModelJointDataInfo info = mList.get(position);
        // An empty or null title marks a separator row that hides the data block and shows v_part;
        // both visibilities are set each time because convertView may come from the other kind of
        // row.
        if (TextUtils.isEmpty(info.getTitle())) {
            holder.ll_item.setVisibility(View.GONE);
            holder.v_part.setVisibility(View.VISIBLE);
        } else {
            holder.ll_item.setVisibility(View.VISIBLE);
            holder.v_part.setVisibility(View.GONE);
            holder.tv_title.setText(info.getTitle());
            holder.tv_count.setText(info.getNumber() + "");
            if (mAllCount != 0) {
                // For example, number 3 with a total of 8 gives 3 / 8 * 100 = 37.5, printed as
                // 37.50%; a zero total is caught first, so an infinite or NaN value is never
                // printed.
                holder.tv_percent.setText(format.format(info.getNumber() / mAllCount * 100) + "%");
            } else {
                holder.tv_percent.setText("0%");
            }
        }

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout ll_item;
        private TextView tv_title, tv_count, tv_percent;
        private View v_part;
    }
}
