/*
 * Reuses the invite-code layout as a one-field form for a hospital name, replacing only the input
 * hint. The submit button first checks that the trimmed name is not blank. It then posts the name
 * with the current user's id to "invate/hospital". On success it toasts, returns RESULT_OK with no
 * data and closes. On failure it shows a fixed message and stays open.
 */
package com.mivator.jiujiugk.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.HashMap;

/**
 * 添加医院
 */
public class ActivityAddHospital extends BaseActivity implements View.OnClickListener {
    private EditText met_hospital;

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("添加医院");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids belong to the invite-code screen; the hint set in initView is
        // what turns it into a hospital form.
        setContentView(R.layout.activity_invite_code);
        initView();
    }

    private void initView() {
        met_hospital= (EditText) findViewById(R.id.et_inviteCode);
        met_hospital.setHint("请输入医院名称");
        findViewById(R.id.btn_invite_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_invite_submit:
                if(checkInput()){
                    submit();
                }
                break;
        }
    }

    /**
     * Whitespace-only input counts as empty because the text is trimmed before the check.
     */
    private boolean checkInput() {
        boolean result=true;
        String s = met_hospital.getText().toString().trim();
        if(TextUtils.isEmpty(s)){
            CommonMethod.showToast(this,"请输入医院名称");
            result=false;
        }
        return result;
    }

    private void submit() {
        // The text is read again instead of being passed from checkInput. Both trim the same way,
        // so the sent value matches the one just validated.
        String scode = met_hospital.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        // CommonField.user is read directly, so it must be set before this screen opens. The "" +
        // prefixes turn both values into strings for the map.
        params.put("user_id", "" + CommonField.user.getUser_id());
        params.put("code_hospital", "" + scode);
        new SimpleTextRequest().execute("invate/hospital", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                CommonMethod.showToast(ActivityAddHospital.this,"提交成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                // The server's message in modelJsonEncode is not used; the toast is always the
                // same.
                CommonMethod.showToast(ActivityAddHospital.this,"提交失败，请稍后再试");
            }
        });

    }
}
