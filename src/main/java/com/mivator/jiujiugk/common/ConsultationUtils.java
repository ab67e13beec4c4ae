package com.mivator.jiujiugk.common;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelAdvisoryOrder;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.bean.ModelTask;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.consultation.ActivityCommunionExpert;
import com.mivator.jiujiugk.ui.consultation.ActivityConsultationInfo;
import com.mivator.jiujiugk.ui.consultation.ActivityOrderExpertCon;
import com.mivator.jiujiugk.ui.patient.ActivityPatientInfo;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import io.rong.imkit.RongIM;

import java.util.HashMap;

/**
 * Static helpers that open a chat screen from a task-list click. Every entry point does nothing at
 * all while RongIM.getInstance() is null.
 */
public class ConsultationUtils {

    /**
     * 点击任务消息列表  处理点击事件 去除数字 跳转会话页面
     *
     * @param context
     * @param task
     * @param itemView
     */
    public static void handleTaskClick(final Context context, final ModelTask task, View itemView) {
        // When RongIM is not ready, the click does nothing: the badge stays and no request is
        // made.
        if (RongIM.getInstance() != null) {
            switch (task.getIs_consultation()) {

                // Acts only when the signed-in user is this task's doctor. For anyone else the
                // click is a no-op.
                case 0:  // 普通会话，来自医生
                    if (task.getDoctor_id() == CommonField.user.getUser_id()) {
                        itemView.findViewById(R.id.tv_task_num).setVisibility(View.INVISIBLE);
                        // 移除未读数字
                        UnreadMsgUtil.setUnreadNumPatient(context, CommonField.UnreadMsgCountPatient - task.getNew_message_count());
                        // The badge total has already been reduced by this task's count, e.g. 7 -
                        // 3 = 4. Clearing the count here means the call below is passed 0.
                        task.setNew_message_count(0);
                        // 开始会话 并且消除任务未读 (开启医生-医生会话)
                        getPatientInfoStartCommonChat(context, task.getPatient_id(), 2, task.getNew_message_count());
                    }
                    break;
                case 1: // 专家会话

                    // The expert check runs first, so a user who is both the expert and the doctor
                    // gets the expert screen. Both branches open target fragment 3.
                    if (task.getExpert_id() == CommonField.user.getUser_id()) {
                        itemView.findViewById(R.id.tv_task_num).setVisibility(View.INVISIBLE);
                        // 移除未读数字
                        UnreadMsgUtil.setUnreadNumPatient(context, CommonField.UnreadMsgCountPatient - task.getNew_message_count());
                        task.setNew_message_count(0);
                        // 开始会话 并且消除任务未读 （开启专家-医生会话）
                        getPatientInfoStartExpertChat(context, task.getPatient_id(), 3, task.getNew_message_count());
                    } else if (task.getDoctor_id() == CommonField.user.getUser_id()) {
                        itemView.findViewById(R.id.tv_task_num).setVisibility(View.INVISIBLE);
                        // 移除未读数字
                        UnreadMsgUtil.setUnreadNumPatient(context, CommonField.UnreadMsgCountPatient - task.getNew_message_count());
                        task.setNew_message_count(0);
                        // 开始会话 并且消除任务未读
                        getPatientInfoStartCommonChat(context, task.getPatient_id(), 3, task.getNew_message_count());
                    }
                    break;
                case 3:// 咨询会话
                    // 移除未读数字
                    itemView.findViewById(R.id.tv_task_num).setVisibility(View.INVISIBLE);
                    // Saved before clearing so the order screen can take it off the doctor badge
                    // after the request succeeds. There is no user-id check in this case.
                    int unreadCount = task.getNew_message_count();
                    task.setNew_message_count(0);
                    // 开始会话
                    getOrderInfoStartConsultation(context, task.getOrder_sn(), 1, unreadCount);
                    break;
                default:
                    // Any other type, 2 included, only shows a toast with the raw type value.
                    CommonMethod.showToast(context, "发起会话失败：" + task.getIs_consultation());
                    break;
            }
        }
    }

