/*
 * Places the conversation view beneath a floating, draggable textView1 inside a FrameLayout. A tap
 * on the button opens Activity_FinalSuggestion, and any result code of 291 closes the host
 * activity. A GestureDetector's onScroll moves and clamps the button, while canClick separates a
 * real tap from the click that ends a drag. initDialogCreateReport loads the saved report into
 * editText1 and routes its buttons to preview, saveDraft and submit, each of which posts the
 * trimmed text with patient_id and medical_history_id.
 */
package com.mivator.jiujiugk.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.main.activity.Activity_FinalSuggestion;

import io.rong.imkit.widget.InputView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FragmentConversationEditReport extends FragmentConversationBase implements View.OnClickListener {
    private AlertDialog dialogCreateReport;
    private EditText editText1;
    /**
     * Filled from the detail response and sent by every save, submit and preview; it stays 0 until
     * that response arrives.
     */
    private int medical_history_id;
    private int patient_id;
    private String order_sn;
    private View textView1;
    private GestureDetector mGestureDetector;
    /**
     * Set on ACTION_DOWN and cleared once the detector consumes a drag, so onClick can ignore the
     * click the view still raises when the drag ends.
     */
    private boolean canClick = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_my_conversation, null);
        mGestureDetector = new GestureDetector(mContext, new MyGestureListener());
        textView1 = root.findViewById(R.id.textView1);
        textView1.setOnClickListener(this);
        textView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean b = false;
                // onScroll returns true, so drag moves are consumed. The down event is not
                // consumed, because the default onDown returns false, so the view still sees down
                // and up and raises a click that canClick then blocks.
                if (mGestureDetector.onTouchEvent(event)) {
                    canClick = false;
                    b = true;
                } else {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            canClick = true;
                            break;
                    }
                }
                return b;
            }
        });
        // The base method assigns mContext and patient and registers the receiver, so patient can
        // only be read after it. The conversation view goes in at index 0 so the FrameLayout draws
        // textView1 above it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        root.addView(view, 0);
        patient_id = patient.getPatient_id();
        order_sn = patient.getOrder_sn();
        return root;
    }

    @Override
    protected void finishOrder() {
        // getView() is the FrameLayout root, whose child 0 is the wrapped conversation view, so
        // the search runs one level down; the floating button is then hidden too.
        ViewGroup baseView = ((ViewGroup) (((ViewGroup) getView()).getChildAt(0)));
        for (int i = 0, count = baseView.getChildCount(); i < count; i++) {
            if (baseView.getChildAt(i) instanceof InputView) {
                baseView.getChildAt(i).setVisibility(View.GONE);
                break;
            }
        }
        textView1.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView1://创建最终建议
                // Ignores the click that ends a drag; request code 135 is never checked, since
                // onActivityResult looks only at resultCode.
                if (canClick) {
                    Intent patientIntent = new Intent(getActivity(), Activity_FinalSuggestion.class);
                    patientIntent.putExtra("patient", patient);
                    startActivityForResult(patientIntent, 135);
                }
                break;
        }
    }

    private void initReportData() {
        String code = null;
        // Non-consultation orders are looked up by doctor_id and consultations by expert_id, each
        // set to the logged-in user; for any other combination code stays null.
        if (patient.getIs_consultation() == 0) {
            code = String.format("{\"patient_id\":%d,\"doctor_id\":%d,\"order_sn\":\"%s\"}", patient_id, CommonField.user.getUser_id(), order_sn);
        } else if (patient.getIs_consultation() == 1 && patient.getExpert_id() == CommonField.user.getUser_id()) {//如果是会诊，且当前登录是专家，医案的专家ID与自己的ID相同
            code = String.format("{\"patient_id\":%d,\"expert_id\":%d,\"order_sn\":\"%s\"}", patient_id, CommonField.user.getUser_id(), order_sn);
        }
        new SimpleTextHttpResponse().excute("medicalHistory/detail", code, new SimpleTextHttpResponse.ISimpleResponseResult() {
            @Override
            public void resultSuceess(String result) {
                ModelReport report = new Gson().fromJson(result, ModelReport.class);
                if (report != null) {
                    editText1.setText(report.report);
                    medical_history_id = report.medical_history_id;
                }
            }
        });
    }

    private void initDialogCreateReport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("最终建议").setPositiveButton("预览", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preview();
            }
        }).setNegativeButton("保存草稿", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveDraft();
            }
        }).setNeutralButton("提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AlertDialog.Builder(mContext).setTitle("提交后订单即结束，且内容不可再更改。您是否确认提交？").
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit();
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        // editText1 is created only here, and saveDraft, submit and preview all read it, so this
        // must run before any of them.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_create_report, null);
        editText1 = (EditText) view.findViewById(R.id.editText1);
        builder.setView(view);
        dialogCreateReport = builder.create();
        initReportData();
    }

    public void saveDraft() {
        // 报告内容经转义后写入 JSON
        String code = String.format("{\"patient_id\":%d,\"medical_history_id\":%d,\"report\":%s}", patient_id, medical_history_id, JSONObject.quote(editText1.getText().toString().trim()));
        new SimpleTextHttpResponse().excute("medicalHistory/updateReport", code, new SimpleTextHttpResponse.ISimpleResponseResult() {
            @Override
            public void resultSuceess(String result) {
                CommonMethod.showToast(mContext, "报告已保存");
            }
        });
    }

    public void submit() {
        int temp_id = 0;
        if (patient.getIs_consultation() == 0) {
            temp_id = patient.getDoctor_id();
        } else {
            temp_id = patient.getExpert_id();
        }
        // Same body as a draft but a publishing endpoint; on success finishOrder hides the input
        // and the button.
        String code = String.format("{\"patient_id\":%d,\"medical_history_id\":%d,\"report\":%s}", patient_id, medical_history_id, JSONObject.quote(editText1.getText().toString().trim()));
        new SimpleTextHttpResponse().excute("medicalHistory/publishReport", code, new SimpleTextHttpResponse.ISimpleResponseResult() {
            @Override
            public void resultSuceess(String result) {
                CommonMethod.showToast(mContext, "最终建议已提交");
                finishOrder();
            }
        });
    }

    private void preview() {
        String code = String.format("{\"patient_id\":%d,\"medical_history_id\":%d,\"report\":%s}", patient_id, medical_history_id, JSONObject.quote(editText1.getText().toString().trim()));
        // The preview opens only from the save's success callback, so it shows the text just sent.
        new SimpleTextHttpResponse().excute("medicalHistory/updateReport", code, new SimpleTextHttpResponse.ISimpleResponseResult() {
            @Override
            public void resultSuceess(String result) {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("r", "medicalHistory/preview");
                // The URL carries an IV from CommonMethod.getKeyIV and the ids encrypted with
                // 3DES-CBC under it.
                String iv = CommonMethod.getKeyIV();
                paramsMap.put("iv", iv);
                String des3EncodeCBC = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"patient_id\":%d,\"medical_history_id\":%d}", patient_id, medical_history_id));
                paramsMap.put("code", des3EncodeCBC);
                String url = HttpUtil.getURL(paramsMap);
                Intent intent = new Intent(mContext, ActivityWebView.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 291:
                getActivity().finish();
                break;
        }
    }

    /**
     * 拖动按钮的手势处理类
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Pixel gap kept at the left, right and bottom edges; the top edge is clamped at 0
         * instead.
         */
        private final int margin = 5;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            View view = getView();
            // e1 is the down event and e2 the current one, both in the button's own moving
            // coordinates, so the delta is the finger movement not yet applied. For example, with
            // the finger down at x 50, moving 30 right gives a delta of 30 and a translation of
            // 30; 2 more gives e2.x 52, a delta of 2 and a translation of 32.
            float left = textView1.getX() + e2.getX() - e1.getX();
            float right = textView1.getX() + textView1.getWidth() + e2.getX() - e1.getX();
            float top = textView1.getY() + e2.getY() - e1.getY();
            float bottom = textView1.getY() + textView1.getHeight() + e2.getY() - e1.getY();
            // Past the left edge the button's x is pinned at margin; past the right edge its right
            // side is pinned margin short of the view's right.
            if (left >= margin && right <= view.getRight() - margin) {
                textView1.setTranslationX(textView1.getTranslationX() + e2.getX() - e1.getX());
            } else if (left < margin) {
                textView1.setTranslationX(margin - textView1.getLeft());
            } else if (right > view.getRight() - margin) {
                textView1.setTranslationX(view.getRight() - margin - textView1.getRight());
            }
            // The vertical logic matches, except that translationY - getY() returns y to 0, so a y
            // of -12 becomes 0.
            if (top >= 0 && bottom <= view.getBottom() - margin) {
                textView1.setTranslationY(textView1.getTranslationY() + e2.getY() - e1.getY());
            } else if (top < 0) {
                textView1.setTranslationY(textView1.getTranslationY() - textView1.getY());
            } else if (bottom > view.getBottom() - margin) {
                textView1.setTranslationY(view.getBottom() - margin - textView1.getBottom());
            }
            // Returning true is what makes onTouch consume the move and clear canClick.
            return true;
        }

    }
}
