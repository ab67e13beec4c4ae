/*
 * Lets a doctor or expert write the final suggestion that closes a case, in one of two modes
 * chosen by the intent extras. With a parcelled patient, onCreate looks up medicalHistory/detail
 * to get the medical history id, and submit posts the report to medicalHistory/publishReport.
 * Without a patient but with an order id, submit posts to subscribe/publishreport instead. The
 * button checks for text and asks for confirmation before submit runs. On success the activity
 * sets SUBMIT_FINALSUGGESTION as its result, sends a broadcast for the mode and finishes.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.HashMap;

public class ActivityFinalSuggestion extends BaseActivity implements View.OnClickListener {

    /**
     * Result code passed to setResult after a successful submission in either mode.
     */
    public static final int SUBMIT_FINALSUGGESTION = 0x123;  //submit success

    private EditText mET_suggestion;

    private ModelPatient mPatient;
    /**
     * Stays -1 when no order id is passed; if no patient was passed either, submit sends nothing.
     */
    private int mOrderId = -1;
    private int mPatientId;
    /**
     * Set only by the medicalHistory/detail response and 0 until then; submit sends whatever value
     * it holds.
     */
    private int mMedicalHistoryId;

    @Override
    protected void initTitle() {
    }

    /**
     * Gson target for the medicalHistory/detail response, with field names matching the JSON keys;
     * only medical_history_id is read.
     */
    protected static class ModelReport {

        int medical_history_id;
        String title;
        String complaint;
        String past_history;
        String expert;
        String doctor;
        String report;
        String created_at;
        String updated_at;
        int doctor_id;
        String expert_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_suggestion);
        // A patient extra selects the medical history mode; without one, order_id selects the
        // order mode.
        mPatient = getIntent().getParcelableExtra("patient");
        mOrderId = getIntent().getIntExtra("order_id", -1);
        if (mPatient != null) {
            mPatientId = mPatient.getPatient_id();
        }
        initView();
    }

    private void initView() {
        mET_suggestion = (EditText) findViewById(R.id.et_sugg_suggestion);
        findViewById(R.id.btn_sugg_submit).setOnClickListener(this);
        // The title follows the mode, because initTitle sets none.
        if (mPatient != null) {
            setTitleCenterText("最终建议");
        } else {
            setTitleCenterText("结束会诊");
        }
        initReportData();
    }

    private void initReportData() {
        if (mPatient != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("patient_id", mPatientId + "");
            params.put("order_sn", mPatient.getOrder_sn());
            // is_consultation 0 sends the current user as doctor_id. Value 1 sends them as
            // expert_id only if they are this patient's expert; otherwise neither id is added.
            if (mPatient.getIs_consultation() == 0) {
                params.put("doctor_id", CommonField.user.getUser_id() + "");
            } else if (mPatient.getIs_consultation() == 1 && mPatient.getExpert_id() == CommonField.user.getUser_id()) {
                params.put("expert_id", CommonField.user.getUser_id() + "");
            }
            new SimpleTextRequest().execute("medicalHistory/detail", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess(String result) {
                    ModelReport modelReport = new Gson().fromJson(result, ModelReport.class);
                    // Gson returns null for an empty response, and in that case the history id
                    // stays unset.
                    if (modelReport != null) {
                        mMedicalHistoryId = modelReport.medical_history_id;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_sugg_submit:
                // The text is trimmed, so input made only of whitespace counts as empty; submit
                // sends the same trimmed text.
                if (TextUtils.isEmpty(mET_suggestion.getText().toString().trim())) {
                    Toast.makeText(this, "最终建议不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // submit runs only from the confirm button; the cancel button has no listener
                    // and just closes the dialog.
                    CommonMethod.getAlertDialog(mContext,
                            getString(R.string.app_tip),
                            "提交后订单即结束，且内容不可再更改。您是否确认提交？",
                            "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submit();
                                }
                            },
                            "取消",
                            null).show();
                }
                break;
        }
    }

    public void submit() {
        HashMap<String, String> params = new HashMap<>();
        // Patient mode takes precedence when both a patient and an order id were passed.
        if (mPatient != null) {
            params.put("patient_id", mPatientId + "");
            params.put("medical_history_id", mMedicalHistoryId + "");
            params.put("report", mET_suggestion.getText().toString().trim());
            new SimpleTextRequest().execute("medicalHistory/publishReport", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess(String result) {
                    CommonMethod.showToast(mContext, "最终建议已提交");
                    setResult(SUBMIT_FINALSUGGESTION, null);
                    Intent intent = new Intent();
                    // This action carries no data, unlike the order mode's broadcast, which
                    // includes order_id.
                    intent.setAction("com.mivator.jiujiugk.submit_final_suggestion");
                    sendBroadcast(intent);
                    finish();
                }

                @Override
                public void onResultFail(ModelJsonEncode modelJsonEncode) {
                    // Shows the server's message when a parsed response exists, and a generic
                    // submit error otherwise.
                    if (modelJsonEncode != null) {
                        CommonMethod.showToast(mContext, modelJsonEncode.getMsg());
                    } else {
                        CommonMethod.showToast(mContext, getString(R.string.submit_error));
                    }
                }
            });
        } else if (mOrderId != -1) {
            params.put("order_id", mOrderId + "");
            params.put("report", mET_suggestion.getText().toString().trim());
            new SimpleTextRequest().execute("subscribe/publishreport", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess(String result) {
                    CommonMethod.showToast(mContext, "最终建议已提交");
                    setResult(SUBMIT_FINALSUGGESTION, null);
                    // Tells listeners which order has finished, through the order_id extra.
                    Intent intent = new Intent("com.mivator.jiujiugk.finish_order_message");
                    intent.putExtra("order_id", mOrderId);
                    mContext.sendBroadcast(intent);
                    finish();
                }

                @Override
                public void onResultFail(ModelJsonEncode modelJsonEncode) {
                    if (modelJsonEncode != null) {
                        CommonMethod.showToast(mContext, modelJsonEncode.getMsg());
                    } else {
                        CommonMethod.showToast(mContext, getString(R.string.submit_error));
                    }
                }
            });
        }
    }
}
