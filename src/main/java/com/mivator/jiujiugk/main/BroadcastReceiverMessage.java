/*
 * Handles IM messages delivered as a broadcast with a RongIM Message in the "message" extra. It
 * turns the content type into preview text and reads its extra JSON. It rebroadcasts an
 * order-finished event for report messages or for extras whose order status is
 * ORDER_STATUS_SUCCESS. When the app is not the foreground task, it fetches patient info and posts
 * a notification. Tapping the notification opens Activity_NewMain with a detail screen on top.
 * Notification ids are kept in a comma list in shared preferences.
 */
package com.mivator.jiujiugk.main;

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
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.ConstantValue;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.main.activity.ActivityConsultationInfo;
import com.mivator.jiujiugk.main.activity.Activity_NewMain;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelMessageExtra;
import com.mivator.jiujiugk.model.ModelPatient;
import com.mivator.jiujiugk.rong.MessageReport;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * 接受消息广播类，处理未打开APP时，接受到的消息
 */
public class BroadcastReceiverMessage extends BroadcastReceiver implements ConstantValue {
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		Message message = intent.getParcelableExtra("message");
		
		// The sender id must be numeric; parseInt throws otherwise, and a sender of -1 is ignored.
		int sendId = Integer.parseInt(message.getSenderUserId());
		if (sendId != -1) {
			String msgAction = null, extra = null;
			MessageContent content = message.getContent();
			// Text messages use their own text as preview; image, voice and rich messages use
			// fixed labels; report and unknown types carry no extra, so extra stays null.
			if (content instanceof TextMessage) {
				TextMessage tm = (TextMessage) content;
				msgAction = tm.getContent();
				extra = tm.getExtra();
			} else if (content instanceof ImageMessage) {
				msgAction = "[图片]";
				extra = ((ImageMessage)content).getExtra();
			} else if (content instanceof VoiceMessage) {
				msgAction = "[语音]";
				extra = ((VoiceMessage)content).getExtra();
			} else if (content instanceof RichContentMessage) {
				msgAction = "[图文]";
				extra = ((RichContentMessage)content).getExtra();
			} else if (content instanceof MessageReport) {
				//结束订单，发送广播
				MessageReport report = (MessageReport) content;
				msgAction = ((MessageReport)content).getContent();
				// Report messages fire the finish broadcast directly with their patient id; the
				// extra-based check below can fire a second one for other types.
				Intent finishIntent = new Intent("com.mivator.jiujiugk.finish_order_message");
				MyLog.i("发送订单结束消息：" + report.getPatient_id());
				finishIntent.putExtra("patient_id", report.getPatient_id());
				context.sendBroadcast(finishIntent);
			} else {
				msgAction = "[消息]";
			}
			MyLog.i("附加消息：" + extra + "\n" + content);
			message.setExtra(extra);
			
			ModelMessageExtra msgExtra = null;
			try {
				// Gson returns null for null input, and malformed JSON is logged and left null, so
				// both cases take the no-extra paths below.
				msgExtra = new Gson().fromJson(extra, ModelMessageExtra.class);
			} catch (JsonSyntaxException e) {
				MyLog.e(e.toString(), e);
			}
			if (null != msgExtra) {
				if ("ORDER_STATUS_SUCCESS".equals(msgExtra.getOrder_status())) {//结束订单
					//发送广播
					Intent finishIntent = new Intent("com.mivator.jiujiugk.finish_order_message");
					MyLog.i("发送订单结束消息：" + msgExtra.getPatient_id());
					finishIntent.putExtra("patient_id", msgExtra.getPatient_id());
					context.sendBroadcast(finishIntent);
				}
			} 
			
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Looks only at the top task: if its base activity belongs to another package the app
			// counts as not in front and a notification is built; otherwise nothing more happens.
			ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
			if (!runningTaskInfo.baseActivity.getPackageName().equals(context.getPackageName())) {
				String url = null;
				final String baseMsg = msgAction;
				final ModelMessageExtra msgExt = msgExtra;
				
				// Type 0 sends the user as expert_id, types 1 and -1 as doctor_id; user 7 and
				// patient 15 with type 0 give {"expert_id":"7","patient_id":"15"}. Other types
				// leave url null. Without an extra, the sender id is used as patient_id.
				if (null != msgExtra) {
					if (msgExtra.getType() == 0) {
						url = String.format("{\"expert_id\":\"%d\",\"patient_id\":\"%d\"}", 
								CommonField.user.getUser_id(), msgExtra.getPatient_id());
					} else if (msgExtra.getType() == 1) {
						url = String.format("{\"doctor_id\":\"%s\",\"patient_id\":\"%d\"}", CommonField.user.getUser_id() + "", 
								msgExtra.getPatient_id());
					}else if (msgExtra.getType() == -1) {
						url = String.format("{\"doctor_id\":\"%s\",\"patient_id\":\"%d\"}", CommonField.user.getUser_id() + "", 
								msgExtra.getPatient_id());
					}
				} else {
					url = String.format("{\"doctor_id\":\"%d\",\"patient_id\":\"%s\"}", 
							CommonField.user.getUser_id(), message.getSenderUserId());
				}
				
				SimpleTextHttpResponse get = new SimpleTextHttpResponse();
				get.excute("patient/info", url, new SimpleTextHttpResponse.ISimpleResponseResult() {
					
					@Override
					public void resultError(JsonEncode json) {
						MyLog.i("" + json.getMsg());
					}
					
					@Override
					public void resultSuceess(String result) {
						ModelPatient patient = new Gson().fromJson(result, ModelPatient.class);
						String text = baseMsg;
						Intent intent = null;
						String name = null;
						int id = -1;
						// Two intents make a back stack: the detail screen opens over
						// Activity_NewMain, so Back lands on the main screen.
						Intent[] intents = new Intent[2];
						intents[0] = new Intent(context, Activity_NewMain.class);
						if (null == msgExt) {
							intent = new Intent(context, ActivityConsultationInfo.class);
							name = patient.getRealname();
							MyLog.i("患者：" + name);
							id = patient.getPatient_id();
						} else {
							// Chooses screen, title and id: type 0 opens the expert chat titled
							// with the doctor and keyed by doctor id, type 1 the consultation
							// keyed by expert id, and other types the consultation keyed by
							// patient id.
							switch (msgExt.getType()) {
							case 0:
								intent = new Intent(context, ActivityCommunionExpert.class);
								name = patient.getDoctor_name();
								intent.putExtra("target_fragment", 3);
								id = msgExt.getDoctor_id();
								MyLog.i("专家会诊，医生：" + name);
								break;
							case 1:
								intent = new Intent(context, ActivityConsultationInfo.class);
								intent.putExtra("target_fragment", 3);
								name = patient.getExpert_name();
								MyLog.i("转诊，专家：" + name);
								id = msgExt.getExpert_id();
								break;
							case -1:
				                intent = new Intent(context, ActivityConsultationInfo.class);
				                name = patient.getRealname();
				                intent.putExtra("target_fragment", 2);
				                MyLog.i("患者：" + name);
				                id = patient.getPatient_id();
				                break;
							default:
								intent = new Intent(context, ActivityConsultationInfo.class);
								name = patient.getRealname();
								id = patient.getPatient_id();
								break;
							}
						}
						intent.putExtra("patient", patient);
						intents[1] = intent;
						NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
							.setWhen(System.currentTimeMillis())
							.setPriority(Notification.PRIORITY_DEFAULT)
							.setContentTitle(name)
							.setContentText(text)
							.setSmallIcon(R.mipmap.ic_launcher);
						NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// id is both the PendingIntent request code and the notification id, so a
						// new message from the same counterpart replaces the earlier notification,
						// and FLAG_UPDATE_CURRENT refreshes its extras.
						PendingIntent pendingIntent = PendingIntent.getActivities(context, id, 
								intents, PendingIntent.FLAG_UPDATE_CURRENT);
						
						builder.setContentIntent(pendingIntent);
						SharedPreferences shared = context.getSharedPreferences("jiujiugk_shared", Context.MODE_PRIVATE);
						Notification notification = builder.build();
						// Sound, vibration and light are each on unless the preference is stored
						// as false.
						if (shared.getBoolean("set_message_voice", true)) {//声音
							notification.defaults |= Notification.DEFAULT_SOUND;
						}
						if (shared.getBoolean("set_message_vibrate", true)) {//震动
							notification.defaults |= Notification.DEFAULT_VIBRATE;
						}
						if (shared.getBoolean("set_message_light", true)) {//闪光
							notification.defaults |= Notification.DEFAULT_LIGHTS;
						}
						String ids = shared.getString("notification_id", "");
						if (ids.equals("")) {
							ids += id;
						} else {
							// Wrapping both sides in commas stops partial matches: with ids "3,15"
							// and id 5, ",3,15," lacks ",5," so the list becomes "3,15,5".
							if (!("," + ids + ",").contains("," + id + ",")) {
								ids += ("," + id);
							}
						}
						MyLog.i("ids:" + ids);
						shared.edit().putString("notification_id", ids).commit();
						// Plain assignment replaces any flags set by build with auto-cancel alone.
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						manager.notify(id, notification);
					}
				});
			}
		}
	}

}
