/*
 * Shows a scrolling list of expert studios and lets the user ask to join one. onBindBaseViewHolder
 * fills each row from the ModelExpertStudio at that position and sets the status button from
 * getUser_is_member. Only state 0 gets a click handler, which asks for confirmation and then calls
 * submitApply. submitApply sends the join request and, depending on the reply, writes the new
 * membership state back into mData and refreshes that single row, so the next bind shows the
 * updated button.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelExpertStudio;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows come from the mData list held by BaseAutoLoadMoreAdapter; this class only supplies the row
 * layout, the binding and the join request.
 */
public class AdapterExpertStudioAutoLoad extends BaseAutoLoadMoreAdapter<ModelExpertStudio> {

    public AdapterExpertStudioAutoLoad(Context mContext, WrapRecyclerView mRecyclerView, ArrayList<ModelExpertStudio> mData) {
        super(mContext, mRecyclerView, mData);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but with attachToRoot false, so the RecyclerView attaches the
        // row itself.
        return new StudioViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_expert_studio, parent, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        return 0;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        StudioViewHolder holder = (StudioViewHolder) baseHolder;
        // Declared final so the click listeners created below can still read this studio when they
        // fire.
        final ModelExpertStudio studio = mData.get(position);
        holder.tvRoomName.setText(studio.getRoom_name());
        //医院
        if (TextUtils.isEmpty(studio.getHospital())) {
            // INVISIBLE rather than GONE keeps the hospital line's space, so rows with and without
            // a hospital keep the same layout.
            holder.tvHospital.setVisibility(View.INVISIBLE);
        } else {
            holder.tvHospital.setVisibility(View.VISIBLE);
            holder.tvHospital.setText(studio.getHospital());
        }
        //图片
        GlideImageLoader.getInstance().displayImageWithoutPlaceHolder(mContext, studio.getExpert_img(), holder.ivExpertStudio);
        // The divider is hidden only on the first row, so no line sits above the top item.
        if (position == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        holder.tvParams1.setText("帖子:" + studio.getPost_num());
        holder.tvParams2.setText("成员:" + studio.getConcern_num());
        // Each case sets the text, activated, enabled and click listener together, because a
        // recycled holder still carries whatever the previous row set.
        switch (studio.getUser_is_member()) {
            case 0://0未申请加入，显示申请按钮。
                holder.tvStatus.setText("加入TA");
                holder.tvStatus.setActivated(false);
                holder.tvStatus.setEnabled(true);
                holder.tvStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The join request is sent only after the user picks the confirm button;
                        // the cancel button has no listener and just closes the dialog.
                        AlertDialog dialog = CommonMethod.getAlertDialog(mContext, "提示", "确定要加入 " + studio.getRoom_name() + " 吗?", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitApply(position, studio.getRoom_id());
                            }
                        }, "取消", null);
                        dialog.show();
                    }
                });
                break;
            case 1://1已经是成员了，显示已加入
                holder.tvStatus.setText("已加入");
                holder.tvStatus.setActivated(false);
                // Already a member: the button is disabled and has no listener, so it cannot start
                // another request.
                holder.tvStatus.setEnabled(false);
                holder.tvStatus.setOnClickListener(null);
                break;
            case 2://2已申请加入(等待审核)，显示申请中(不可点)，
                holder.tvStatus.setText("申请中");
                // Pending review is shown through the activated state; the view stays enabled but
                // has its listener removed, so tapping does nothing.
                holder.tvStatus.setActivated(true);
                holder.tvStatus.setEnabled(true);
                holder.tvStatus.setOnClickListener(null);
                break;
        }
        //更新日期
        if (TextUtils.isEmpty(studio.getLast_post())) {
            holder.llUpdateStatus.setVisibility(View.INVISIBLE);
        } else {
            holder.llUpdateStatus.setVisibility(View.VISIBLE);
            holder.tvUpdateStatus.setText(studio.getLast_post());
        }
    }

    /**
     * Shows a progress dialog, posts the room id to expertstudio/roomjoin, and dismisses the
     * dialog first in both callbacks so it does not stay up after a reply. position is the mData
     * index captured when the row was bound.
     */
    private void submitApply(final int position, int mRoomId) {
        final AlertDialog dialog = MyProgressDialog.createDialog(mContext, "处理中...");
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        // The id is sent as a string because the params map holds only strings.
        params.put("room_id", mRoomId + "");//工作室id
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("expertstudio/roomjoin", params, new SimpleTextRequest.RequestCallback() {

            @Override
            public void onResultFail(ModelJsonEncode encode) {
                dialog.dismiss();
                if (encode != null) {
                    // Error 1003 means an application already exists, so the row is moved to the
                    // pending state 2 instead of being left joinable.
                    if (encode.getError() == 1003) {//1003:已申请过加入
                        mData.get(position).setUser_is_member(2);
                        // The notified index is position plus one, one past the mData index; keep
                        // this offset matched to how BaseAutoLoadMoreAdapter numbers its rows.
                        AdapterExpertStudioAutoLoad.this.notifyOneItemChanged(position + 1);
                    } else if (encode.getError() == 1004) {
                        CommonMethod.checkUserAuth(mContext, true);
                    }
                    // The server message is shown for every error that has a body, including 1003
                    // and 1004.
                    CommonMethod.showToast(mContext, encode.getMsg());
                } else {
                    // A null encode gets a generic failure message instead.
                    CommonMethod.showToast(mContext, "提交申请失败，请稍后再试");
                }
            }

            @Override
            public void onResultSuccess(String result) {
                dialog.dismiss();
                CommonMethod.showToast(mContext, "提交申请成功，已加入");
                // A successful reply sets state 1 so the rebound row shows the disabled joined
                // label.
                mData.get(position).setUser_is_member(1);
                AdapterExpertStudioAutoLoad.this.notifyOneItemChanged(position + 1);
            }
        });
    }

    /**
     * Looks up each child view once, when the holder is created, so binding does not repeat
     * findViewById.
     */
    private class StudioViewHolder extends BaseViewHolder {

        TextView tvRoomName, tvHospital, tvStatus, tvParams1, tvParams2, tvUpdateStatus;
        ImageView ivExpertStudio;
        View llUpdateStatus, line;

        StudioViewHolder(View itemView) {
            super(itemView);
            tvRoomName = (TextView) itemView.findViewById(R.id.tv_room_name);
            tvHospital = (TextView) itemView.findViewById(R.id.tv_hospital);
            tvParams1 = (TextView) itemView.findViewById(R.id.tv_params1);
            tvParams2 = (TextView) itemView.findViewById(R.id.tv_params2);
            ivExpertStudio = (ImageView) itemView.findViewById(R.id.iv_expert_studio);
            line = itemView.findViewById(R.id.v_line);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            llUpdateStatus = itemView.findViewById(R.id.ll_update_status);
            tvUpdateStatus = (TextView) itemView.findViewById(R.id.tv_update_status);
        }
    }
}
