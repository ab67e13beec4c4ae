/*
 * Collects a meeting's details, a poster chosen from templates and any number of custom form
 * entries, checks them in form order, then posts them to newmeeting/releasesubmit. The poster
 * comes back through onActivityResult as an id and an image URL; custom entries come back from
 * ActivityAddOtherForm and are kept by PresenterPublishMeeting, which also drives their
 * RecyclerView. On success the user is taken to their own profile page and this screen closes.
 */
package com.mivator.jiujiugk.ui.meeting.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelOtherForm;
import com.mivator.jiujiugk.bean.ModelOtherFormNoContent;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityAddOtherForm;
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.meeting.presenter.PresenterPublishMeeting;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布会议：会议信息、海报（从模板中选）和自定义表单项，提交后等待后台审核
 */
public class ActivityPublishMeeting extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the poster picker; its reply is handled in onActivityResult.
     */
    private static final int REQUEST_POSTER = 1;
    /**
     * ActivityAddOtherForm 返回时的请求码
     */
    private static final int REQUEST_OTHER_FORM = 262;

    private EditText mEtName, mEtSponsor, mEtOrganizer, mEtChairman, mEtAddress, mEtStartTime, mEtEndTime,
            mEtCost, mEtRemarks, mEtContact, mEtContactPhone;
    private ImageView mIvPoster;
    private PresenterPublishMeeting mPresenter;
    /**
     * -1 means no poster is chosen yet; checkData refuses to submit until a picker reply sets it.
     */
    private int mPosterId = -1;
    /**
     * Sent as the "img" parameter beside the template id.
     */
    private String mPosterImg;

    @Override
    protected void initTitle() {
        setTitleCenterText("发布会议");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_meeting);
        initView();
    }

    private void initView() {
        mEtName = (EditText) findViewById(R.id.et_publish_meeting_name);
        mEtSponsor = (EditText) findViewById(R.id.et_publish_meeting_sponsor);
        mEtOrganizer = (EditText) findViewById(R.id.et_publish_meeting_organizer);
        mEtChairman = (EditText) findViewById(R.id.et_publish_meeting_chairman);
        mEtAddress = (EditText) findViewById(R.id.et_publish_meeting_address);
        mEtStartTime = (EditText) findViewById(R.id.et_publish_meeting_start_time);
        mEtEndTime = (EditText) findViewById(R.id.et_publish_meeting_end_time);
        mEtCost = (EditText) findViewById(R.id.et_publish_meeting_cost);
        mEtRemarks = (EditText) findViewById(R.id.et_publish_meeting_remarks);
        mEtContact = (EditText) findViewById(R.id.et_publish_meeting_contact);
        mEtContactPhone = (EditText) findViewById(R.id.et_publish_meeting_contact_phone);
        mIvPoster = (ImageView) findViewById(R.id.iv_publish_meeting_poster);

        // The time fields are filled from a date picker rather than typed.
        mEtStartTime.setOnClickListener(this);
        mEtEndTime.setOnClickListener(this);
        mIvPoster.setOnClickListener(this);
        findViewById(R.id.tv_publish_meeting_add_other).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.tv_publish_meeting_submit).setOnClickListener(this);

        mPresenter = new PresenterPublishMeeting(mContext);
        // The presenter owns both the custom form list and its RecyclerView.
        mPresenter.initOtherForm((RecyclerView) findViewById(R.id.rv_publish_meeting_other));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_publish_meeting_start_time:
                CommonMethod.showDatePicker(mContext, mEtStartTime, true);
                break;
            case R.id.et_publish_meeting_end_time:
                CommonMethod.showDatePicker(mContext, mEtEndTime, true);
                break;
            case R.id.iv_publish_meeting_poster:
                ActivitySelectPoster.startSelectPoster(mContext, REQUEST_POSTER);
                break;
            case R.id.tv_publish_meeting_add_other:
                // Opened with position -1 and null title and content; whatever position comes back
                // in ExtraPosition is handed to the presenter with the title and content.
                ActivityAddOtherForm.startActivityAddOtherForm(mContext, -1, null, null);
                break;
            case R.id.tv_agreement:
                CommonMethod.openAgreement(mContext, 3);
                break;
            case R.id.tv_publish_meeting_submit:
                if (checkData()) {
                    submitData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty reply changes nothing, whatever the request code.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_POSTER) {
            // A reply without poster_id sets -1, so the poster check keeps failing.
            mPosterId = data.getIntExtra("poster_id", -1);
            mPosterImg = data.getStringExtra("poster_img");
            GlideImageLoader.getInstance().displayImage(mContext, mPosterImg, mIvPoster);
        } else if (requestCode == REQUEST_OTHER_FORM) {
            mPresenter.handleOtherForm(data.getStringExtra(ActivityAddOtherForm.ExtraTitle),
                    data.getStringExtra(ActivityAddOtherForm.ExtraContent),
                    data.getIntExtra(ActivityAddOtherForm.ExtraPosition, -1));
        }
    }

    /**
     * 按表单顺序检查，只提示第一个未填的项
     */
    private boolean checkData() {
        // Trimmed once here and used for the format check after the empty checks.
        String phone = mEtContactPhone.getText().toString().trim();
        // The || chain stops at the first empty field: with the name filled and the sponsor empty,
        // only the sponsor's message and error show.
        if (isEmpty(mEtName, "会议名称不能为空") || isEmpty(mEtSponsor, "主办方不能为空")
                || isEmpty(mEtOrganizer, "承办方不能为空") || isEmpty(mEtChairman, "大会主席不能为空")
                || isEmpty(mEtAddress, "会议地址不能为空") || isEmpty(mEtStartTime, "会议开始时间不能为空")
                || isEmpty(mEtEndTime, "会议结束时间不能为空")) {
            return false;
        }
        // 时间都是 "yyyy-MM-dd HH:mm"，按文字比较即按时间先后
        if (mEtStartTime.getText().toString().compareTo(mEtEndTime.getText().toString()) > 0) {
            CommonMethod.showToast(mContext, "会议开始时间不能晚于会议结束时间");
            return false;
        }
        if (isEmpty(mEtRemarks, "会议简介不能为空")) {
            return false;
        }
        if (mPosterId == -1) {
            CommonMethod.showToast(mContext, "请选择会议海报");
            return false;
        }
        if (isEmpty(mEtContact, "联系人不能为空") || isEmpty(mEtContactPhone, "联系人电话不能为空")) {
            return false;
        }
        // "1234567890" fails on length (10 characters) and "21234567890" fails on its first
        // character.
        if (!phone.startsWith("1") || phone.length() != 11) {
            CommonMethod.showToast(mContext, "请填写正确的联系人电话");
            mEtContactPhone.setError("请填写正确的联系人电话");
            return false;
        }
        if (!((CheckBox) findViewById(R.id.cb_agreed)).isChecked()) {
            CommonMethod.showToast(mContext, "请同意《玖玖骨科服务协议》");
            return false;
        }
        // The network is checked last, so being offline is reported only once the form itself is
        // valid.
        return CommonMethod.checkNetwork(mContext);
    }

    /**
     * Whitespace alone counts as empty; it returns true on empty so it fits the || chains in
     * checkData.
     */
    private boolean isEmpty(EditText editText, String msg) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            CommonMethod.showToast(mContext, msg);
            editText.setError(msg);
            return true;
        }
        return false;
    }

    private void submitData() {
        // Dismissed in both callbacks.
        showProgressDialog(getString(R.string.submiting));
        HashMap<String, String> params = new HashMap<>();
        params.put("name", mEtName.getText().toString().trim());
        params.put("zhuban", mEtSponsor.getText().toString().trim());
        params.put("chengban", mEtOrganizer.getText().toString().trim());
        params.put("dahuizhuxi", mEtChairman.getText().toString().trim());
        params.put("address", mEtAddress.getText().toString().trim());
        // The times are sent as the picker wrote them, without trimming.
        params.put("start_time", mEtStartTime.getText().toString());
        params.put("end_time", mEtEndTime.getText().toString());
        // 不填费用即免费
        String cost = mEtCost.getText().toString().trim();
        // An empty cost field sends "0".
        params.put("money_amount", TextUtils.isEmpty(cost) ? "0" : cost);
        params.put("remarks", mEtRemarks.getText().toString().trim());
        params.put("img_template_id", mPosterId + "");
        params.put("img", mPosterImg);
        params.put("user_name", mEtContact.getText().toString().trim());
        params.put("user_mobile", mEtContactPhone.getText().toString().trim());
        // 自定义表单项的内容加密后提交
        ArrayList<ModelOtherFormNoContent> otherForms = new ArrayList<>();
        for (ModelOtherForm otherForm : mPresenter.getOtherFormArray()) {
            // Each entry gets its own IV, which is sent beside the encrypted content; the title
            // goes in plain text.
            String iv = CommonMethod.getKeyIV();
            otherForms.add(new ModelOtherFormNoContent(otherForm.getTitle(), iv,
                    ThreeDESUtil.des3EncodeCBC(iv, otherForm.getContent())));
        }
        // All entries go as one JSON array string in a single parameter.
        params.put("other_form", new Gson().toJson(otherForms));

        new SimpleTextRequest().post("newmeeting/releasesubmit", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                dismissProgressDialog();
                CommonMethod.showToast(mContext, encode == null ? getString(R.string.submit_error) : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                dismissProgressDialog();
                CommonMethod.showToast(mContext, "发布会议成功，请等待后台审核");
                // 个人页的“会议”tab 列出自己发布的会议
                ActivityUserInfo.startActivityUserInfo(mContext, new ModelOtherUser(CommonField.user.getUser_id()), 4);
                // Finishing after opening the profile keeps this filled form out of the back
                // stack.
                finish();
            }
        });
    }
}
