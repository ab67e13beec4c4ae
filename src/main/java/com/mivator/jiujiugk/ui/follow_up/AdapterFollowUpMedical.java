/*
 * Shows one row per patient medical record, drawing name, record number, sex, age, dates,
 * treatment type and a follow-up progress bar into the medical half of the item_follow_up layout.
 * A row tap is forwarded with its position to OnFollowUpItemClickListener. The row's menu button
 * opens a two-entry DropdownMenu: the first entry opens ActivityPatientInfo with the record, and
 * the other asks for confirmation and then sends a delete request to the server. When the server
 * reports success, OnMedicalDeletedListener is told the row's position; the adapter itself does
 * not remove the item, so the owner of the list must do that and refresh.
 */
package com.mivator.jiujiugk.ui.follow_up;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelFollowUpMedical;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMenu;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.DropdownMenu;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shares BaseAutoLoadMoreAdapter's paging and holder plumbing, and its mData and mContext, with
 * AdapterFollowUp.
 */
public class AdapterFollowUpMedical extends BaseAutoLoadMoreAdapter<ModelFollowUpMedical> {

    private OnFollowUpItemClickListener mClickListener;
    /**
     * Called only after the server confirms a deletion, never on failure or cancel.
     */
    private OnMedicalDeletedListener mDeletedListener;
    //弹出菜单列表
    private ArrayList<ModelMenu> mMenuList;

    public AdapterFollowUpMedical(Context context, WrapRecyclerView listView, ArrayList<ModelFollowUpMedical> data) {
        super(context, listView, data);
        initMenuList();
    }

