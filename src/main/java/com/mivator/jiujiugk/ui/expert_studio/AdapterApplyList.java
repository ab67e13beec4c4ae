/*
 * Lists ModelMember applicants with avatar, name, hospital, department and zhicheng. A pending row
 * (isAgreed 0) shows agree and refuse buttons, and each button asks for confirmation before
 * posting to expertstudio/agreejoin with is_pass 1 or 2. On success the row's model is updated to
 * that value and only that row is rebound, so it switches to a colored state label. A failure
 * shows the server message, or a fallback toast when nothing was returned.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMember;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

class AdapterApplyList extends BaseAutoLoadMoreAdapter<ModelMember> {
    public AdapterApplyList(Context context, WrapRecyclerView recyclerView, ArrayList<ModelMember> list) {
        super(context, recyclerView, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_es_apply, parent, false);
        return new ApplyViewHolder(view);
    }

    /**
     * measure(0, 0) passes an UNSPECIFIED spec of size 0 for both axes, so the measured height is
     * the row's natural height, with no limit from the parent.
     */
    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, final int position) {
        ApplyViewHolder holder = (ApplyViewHolder) baseHolder;
        ModelMember model = mData.get(position);
        if (model != null) {
            GlideImageLoader.getInstance().displayCircleImage(mContext, model.getImg(), holder.ivAvatar);
            holder.tvName.setText(model.getName());
            holder.tvHospital.setText(model.getHospital());
            holder.tvDepartment.setText(model.getKeshi());
            holder.tvZhicheng.setText(model.getZhicheng());
            // isAgreed 0 means pending and shows both buttons. 1 shows the green "已同意" label, and
            // any other value falls to the orange "已拒绝" label.
            if (model.getIsAgreed() == 0) {
                holder.tvAgree.setVisibility(View.VISIBLE);
                holder.tvRefuse.setVisibility(View.VISIBLE);
                holder.tvState.setVisibility(View.GONE);
                // Listeners are set again on every bind because holders are recycled. The final
                // position captured here is the one used when the dialog is confirmed.
                holder.tvAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog dialog = CommonMethod.getAlertDialog(mContext, "提示", "确定同意吗？",
                                "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 1 is the is_pass value for agreeing; on success it is
                                        // also stored as isAgreed, so the rebind takes the "已同意"
                                        // branch.
                                        submitAgree(position, 1);
                                    }
                                }, "取消", null);
                        dialog.show();
                    }
                });
                holder.tvRefuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog dialog = CommonMethod.getAlertDialog(mContext, "提示", "确定拒绝吗？",
                                "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 2 is the is_pass value for refusing; once stored as
                                        // isAgreed it is neither 0 nor 1, so the rebind shows
                                        // "已拒绝".
                                        submitAgree(position, 2);
                                    }
                                }, "取消", null);
                        dialog.show();
                    }
                });
            } else {
                holder.tvAgree.setVisibility(View.GONE);
                holder.tvRefuse.setVisibility(View.GONE);
                if (model.getIsAgreed() == 1) {
                    holder.tvState.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
                    holder.tvState.setText("已同意");
                } else {
                    holder.tvState.setTextColor(CommonMethod.getColor(mContext, R.color.orange));
                    holder.tvState.setText("已拒绝");
                }
                holder.tvState.setVisibility(View.VISIBLE);
            }
        }
    }

    private void submitAgree(final int position, final int isPass) {
        // The progress dialog is dismissed in both the success and the failure callback, so it
        // never outlives the request.
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, "处理中...");
        progressDialog.show();
        HashMap<String, String> paramsMap = new HashMap<>();
        // The member id is read from the list at the bound position when the request is built, so
        // the list must not shift between binding and confirming.
        paramsMap.put("member_id", "" + mData.get(position).getMember_id());
        paramsMap.put("is_pass", "" + isPass);
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("expertstudio/agreejoin", paramsMap, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                progressDialog.dismiss();
                // Only the local model changes; notifyOneItemChanged rebinds that single row,
                // which then hides the buttons and shows the state label.
                mData.get(position).setIsAgreed(isPass);
                notifyOneItemChanged(position);
            }

            @Override
            public void onResultFail(ModelJsonEncode encode) {
                progressDialog.dismiss();
                // A null encode gets a generic retry message; otherwise the server's own message
                // is shown.
                CommonMethod.showToast(mContext, encode == null ? "操作失败，请稍后再试" : encode.getMsg());
            }
        });
    }

    private class ApplyViewHolder extends BaseViewHolder {
        ImageView ivAvatar;
        TextView tvName, tvHospital, tvDepartment, tvZhicheng, tvAgree, tvRefuse, tvState;

        public ApplyViewHolder(View v) {
            super(v);
            ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvHospital = (TextView) v.findViewById(R.id.tv_hospital);
            tvDepartment = (TextView) v.findViewById(R.id.tv_department);
            tvZhicheng = (TextView) v.findViewById(R.id.tv_zhicheng);
            tvAgree = (TextView) v.findViewById(R.id.tv_agree);
            tvRefuse = (TextView) v.findViewById(R.id.tv_refuse);
            tvState = (TextView) v.findViewById(R.id.tv_state);
        }
    }

    public interface OnApplyClickListener {
        void onAgreeClick(int position);

        void onRefuseClick(int position);
    }

    private OnApplyClickListener mListener;

    public void setOnApplyClickListener(OnApplyClickListener listener) {
        mListener = listener;
    }
}
