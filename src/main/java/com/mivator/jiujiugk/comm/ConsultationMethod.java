/*
 * Loads one patient's details from the "patient/info" endpoint and opens the matching screen,
 * passing the parsed ModelPatient in the "patient" extra. The request runs only while
 * RongIM.getInstance() is not null, and it reads the current user from CommonField.user, which
 * must be set. A patient with no order number opens ActivityPatientInfo. Otherwise the doctor
 * variant opens ActivityConsultationInfo and the expert variant opens ActivityCommunionExpert, and
 * both also pass "target_fragment". Only the success callback is handled, so a failed request
 * opens nothing.
 */
package com.mivator.jiujiugk.comm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivator.jiujiugk.main.ActivityCommunionExpert;
import com.mivator.jiujiugk.main.ActivityPatientInfo;
import com.mivator.jiujiugk.main.activity.ActivityConsultationInfo;
import com.mivator.jiujiugk.model.ModelPatient;

import io.rong.imkit.RongIM;

public class ConsultationMethod {
    /**
     * 通过patient_id获取patient各项信息，然后再跳转到ActivityConsultationInfo或ActivityPatientInfo
     */
    public static void getPatientInfoStartCommonChat(final Context context, int patient_id, final int targetFragment) {
        if (RongIM.getInstance() != null) {
            // Both ids are sent as quoted strings; for user 7 and patient 42 the body is
            // {"doctor_id":"7","patient_id":"42"}.
            new SimpleTextHttpResponse().excute("patient/info",
                    String.format("{\"doctor_id\":\"%s\",\"patient_id\":\"%d\"}", CommonField.user.getUser_id() + "", patient_id), new SimpleTextHttpResponse.ISimpleResponseResult() {
                        @Override
                        public void resultSuceess(String text) {
                            ModelPatient patient = new Gson().fromJson(text, ModelPatient.class);
                            Intent intent;
                            // isEmpty is true for both null and "", so either one opens the plain
                            // patient screen.
                            if (TextUtils.isEmpty(patient.getOrder_sn())) {
                                intent = new Intent(context, ActivityPatientInfo.class);
                            } else {
                                intent = new Intent(context, ActivityConsultationInfo.class);
                                intent.putExtra("target_fragment", targetFragment);
                            }
                            intent.putExtra("patient", patient);
                            context.startActivity(intent);
                            MyLog.i("开启普通会话：" + patient.getId() + "\t" + patient.getPatient_id() + "\t" + patient.getRealname());
                        }
                    });
        }
    }

    public static void getPatientInfoStartExpertChat(final Context context, int patient_id, final int targetFragment) {
        if (RongIM.getInstance() != null) {
            // Same request as the doctor variant but keyed by expert_id, for example
            // {"expert_id":"7","patient_id":"42"}.
            new SimpleTextHttpResponse().excute("patient/info",
                    String.format("{\"expert_id\":\"%d\",\"patient_id\":\"%d\"}", CommonField.user.getUser_id(), patient_id), new SimpleTextHttpResponse.ISimpleResponseResult() {
                        @Override
                        public void resultSuceess(String text) {
                            ModelPatient patient = new Gson().fromJson(text, ModelPatient.class);
                            Intent intent;
                            // The log line and target_fragment apply only when an order number is
                            // present.
                            if (TextUtils.isEmpty(patient.getOrder_sn())) {
                                intent = new Intent(context, ActivityPatientInfo.class);
                            } else {
                                intent = new Intent(context, ActivityCommunionExpert.class);
                                MyLog.i("开启专家会话：" + patient.getId() + "\t" + patient.getPatient_id() + "\t" + patient.getRealname() + "\t医生：" + patient.getDoctor_id() + "\t" + patient.getDoctor_name());
                                intent.putExtra("target_fragment", targetFragment);
                            }
                            intent.putExtra("patient", patient);
                            context.startActivity(intent);
                        }
                    });
        }
    }
}