    /**
     * 开启 医生-医生会话  ActivityConsultationInfo
     *
     * @param patient_id
     */
    public static void getPatientInfoStartCommonChat(final Context context, int patient_id, final int targetFragment, final int unreadMsgNum) {
        // Loads the patient via patient/info as doctor_id. It opens ActivityPatientInfo when there
        // is no order_sn, otherwise ActivityConsultationInfo.
        if (RongIM.getInstance() != null) {
            // Dismissed in both callbacks. Nothing else closes it.
            final AlertDialog progress = MyProgressDialog.createDialog(context, "处理中...");
            progress.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("doctor_id", CommonField.user.getUser_id() + "");
            params.put("patient_id", patient_id + "");//具体哪个用户
            new SimpleTextRequest().execute("patient/info", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode jsonEncode) {
                    progress.dismiss();
                    CommonMethod.showToast(context, jsonEncode == null ? "操作失败，请稍后再试" : jsonEncode.getMsg());
                }

                @Override
                public void onResultSuccess(String msg) {
                    try {
                        // Dismissed before parsing so the dialog closes even if parsing or
                        // startActivity throws.
                        progress.dismiss();
                        ModelPatient patient = new Gson().fromJson(msg, ModelPatient.class);
                        Intent intent;
                        // A null or empty order_sn means an ordinary patient. Only the
                        // consultation screen receives target_fragment.
                        if (TextUtils.isEmpty(patient.getOrder_sn())) {
                            //普通用户
                            intent = new Intent(context, ActivityPatientInfo.class);
                        } else {
                            intent = new Intent(context, ActivityConsultationInfo.class);
                            intent.putExtra("target_fragment", targetFragment);

                            MyLog.i("开启普通会话：" + patient.getId() + "\t" + patient.getPatient_id() + "\t" + patient.getRealname());
                        }
                        intent.putExtra("patient", patient);
                        context.startActivity(intent);

                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * 开启 专家-医生会话  ActivityCommunionExpert
     *
     * @param patient_id
     */
    public static void getPatientInfoStartExpertChat(final Context context, int patient_id, final int targetFragment, final int unreadMsgNum) {
        // Same flow as the doctor variant but sent as expert_id. A patient with an order goes to
        // ActivityCommunionExpert.
        if (RongIM.getInstance() != null) {
            final AlertDialog progress = MyProgressDialog.createDialog(context, "处理中...");
            progress.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("expert_id", CommonField.user.getUser_id() + "");
            params.put("patient_id", patient_id + "");
            new SimpleTextRequest().execute("patient/info", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode jsonEncode) {
                    progress.dismiss();
                    CommonMethod.showToast(context, jsonEncode == null ? "操作失败，请稍后再试" : jsonEncode.getMsg());
                }

                @Override
                public void onResultSuccess(String msg) {
                    try {
                        Log.d("test", "onResultSuccess: " + msg);
                        progress.dismiss();
                        ModelPatient patient = new Gson().fromJson(msg, ModelPatient.class);
                        Intent intent;
                        if (TextUtils.isEmpty(patient.getOrder_sn())) {
                            //普通用户
                            intent = new Intent(context, ActivityPatientInfo.class);
                        } else {
                            Log.d("test", "开始专家会话: ");
                            intent = new Intent(context, ActivityCommunionExpert.class);
                            MyLog.i("开启专家会话：" + patient.getId() + "\t" + patient.getPatient_id() + "\t" + patient.getRealname() + "\t医生：" + patient.getDoctor_id() + "\t" + patient.getDoctor_name());
                            intent.putExtra("target_fragment", targetFragment);
                        }
                        intent.putExtra("patient", patient);
                        context.startActivity(intent);

                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * 普通咨询订单
     *
     * @param order_sn
     * @param unreadMsgNum
     */
    public static void getOrderInfoStartConsultation(final Context context, String order_sn, final int targetFragment, final int unreadMsgNum) {
        // Fetches the order via subscribe/getorder and opens ActivityOrderExpertCon on the
        // requested fragment.
        if (RongIM.getInstance() != null) {
            final AlertDialog progress = MyProgressDialog.createDialog(context, "处理中...");
            progress.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("order_sn", order_sn);
            params.put("user_id", CommonField.user.getUser_id() + "");
            new SimpleTextRequest().execute("subscribe/getorder", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode jsonEncode) {
                    progress.dismiss();
                    CommonMethod.showToast(context, jsonEncode == null ? "操作失败，请稍后再试" : jsonEncode.getMsg());
                }

                @Override
                public void onResultSuccess(String msg) {
                    // The doctor badge is reduced only on success, by the caller's saved count,
                    // e.g. 10 - 4 = 6.
                    UnreadMsgUtil.setUnreadNumDoctor(context, CommonField.UnreadMsgCountDoctor - unreadMsgNum);

                    progress.dismiss();

                    ModelAdvisoryOrder order = new Gson().fromJson(msg, ModelAdvisoryOrder.class);
                    Intent intent = new Intent(context, ActivityOrderExpertCon.class);
                    intent.putExtra("target_fragment", targetFragment);

                    intent.putExtra("order", order);

                    context.startActivity(intent);

                    // Sent only after the new screen has been started. Any receiver registered for
                    // this action gets it.
                    Intent intentClose = new Intent("com.mivator.jiujiugk.close_order_info");
                    context.sendBroadcast(intentClose);
                }
            });
        }
    }
}
