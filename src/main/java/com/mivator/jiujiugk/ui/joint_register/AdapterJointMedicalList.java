/*
 * Shows a list of joint medical history records, each row giving a title, a creation time and a
 * review status, and in mode 0 lets the user swipe a row open and delete it. Rows are inflated in
 * onCreateBaseViewHolder and filled from mData in onBindBaseViewHolder. A tap on a row's surface
 * view is passed to mOnItemClickListener with the row position. Deleting runs a confirmation
 * dialog, then a request to jointMedicalHistory/delete, and only on success drops the record from
 * mData and redraws the list. The statu field, fixed at construction, decides both whether rows
 * can be swiped and how the status text is coloured.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJointMedical;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.AutoLoadMoreSwipeRecyclerAdapter;
import com.mivator.jiujiugk.widget.swipe.SimpleSwipeListener;
import com.mivator.jiujiugk.widget.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterJointMedicalList extends AutoLoadMoreSwipeRecyclerAdapter<ModelJointMedical> {
    /**
     * Display mode set by the constructor: 0 turns on swipe-to-delete, 2 makes every status red,
     * and any other value colours each row by its own status text.
     */
    private int statu = -1;

    public AdapterJointMedicalList(Context context, WrapRecyclerView recyclerView, ArrayList<ModelJointMedical> data, int statu) {
        super(context, recyclerView, data);
        this.statu = statu;
    }

    @Override
    public BaseAutoLoadMoreAdapter.BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(mContext).inflate(R.layout.item_joint_medical_item, parent, false);
        return new JointMedicalViewHolder(view);
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so the row reports the height
        // its content wants, whatever the parent's size.
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseAutoLoadMoreAdapter.BaseViewHolder viewHolder, final int position) {
        JointMedicalViewHolder holder = (JointMedicalViewHolder) viewHolder;
        // Backgrounds alternate by parity: positions 0 and 2 get white, 1 and 3 get bg_color.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundResource(R.color.white);
        } else {
            holder.itemView.setBackgroundResource(R.color.bg_color);
        }
        final ModelJointMedical model = mData.get(position);
        holder.textView1.setText(model.getTitle());
        holder.textView2.setText(model.getCreated_at());
        holder.textView3.setText(model.getStatus());
        // Mode 2 overrides status-based colouring; otherwise only the exact text 审核通过 (approved)
        // gets the theme colour, and every other status, including null, is red because equals is
        // called on the literal.
        if (statu == 2) {
            holder.textView3.setTextColor(CommonMethod.getColor(mContext, R.color.red));
        } else if ("审核通过".equals(model.getStatus())) {
            holder.textView3.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
        } else {
            holder.textView3.setTextColor(CommonMethod.getColor(mContext, R.color.red));
        }
        // The listener goes on the swipe layout's surface view, so taps on the visible row content
        // reach it; the position reported is the one captured at bind time.
        holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        // Only mode 0 rows can be swiped, and PullOut slides the hidden delete area in beside the
        // surface view.
        if (statu == 0) {
            holder.swipeLayout.setSwipeEnabled(true);
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent until the user confirms in the dialog; the cancel button is
                    // given no listener.
                    CommonMethod.getAlertDialog(mContext, "提示", "确认删除？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, String> params = new HashMap<>();
                            // The id is turned into a string by appending an empty string, because
                            // params holds only strings.
                            params.put("joint_medical_history_id", model.getJoint_medical_history_id()
                                    + "");
                            SimpleTextRequest request = new SimpleTextRequest();
                            request.execute("jointMedicalHistory/delete", params, new SimpleTextRequest.RequestCallback() {
                                @Override
                                public void onResultSuccess(String result) {
                                    // Removes the entry for the record that was deleted, then
                                    // refreshes the whole list.
                                    mData.remove(model);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onResultFail(ModelJsonEncode encode) {
                                    // A null encode falls back to a fixed message (delete failed,
                                    // try again later); otherwise the server-supplied message is
                                    // shown.
                                    CommonMethod.showToast(mContext, encode == null ? "删除失败,请稍后再试" : encode.getMsg());
                                }
                            });
                        }
                    }, "取消", null).show();
                }
            });
            mItemManger.bind(holder.itemView, position);
        } else {
            holder.swipeLayout.setSwipeEnabled(false);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever the position.
        return R.id.swipe;
    }

    /**
     * The swipe listener is attached once per holder here, not on each bind, so every opening of a
     * row plays the Tada animation on the delete icon for 500 ms after a 100 ms delay.
     */
    private class JointMedicalViewHolder extends BaseAutoLoadMoreAdapter.BaseViewHolder {
        SwipeLayout swipeLayout;
        TextView textView1;
        TextView textView2;
        TextView textView3;
        LinearLayout delete;

        public JointMedicalViewHolder(View v) {
            super(v);
            swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe);
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.ivdelete));
                }
            });
            textView1 = (TextView) v.findViewById(R.id.tv_name);
            textView2 = (TextView) v.findViewById(R.id.textView2);
            textView3 = (TextView) v.findViewById(R.id.textView3);
            delete = (LinearLayout) v.findViewById(R.id.ll_delete);
        }
    }
}
