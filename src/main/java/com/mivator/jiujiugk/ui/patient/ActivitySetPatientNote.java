/*
 * Edits the note a doctor keeps on one patient, using the text field of the inherited update-text
 * screen. The current note comes in the "note" extra and fills the field. submit sends the trimmed
 * text with the doctor and patient ids. On success, the new note goes back to the caller under
 * "note" with RESULT_OK.
 */
package com.mivator.jiujiugk.ui.patient;

import android.content.Intent;
import android.os.Bundle;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityCommonUpdateText;

import java.util.HashMap;

/**
 * 备注
 */
public class ActivitySetPatientNote extends ActivityCommonUpdateText {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleCenterText("备注");
        String oldValue = getIntent().getStringExtra("note");
        editText1.setText(oldValue);
    }

    @Override
    protected void submit() {
        final String remark = editText1.getText().toString().trim();
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "patient/note");
        // Missing extras default to -1, and that value is sent unchanged.
        int patientId = getIntent().getIntExtra("patient_id", -1);
        int docId = getIntent().getIntExtra("doc_id", -1);
        HashMap<String, String> params = new HashMap<>();
        params.put("doctor_id", CommonField.user.getUser_id() + "");
        params.put("patient_id", patientId + "");
        params.put("note", remark);
        // type is "0" when the signed-in user is the doctor passed in "doc_id", otherwise "1".
        if (CommonField.user.getUser_id() == docId) {
            params.put("type", "0");
        } else {
            params.put("type", "1");
        }
        new SimpleTextRequest().execute("patient/note", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // Shows the server's message when the reply has one, else a generic submit-error
                // string. The screen stays open so the user can try again.
                if (encode != null)
                    CommonMethod.showToast(mContext, encode.getMsg());
                else
                    CommonMethod.showToast(mContext, getString(R.string.submit_error));
            }

            @Override
            public void onResultSuccess(String result) {
                CommonMethod.showToast(mContext, "备注已修改");
                // Reusing the launching intent keeps patient_id and doc_id in the result alongside
                // the updated note.
                Intent intent = getIntent();
                intent.putExtra("note", remark);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
