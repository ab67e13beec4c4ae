/*
 * A form that submits a video for publishing. Name, hospital and department are prefilled from
 * CommonField.user. The hospital is chosen in ActivitySelectHospital and returned through
 * onActivityResult. The department is picked from a list that is fetched on the first tap and then
 * cached in mTitle_Keshi. Send checks that all five fields are non-empty, posts them to
 * "release/video", and closes the page on success.
 */
package com.mivator.jiujiugk.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelHospital;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivitySelectHospital;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.SingleSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityPublishVideo extends BaseActivity implements View.OnClickListener {

    private EditText met_name;
    private EditText met_hospital;
    private EditText met_keshi;
    private EditText met_title;
    private EditText met_note;


    @Override
    protected void initTitle() {
        setTitleCenterText("发布视频");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_video);

        initView();
    }


    private void initView() {
        met_name = (EditText) findViewById(R.id.et_send_video_name);
        met_hospital = (EditText) findViewById(R.id.et_send_video_hospital);
        met_keshi = (EditText) findViewById(R.id.et_send_video_keshi);
        met_title = (EditText) findViewById(R.id.et_send_video_title);
        met_note = (EditText) findViewById(R.id.et_send_video_note);

        met_hospital.setOnClickListener(this);
        met_keshi.setOnClickListener(this);

        findViewById(R.id.btn_video_send).setOnClickListener(this);

        met_name.setText(CommonField.user.getRealname());
        met_hospital.setText(CommonField.user.getHospital_title());
        met_keshi.setText(CommonField.user.getHospital_department_title());

        // The listener indexes departments by the clicked position; this matches mTitle_Keshi
        // because both arrays are built from the same list in the same order.
        onKeshiClick = new SingleSelectDialog.OnOptionItemClickListener() {
            @Override
            public void onOptionClicked(View view, int position) {
                met_keshi.setText(departments.get(position).title);
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_video_send:
                if (checkText()) {
                    sendText();
                }
                break;
            case R.id.et_send_video_hospital:
                startActivityForResult(new Intent(this, ActivitySelectHospital.class), 0);
                break;
            case R.id.et_send_video_keshi:
                // The first tap fetches the list and opens the dialog from the request callback;
                // later taps reuse the cached titles. A tap made while the request is still
                // pending starts another request.
                if (mTitle_Keshi == null) {
                    initDepartements();
                } else {
                    CommonMethod.showSingleSelectDialog(mContext, "选择科室", mTitle_Keshi, onKeshiClick);
                }
                break;
        }
    }

    /**
     * Fields are checked in order and only the first empty one gets a toast; true is returned only
     * when all five have text.
     */
    private boolean checkText() {
        boolean canSend = false;

        if (TextUtils.isEmpty(met_name.getText().toString())) {
            CommonMethod.showToast(mContext, "姓名不能为空");
        } else if (TextUtils.isEmpty(met_hospital.getText().toString())) {
            CommonMethod.showToast(mContext, "医院不能为空");
        } else if (TextUtils.isEmpty(met_keshi.getText().toString())) {
            CommonMethod.showToast(mContext, "科室不能为空");
        } else if (TextUtils.isEmpty(met_title.getText().toString())) {
            CommonMethod.showToast(mContext, "名称不能为空");
        } else if (TextUtils.isEmpty(met_note.getText().toString())) {
            CommonMethod.showToast(mContext, "简介不能为空");
        } else {
            canSend = true;
        }
        return canSend;
    }

    private void sendText() {
        HashMap<String, String> params = new HashMap<>();
        // The numeric user id is turned into a string, because every parameter in the map is a
        // string.
        params.put("user_id", CommonField.user.getUser_id() + "");
        params.put("name", met_name.getText().toString());
        params.put("hospital", met_hospital.getText().toString());
        params.put("hospital_department", met_keshi.getText().toString());
        params.put("shipin_name", met_title.getText().toString());
        params.put("note", met_note.getText().toString());

        SimpleTextRequest simpleTextRequest = new SimpleTextRequest();

        simpleTextRequest.post("release/video", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String info) {
                // The page closes only on success; on failure the entered text stays, so the user
                // can retry.
                CommonMethod.showToast(mContext, "提交成功,请等待后台处理");
                finish();
            }

            @Override
            public void onResultFail(ModelJsonEncode model) {
                // A null error model falls back to the generic submit_error string.
                CommonMethod.showToast(mContext, model == null ? getString(R.string.submit_error) : model.getMsg());
            }

        });
    }

    private SingleSelectDialog.OnOptionItemClickListener onKeshiClick;
    /**
     * Department titles, filled in by initDepartements; null means the list has not been fetched
     * yet.
     */
    private String[] mTitle_Keshi;

    public void initDepartements() {
        SimpleTextRequest simpleTextRequest = new SimpleTextRequest();
        simpleTextRequest.execute("hospitalDepartment/list", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String info) {
                // Gson fills the private fields of the inner model classes by reflection, so the
                // JSON keys must match the field names "items", "title" and
                // "hospital_department_id".
                ModelDataDepartment data = new Gson().fromJson(info, ModelDataDepartment.class);
                departments = new ArrayList<>(data.items);
                int size = departments.size();

                mTitle_Keshi = new String[size];
                for (int i = 0; i < size; i++) {
                    ModelDepartment RDepartment = departments.get(i);
                    mTitle_Keshi[i] = RDepartment.title;
                }
                CommonMethod.showSingleSelectDialog(mContext, "选择科室", mTitle_Keshi, onKeshiClick);
            }
        });
    }

    private List<ModelDepartment> departments;

    /**
     * Only title is read; it supplies both the dialog labels and the text written into the
     * department field.
     */
    private class ModelDepartment {
        private int hospital_department_id;
        private String title;
    }

    private class ModelDataDepartment {
        private List<ModelDepartment> items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored; request code 0 comes from the hospital picker launched in
        // onClick, which returns the choice as the "hospital" extra.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    ModelHospital hospital = (ModelHospital) data.getSerializableExtra("hospital");
                    met_hospital.setText(hospital.getTitle());
                    break;
            }
        }
    }

}