    //初始化下拉菜单列表
    private void initMenuList() {
        // Edit must stay at index 0; onItemClick treats every other index as delete.
        mMenuList = new ArrayList<>();
        ModelMenu menuEdit = new ModelMenu();
        menuEdit.setImg(R.mipmap.ic_edit);
        menuEdit.setText("修改");
        ModelMenu menuDelete = new ModelMenu();
        menuDelete.setImg(R.mipmap.ic_del);
        menuDelete.setText("删除");
        mMenuList.add(menuEdit);
        mMenuList.add(menuDelete);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_follow_up, parent, false);
        return new FollowUpViewHolder(v);
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // Spec 0 is UNSPECIFIED, so the measured height is the row's natural height.
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, final int position) {
        final FollowUpViewHolder fHolder = (FollowUpViewHolder) baseHolder;
        // The opposite visibility of AdapterFollowUp on the same layout; reset each bind because
        // holders are recycled.
        fHolder.ll_medicalRecode.setVisibility(View.VISIBLE);
        fHolder.ll_followUp.setVisibility(View.GONE);

        //获取对象
        final ModelFollowUpMedical modelFollowUp = mData.get(position);
        if (modelFollowUp != null) {
            //菜单按钮（修改、删除）
            fHolder.iv_menu_medical.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DropdownMenu menu = new DropdownMenu.Builder(mContext)
                            .setMenuItem(mMenuList)
                            .setTextColor(Color.WHITE)
                            .setWidth(260)
                            .setOnItemClickListener(new DropdownMenu.OnMenuItemClickListener() {
                                @Override
                                public void onItemClick(View view, int p) {
                                    if (p == 0) {
                                        //修改
                                        Intent intent = new Intent(mContext, ActivityPatientInfo.class);
                                        intent.putExtra("medical", modelFollowUp);
                                        intent.putExtra("canedit", true);
                                        // canedit and isCreate are both passed as true, whatever
                                        // the record holds.
                                        intent.putExtra("isCreate", true);
                                        mContext.startActivity(intent);
                                    } else {
                                        //删除
                                        deleteAdverseEvent(modelFollowUp, position);
                                    }
                                }
                            })
                            .create();
                    int[] position = new int[2];
                    fHolder.iv_menu_medical.getLocationOnScreen(position);
                    // Fixed pixel offsets put the menu 200 px left of the icon and 30 px above its
                    // bottom edge; they are not scaled by screen density.
                    menu.showAtLocation(fHolder.iv_menu_medical, Gravity.NO_GRAVITY, position[0] - 200, position[1] + fHolder.iv_menu_medical.getMeasuredHeight() - 30);
                }
            });

            //随访进度显示
            int completeCount = modelFollowUp.getOvercount();
            int totalCount = modelFollowUp.getNoovercount() + completeCount;
            if (totalCount > 0) {
                fHolder.pv_followUp.setProgress(completeCount, totalCount);
            } else {
                fHolder.pv_followUp.setProgress(0.0F);
            }

            //设置点击事件
            fHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onItemClick(v, position);
                    }
                }
            });

            //病历部分数据填充
            fHolder.tv_medicalName.setText(modelFollowUp.getPatient_name());
            // An empty record id leaves the field blank instead of showing the bare label.
            if (TextUtils.isEmpty(modelFollowUp.getRecord_id())) {
                fHolder.tv_medicalNum.setText("");
            } else {
                fHolder.tv_medicalNum.setText("病历号: " + modelFollowUp.getRecord_id());
            }
            // Sex 2 shows nothing, 0 shows 女 (female), and any other value shows 男 (male).
            fHolder.tv_medicalSex.setText(modelFollowUp.getSex() == 2 ? "" : modelFollowUp.getSex() == 0 ? "女" : "男");
            // Zero or negative ages are shown blank rather than as 0岁.
            if (modelFollowUp.getAge() <= 0) {
                fHolder.tv_medicalAge.setText("");
            } else {
                fHolder.tv_medicalAge.setText(modelFollowUp.getAge() + "岁");
            }
            fHolder.tv_nextFollowDate.setText(modelFollowUp.getSurvey_at());
            fHolder.tv_medicalCreateDate.setText(modelFollowUp.getCreated_at());
            fHolder.tv_nextFollowCountdown.setText(modelFollowUp.getDays());
            // An empty treatment title falls back to a "not chosen" label.
            if (!TextUtils.isEmpty(modelFollowUp.getZl_title())) {
                fHolder.tv_medicalType.setText("治疗方式: " + modelFollowUp.getZl_title());
            } else {
                fHolder.tv_medicalType.setText("治疗方式: 未选择");
            }
        }
    }

    /**
     * Runs in four steps: confirm dialog, progress dialog, a request to wcsystem/deletecases keyed
     * by wc_user_id, then a toast on failure or the deleted callback on success; the cancel button
     * has no listener, so it only closes the dialog.
     */
    private void deleteAdverseEvent(final ModelFollowUpMedical modelFollowUp, final int position) {
        CommonMethod.getAlertDialog(mContext, mContext.getString(R.string.app_tip), mContext.getString(R.string.str_delete_confirmation), mContext.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //显示正在删除对话框
                final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, mContext.getString(R.string.deleting));
                progressDialog.show();

                HashMap<String, String> map = new HashMap<>();
                // The numeric id is turned into a string because the request map holds only
                // strings.
                map.put("wc_user_id", modelFollowUp.getWc_user_id() + "");
                new SimpleTextRequest().execute("wcsystem/deletecases", map, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode encode) {
                        progressDialog.dismiss();
                        // A null encode means there is no server message, so the generic
                        // delete-error string is shown.
                        CommonMethod.showToast(mContext, encode == null ? mContext.getString(R.string.delete_error) : encode.getMsg());
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        // The progress dialog is closed on both outcomes before anything else
                        // runs.
                        progressDialog.dismiss();
                        if (mDeletedListener != null) {
                            // position is the one captured when the row was bound.
                            mDeletedListener.onDeleted(position);
                        }
                    }
                });
            }
        }, mContext.getString(R.string.str_cancel), null).show();
    }

    public void setOnFollowUpItemClickListener(OnFollowUpItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnMedicalDeletedListener(OnMedicalDeletedListener listener) {
        mDeletedListener = listener;
    }

    //随访信息view管理器
    public class FollowUpViewHolder extends BaseViewHolder {
        //病历信息
        LinearLayout ll_medicalRecode;
        ProgressView pv_followUp;
        TextView tv_medicalName;
        TextView tv_medicalNum;
        TextView tv_medicalSex;
        TextView tv_medicalAge;
        TextView tv_operationDate;
        TextView tv_nextFollowDate;
        TextView tv_nextFollowCountdown;
        TextView tv_medicalCreateDate;
        ImageView iv_menu_medical;
        TextView tv_medicalType;

        //随访信息
        LinearLayout ll_followUp;


        public FollowUpViewHolder(View itemView) {
            super(itemView);
            //病历信息
            ll_medicalRecode = (LinearLayout) itemView.findViewById(R.id.ll_medical_record);
            pv_followUp = (ProgressView) itemView.findViewById(R.id.pv_follow_up);
            tv_medicalName = (TextView) itemView.findViewById(R.id.tv_medical_name);
            tv_medicalNum = (TextView) itemView.findViewById(R.id.tv_medical_num);
            tv_medicalSex = (TextView) itemView.findViewById(R.id.tv_medical_sex);
            tv_medicalAge = (TextView) itemView.findViewById(R.id.tv_medical_age);
            tv_operationDate = (TextView) itemView.findViewById(R.id.tv_oper_date);
            tv_nextFollowDate = (TextView) itemView.findViewById(R.id.tv_next_follow_date);
            tv_nextFollowCountdown = (TextView) itemView.findViewById(R.id.tv_next_follow_countdown);

            tv_medicalCreateDate = (TextView) itemView.findViewById(R.id.tv_medical_create_date);
            iv_menu_medical = (ImageView) itemView.findViewById(R.id.iv_menu_medical);
            tv_medicalType = (TextView) itemView.findViewById(R.id.tv_medical_type);

            //随访信息
            ll_followUp = (LinearLayout) itemView.findViewById(R.id.ll_follow_up);
        }
    }

    /**
     * 数据项点击事件接口
     */
    public interface OnFollowUpItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Receives the adapter position of a record the server has deleted; the implementer must drop
     * that item from the data and notify the adapter.
     */
    public interface OnMedicalDeletedListener {
        void onDeleted(int position);
    }
}
