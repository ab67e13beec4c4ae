/*
 * Shows a form for proposing a lecture and posts it to the server. Tapping the label field opens a
 * multi-select dialog; the label list is fetched from the server the first time it is needed. The
 * chosen positions and label ids are kept in two parallel lists. Submit runs checkData, which
 * trims every field into the String members and validates them, and then submitData sends those
 * members and closes the screen on success.
 */
package com.mivator.jiujiugk.ui.open_class;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelLabel;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.common.DialogFragmentSelectLabel;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我要讲课界面
 */
public class ActivityPublishOpenClass extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the first successful fetch; selection positions index into it.
     */
    private ArrayList<ModelLabel> mLabelList;
    /**
     * Dialog positions of the chosen labels, passed back to the dialog so a reopened dialog can
     * start from the current selection.
     */
    private ArrayList<Integer> mSelectedLabelPositions;
    /**
     * Ids of the chosen labels, in the same order as mSelectedLabelPositions; checkData builds the
     * "labels" parameter from them.
     */
    private ArrayList<Integer> mSelectedLabelId;
    private EditText etTitle;
    private EditText etLabel;
    private EditText etAuthor;
    private EditText etHospital;
    private EditText etDepartment;
    private EditText etZhicheng;
    private EditText etPhone;
    /**
     * These values are filled by checkData and read by submitData, so submitData relies on a
     * checkData call that has just returned true.
     */
    private String title;
    private String label;
    private String author;
    private String hospital;
    private String department;
    private String zhicheng;
    private String phone;

    @Override
    protected void initTitle() {
        setTitleCenterText("我要讲课");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_open_class);
        initView();
    }

    private void initView() {
        findViewById(R.id.et_class_label).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        etTitle = (EditText) findViewById(R.id.et_class_name);
        etLabel = (EditText) findViewById(R.id.et_class_label);
        etAuthor = (EditText) findViewById(R.id.et_class_author);
        etHospital = (EditText) findViewById(R.id.et_class_hospital);
        etDepartment = (EditText) findViewById(R.id.et_class_department);
        etZhicheng = (EditText) findViewById(R.id.et_class_zhicheng);
        etPhone = (EditText) findViewById(R.id.et_class_phone);

        mSelectedLabelPositions = new ArrayList<>();
        mSelectedLabelId = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_class_label: // 请选择标签
                // An empty or missing list triggers a fetch, which then opens the dialog itself.
                if (mLabelList != null && mLabelList.size() > 0) {
                    showSelectLabelDialog();
                } else {
                    getLabels();
                }
                break;
            case R.id.tv_agreement: // 协议
                CommonMethod.openAgreement(mContext, 3);
                break;
            case R.id.tv_submit: // 提交数据
                if (checkData()) {
                    submitData();
                }
                break;
        }
    }

    /**
     * 显示选择标签的对话框
     */
    private void showSelectLabelDialog() {
        ArrayList<String> labels = new ArrayList<>();
        for (ModelLabel label : mLabelList) {
            labels.add(label.getLabel_name());
        }
        DialogFragmentSelectLabel selectLabel = new DialogFragmentSelectLabel();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("tags", labels);
        bundle.putIntegerArrayList("selected_tags", mSelectedLabelPositions);
        selectLabel.setArguments(bundle);
        selectLabel.setOnTagSelectedListener(new DialogFragmentSelectLabel.OnTagSelectedListener() {
            @Override
            public void onTagSelected(String[] selectedTags, Integer[] selectedTagIndexs) {
                // Both lists are rebuilt from each confirmation, so they reflect only the latest
                // choice. Example: choosing indexes 0 and 2 named A and C sets the text to "A; C",
                // positions to [0, 2], and ids to those of the two labels.
                mSelectedLabelPositions.clear();
                mSelectedLabelId.clear();
                if (selectedTags.length == 0) {
                    // An empty choice leaves both lists empty, so checkData later rejects the
                    // missing label.
                    etLabel.setText("");
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < selectedTagIndexs.length; i++) {
                        ModelLabel label = mLabelList.get(selectedTagIndexs[i]);
                        stringBuilder.append(selectedTags[i]).append(i == selectedTagIndexs.length
                                - 1 ? "" : "; ");
                        mSelectedLabelPositions.add(selectedTagIndexs[i]);
                        mSelectedLabelId.add(label.getId());
                    }
                    etLabel.setText(stringBuilder.toString());
                }
            }
        });
        selectLabel.show(getSupportFragmentManager(), "select_label");
    }

    /**
     * 获取标签列表
     */
    private void getLabels() {
        // The progress dialog covers the fetch and is dismissed on both success and failure.
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.loading));
        progressDialog.show();
        new SimpleTextRequest().execute("newfbgkjsb/releaselabel", null, new SimpleTextRequest
                .RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ModelItems<ModelLabel> labelList = ModelItems.fromJson(result, ModelLabel.class);
                // A response without items keeps any earlier list. The dialog opens whenever the
                // list is non-null, even if it is empty.
                if (labelList != null && labelList.getItems() != null) {
                    mLabelList = labelList.getItems();
                }
                if (mLabelList != null) {
                    showSelectLabelDialog();
                }
            }
        });
    }

    /**
     * 检查数据
     */
    private boolean checkData() {
        title = etTitle.getText().toString().trim();
        // The label comes from the chosen ids, not the field's text, so typed text in the label
        // field does not count.
        label = CommonMethod.getStringByList(mSelectedLabelId);
        author = etAuthor.getText().toString().trim();
        hospital = etHospital.getText().toString().trim();
        department = etDepartment.getText().toString().trim();
        zhicheng = etZhicheng.getText().toString().trim();
        phone = etPhone.getText().toString().trim();

        // Only the first empty field is reported, with a toast plus an error on that field; the
        // fields after it are not checked.
        if (TextUtils.isEmpty(title)) {
            CommonMethod.showToast(mContext, "课题不能为空");
            etTitle.setError("课题不能为空");
        } else if (TextUtils.isEmpty(label)) {
            CommonMethod.showToast(mContext, "标签不能为空");
            etLabel.setError("标签不能为空");
        } else if (TextUtils.isEmpty(author)) {
            CommonMethod.showToast(mContext, "姓名不能为空");
            etAuthor.setError("姓名不能为空");
        } else if (TextUtils.isEmpty(hospital)) {
            CommonMethod.showToast(mContext, "医院不能为空");
            etHospital.setError("医院不能为空");
        } else if (TextUtils.isEmpty(department)) {
            CommonMethod.showToast(mContext, "科室不能为空");
            etDepartment.setError("科室不能为空");
        } else if (TextUtils.isEmpty(zhicheng)) {
            CommonMethod.showToast(mContext, "职称不能为空");
            etZhicheng.setError("职称不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            CommonMethod.showToast(mContext, "联系电话不能为空");
            etPhone.setError("联系电话不能为空");
        } else {
            // The agreement box is checked only after every field has passed, and the result then
            // depends on the network check.
            CheckBox cbAgreed = (CheckBox) findViewById(R.id.cb_agreed);
            if (!cbAgreed.isChecked()) {
                CommonMethod.showToast(mContext, "请同意《玖玖骨科服务协议》");
            } else {
                return CommonMethod.checkNetwork(mContext);
            }
        }
        return false;
    }

    /**
     * 提交信息
     */
    private void submitData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("labels", label);
        params.put("doctor_name", author);
        params.put("hospital", hospital);
        params.put("hospital_department", department);
        params.put("zhicheng", zhicheng);
        params.put("mobile", phone);

        new SimpleTextRequest().execute("fbgkk/add", params, new SimpleTextRequest
                .RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // Shows the server message when there is one, or a generic error when encode is
                // null; the screen stays open so the user can submit again.
                CommonMethod.showToast(mContext, encode == null ? getString(R.string.submit_error) :
                        encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                CommonMethod.showToast(mContext, "数据提交成功，请等待后台确认");
                // The screen closes only after the server accepts the submission.
                finish();
            }
        });
    }

}
