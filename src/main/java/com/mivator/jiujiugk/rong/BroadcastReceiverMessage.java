/*
 * Turns chat messages delivered by broadcast into status-bar notifications, choosing one of three
 * paths by sender id. Messages from a fixed system sender carry a JSON extra that decides whether
 * CommonMethod shows a notification. Messages from CommonField.ServiceID get a customer-service
 * notification built here. All other senders are treated as consultation chats: they may trigger
 * an order-finished broadcast and, only when another app's task is in front, fetch patient info
 * before notifying. Both notifying paths read sound, vibration and light switches from
 * "jiujiugk_shared" and append the notification id to a comma-separated list under
 * "notification_id".
 */
package com.mivator.jiujiugk.rong;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMessageExtra;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.bean.ModelRongMsg;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityContactCustomerService;
import com.mivator.jiujiugk.ui.consultation.ActivityCommunionExpert;
import com.mivator.jiujiugk.ui.consultation.ActivityConsultationInfo;
import com.mivator.jiujiugk.ui.home.MainActivity;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;

public class BroadcastReceiverMessage extends BroadcastReceiver {
    public BroadcastReceiverMessage() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The RongIM Message arrives as the parcelable extra "message" and must be present, since
        // its sender id is read at once.
        Message message = intent.getParcelableExtra("message");
        String sendId = message.getSenderUserId();
        if ("玖玖骨科".equals(sendId)) {
            // This path casts the content to TextMessage, so it expects the fixed sender to send
            // only text. The extra JSON is parsed into ModelRongMsg, and the visible text is
            // copied in afterwards.
            TextMessage textMessage = (TextMessage) message.getContent();
            ModelRongMsg msg = new Gson().fromJson(textMessage.getExtra(), ModelRongMsg.class);
            // An empty extra parses to null: there is nothing to notify.
            if (msg == null) return;
            msg.setContent(textMessage.getContent());
            // Type 0 is notified and also reported to "push/getadd" with the message id. Types 1,
            // 2, 3 and 11 are only notified, and every other type is dropped without a
            // notification.
            if (msg.getType() == 0) {
                CommonMethod.handlerNotificationMessage(context, msg);
                CommonMethod.appMessageStatics("push/getadd", msg.getId());
            } else if (msg.getType() == 1 || msg.getType() == 2 || msg.getType() == 3 || msg.getType() == 11) {
                CommonMethod.handlerNotificationMessage(context, msg);
            }
        } else if (sendId.equals(CommonField.ServiceID)) {

            // Tapping the notification starts MainActivity with ActivityContactCustomerService
            // above it, so Back from the service screen lands on the main screen.
            Intent activityIntent = new Intent(context, ActivityContactCustomerService.class);

            Intent[] intents = {new Intent(context, MainActivity.class), activityIntent};
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            String name = "玖玖骨科";
            // The sender id must be numeric here. It becomes both the PendingIntent request code
            // and the notification id, so a newer message from the same sender replaces the
            // earlier notification instead of stacking.
            int id = Integer.parseInt(message.getSenderUserId());
            String dis;
            // Only text is shown verbatim; an image gets a fixed image label and any other content
            // a fixed customer-service label.
            if (message.getContent() instanceof TextMessage) {
                dis = ((TextMessage) message.getContent()).getContent();
            } else if (message.getContent() instanceof ImageMessage) {
                dis = "[图片]";
            } else {
                dis = "[客服消息]";
            }

            builder.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
                    .setContentTitle(name).setContentText(dis).setSmallIcon(R.mipmap.ic_launcher);

            NotificationManager manager;
            //获取NotificationManager实例
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code instead of keeping the old ones.
            PendingIntent pendingIntent = PendingIntent.getActivities(context, id, intents, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            SharedPreferences shared = context.getSharedPreferences("jiujiugk_shared", Context.MODE_PRIVATE);
            Notification notification = builder.build();
            // Sound, vibration and lights each default to on and are left off only when their
            // preference was saved as false.
            if (shared.getBoolean("set_message_voice", true)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (shared.getBoolean("set_message_vibrate", true)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (shared.getBoolean("set_message_light", true)) {
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            }

            //记录已发出通知的id
            String ids = shared.getString("notification_id", "");
            // The id list is comma-joined text without duplicates, and wrapping both sides in
            // commas makes the check match whole entries. For example, with ids "12,34" the id 3
            // tests ",12,34," for ",3,", fails, and is appended to give "12,34,3", while 34 leaves
            // the list unchanged.
            if (ids.equals("")) {
                ids += (id + "");
            } else if (!("," + ids + ",").contains("," + id + ",")) {
                ids += "," + id;
            }
            MyLog.i("ids:" + ids);
            shared.edit().putString("notification_id", ids).apply();
            // Assigning instead of OR-ing replaces any flags the builder set; auto-cancel removes
            // the notification once it is tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            //将通知发送到状态栏
            manager.notify(id, notification);
        } else {
            // For any other sender, dis becomes the notification text: text content verbatim,
            // fixed labels for image, voice, rich and unknown content, and the report's own text.
            // extraMessage stays null for report and unknown content.
            MessageContent messageContent = message.getContent();
            String dis = null;
            String extraMessage = null;
            if (messageContent instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) messageContent;
                dis = textMessage.getContent();
                extraMessage = textMessage.getExtra();
            } else if (messageContent instanceof ImageMessage) {
                dis = "[图片]";
                extraMessage = ((ImageMessage)messageContent).getExtra();
            } else if (messageContent instanceof VoiceMessage) {
                dis = "[语音]";
                extraMessage = ((VoiceMessage)messageContent).getExtra();
            } else if (messageContent instanceof RichContentMessage) {
                dis = "[图文]";
                extraMessage = ((RichContentMessage)messageContent).getExtra();
            } else if (messageContent instanceof MessageReport) {
                // A report message tells listeners of the finish-order action that its patient's
                // consultation has ended, independent of the notification built below.
                MessageReport report = (MessageReport) messageContent;
                dis = report.getContent();
                Intent finishIntent = new Intent("com.mivator.jiujiugk.finish_order_message");
                MyLog.i("发送订单结束消息：" + report.getPatient_id());
                finishIntent.putExtra("patient_id", report.getPatient_id());
                context.sendBroadcast(finishIntent);
            } else {
                dis = "[消息]";
            }

            MyLog.i("附加消息：" + extraMessage + "\n" + messageContent);
            // The raw extra, null included, is stored back onto the message object before it is
            // parsed.
            message.setExtra(extraMessage);
            ModelMessageExtra tempExtra = null;
            //解析出额外属性
            try {
                // Malformed JSON is logged and leaves extra null, as a null or empty string also
                // does; a null extra sends both the request and the notification down the no-extra
                // path.
                tempExtra = new Gson().fromJson(extraMessage, ModelMessageExtra.class);
            } catch (JsonSyntaxException e) {
                MyLog.e(e.toString(), e);
            }
            final ModelMessageExtra extra = tempExtra;
            // An extra whose order status is ORDER_STATUS_SUCCESS sends the same finish-order
            // broadcast as a report message, carrying the extra's patient id.
            if (extra != null && "ORDER_STATUS_SUCCESS".equals(extra.getOrder_status())) {
                Intent finishIntent = new Intent("com.mivator.jiujiugk.finish_order_message");
                MyLog.i("发送订单结束消息：" + extra.getPatient_id());
                finishIntent.putExtra("patient_id", extra.getPatient_id());
                context.sendBroadcast(finishIntent);
            }

            // Only the base activity of the top task is compared with this app's package. When it
            // matches, the app is in front and no notification is posted at all.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
            //App不在前台运行时
            if (!info.baseActivity.getPackageName().equals(context.getPackageName())) {
                HashMap<String, String> params = new HashMap<>();
                // Request parameters depend on the extra type. Type 0 asks as expert, while 1 and
                // -1 ask as doctor, each with the extra's patient id; any other type sends empty
                // params. With no extra, the sender id is used as the patient id.
                if (extra != null) {
                    if (extra.getType() == 0) {
                        params.put("expert_id", "" + CommonField.user.getUser_id());
                        params.put("patient_id", "" + extra.getPatient_id());
                    } else if (extra.getType() == 1) {
                        params.put("doctor_id", "" + CommonField.user.getUser_id());
                        params.put("patient_id", "" + extra.getPatient_id());
                    } else if (extra.getType() == -1) {
                        params.put("doctor_id", "" + CommonField.user.getUser_id());
                        params.put("patient_id", "" + extra.getPatient_id());
                    }
                } else {
                    params.put("doctor_id", "" + CommonField.user.getUser_id());
                    params.put("patient_id", "" + message.getSenderUserId());
                }
                // dis is copied into a final local so the anonymous callback can read it.
                final String finalDis = dis;
                // The notification is built only after the "patient/info" request succeeds; on
                // failure only the superclass callback runs and nothing is posted.
                new SimpleTextRequest().execute("patient/info", params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode encode) {
                        super.onResultFail(encode);
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        ModelPatient patient = new Gson().fromJson(result, ModelPatient.class);
                        Intent activityIntent = null;
                        // The second slot starts empty and is filled once the target screen is
                        // chosen below. The array order places MainActivity beneath that screen on
                        // the back stack.
                        Intent[] intents = {new Intent(context, MainActivity.class), activityIntent};
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        String name = null;
                        int id = -1;
                        // Without an extra, the chat counts as a plain patient consultation: the
                        // title is the patient's real name and the id is the patient id.
                        if (extra == null) {
                            activityIntent = new Intent(context, ActivityConsultationInfo.class);
                            name = patient.getRealname();
                            MyLog.i("患者：" + name);
                            id = patient.getPatient_id();
                        } else {
                            // The extra type picks the screen, the title, the target_fragment
                            // index and the id that keys the notification. Type 1 uses the expert
                            // name and expert id with index 3, and 0 uses ActivityCommunionExpert,
                            // the doctor name and doctor id with index 3. Type -1 uses the
                            // patient's name and id with index 2, and any other type does the same
                            // with no index.
                            switch (extra.getType()) {
                                //转诊数据
                                case 1:
                                    activityIntent = new Intent(context, ActivityConsultationInfo.class);
                                    activityIntent.putExtra("target_fragment", 3);
                                    name = patient.getExpert_name();
                                    MyLog.i("转诊，专家：" + name);
                                    id = extra.getExpert_id();
                                    break;

                                //专家会诊，聊天对方为医生
                                case 0:
                                    activityIntent = new Intent(context, ActivityCommunionExpert.class);
                                    name = patient.getDoctor_name();
                                    activityIntent.putExtra("target_fragment", 3);
                                    id = extra.getDoctor_id();
                                    MyLog.i("专家会诊，医生：" + name);
                                    break;
                                //正常问诊数据
                                case -1:
                                    activityIntent = new Intent(context, ActivityConsultationInfo.class);
                                    name = patient.getRealname();
                                    activityIntent.putExtra("target_fragment", 2);
                                    MyLog.i("患者：" + name);
                                    id = patient.getPatient_id();
                                    break;
                                default:
                                    activityIntent = new Intent(context, ActivityConsultationInfo.class);
                                    name = patient.getRealname();
                                    id = patient.getPatient_id();
                                    break;
                            }
                        }
                        // The fetched patient is passed as the "patient" extra to whichever screen
                        // was chosen.
                        activityIntent.putExtra("patient", patient);
                        intents[1] = activityIntent;

                        builder.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
                                .setContentTitle(name).setContentText(finalDis).setSmallIcon(R.mipmap.ic_launcher);

                        NotificationManager manager;
                        //获取NotificationManager实例
                        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


                        // As in the customer-service path, the chosen id serves as both request
                        // code and notification id, so one notification is kept per counterpart
                        // id.
                        PendingIntent pendingIntent = PendingIntent.getActivities(context, id, intents, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(pendingIntent);

                        SharedPreferences shared = context.getSharedPreferences("jiujiugk_shared", Context.MODE_PRIVATE);
                        Notification notification = builder.build();
                        if (shared.getBoolean("set_message_voice", true)) {
                            notification.defaults |= Notification.DEFAULT_SOUND;
                        }
                        if (shared.getBoolean("set_message_vibrate", true)) {
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                        }
                        if (shared.getBoolean("set_message_light", true)) {
                            notification.defaults |= Notification.DEFAULT_LIGHTS;
                        }

                        //记录已发出通知的id
                        String ids = shared.getString("notification_id", "");
                        // The same whole-entry comma check as above keeps each id once in the
                        // stored list.
                        if (ids.equals("")) {
                            ids += (id + "");
                        } else if (!("," + ids + ",").contains("," + id + ",")) {
                            ids += "," + id;
                        }
                        MyLog.i("ids:" + ids);
                        shared.edit().putString("notification_id", ids).apply();
                        // Assignment drops any builder flags and keeps only auto-cancel, so a tap
                        // dismisses the notification.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        //将通知发送到状态栏
                        manager.notify(id, notification);

                    }
                });
            }
        }


    }


}
