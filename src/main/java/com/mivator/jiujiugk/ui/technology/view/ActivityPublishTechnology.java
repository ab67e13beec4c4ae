/*
 * Collects the details of a training-class posting and sends them to the server, with a rich-text
 * description that is edited on a separate screen. Labels and class types are fetched on the first
 * tap, cached in lists and picked in dialogs that record positions and server ids. Submitting
 * validates the form, then asks the rich editor to upload its images. DecUploadImgHandler,
 * registered on the editor, receives the image sources and starts one upload per local file. Each
 * finished, failed or skipped image posts message 0 to mHandler, which counts the messages and,
 * once every image is counted, either shows an error or calls submitData.
 */
package com.mivator.jiujiugk.ui.technology.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelLabel;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.bean.ModelTechType;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityEditRichEditor;
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.common.DialogFragmentSelectLabel;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.MyRichEditor;
import com.mivator.jiujiugk.widget.SingleSelectDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布研修班
 */

public class ActivityPublishTechnology extends BaseActivity implements View.OnClickListener {
    /**
     * Form inputs; mEtConstant and mEtConstantPhone hold the contact person and their phone, and
     * mEtLabel, mEtType and mEtStartTime are filled by pickers rather than typed text.
     */
    private EditText mEtTitle, mEtExpert, mEtLabel, mEtType, mEtStartTime, mEtAddress, mEtLimitNum, mEtCost, mEtConstant, mEtConstantPhone;
    private MyRichEditor mReDec;
    private TextView mTvTypeDec;
    /**
     * Caches for the server's label and type lists; an empty list sends the next tap to the
     * network instead of straight to a dialog.
     */
    private ArrayList<ModelLabel> mLabelList;
    private ArrayList<ModelTechType> mTypeList;
    /**
     * Parallel lists rebuilt on each label pick: positions index into mLabelList and preselect
     * tags when the dialog reopens, while ids are the label ids sent on submit.
     */
    private ArrayList<Integer> mSelectedLabelPositions, mSelectedLabelId;
    /**
     * Trimmed snapshots written by checkData and read later by submitData; mDec is the description
     * HTML, set from the editor screen and rewritten as images finish uploading.
     */
    private String mTitle, mExpert, mStartTime, mAddress, mLimitNum, mCost, mDec, mConstant, mConstantPhone;
    /**
     * Copied from the chosen type's is_pay; a value of 1 shows the paid section and makes start
     * time, address and cost required.
     */
    private int mTechIsPay;
    /**
     * Server id of the chosen type, or -1 while none is picked, which checkData rejects.
     */
    private int mSelectedType;
    /**
     * Progress dialog for an image batch; mHandler only submits while this dialog is still
     * showing.
     */
    private AlertDialog mUploadImgDialog;
    @Override
    protected void initTitle() {
        setTitleCenterText("发布研修班");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_tech);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the completion counter whenever the screen returns to the foreground; uploadimgs
        // also resets it at the start of each batch.
        uploadedCount = 0;
    }

    private void initView() {
        mEtTitle = (EditText) findViewById(R.id.et_publish_tech_title);
        mEtExpert = (EditText) findViewById(R.id.et_publish_tech_expert);
        mEtLabel = (EditText) findViewById(R.id.et_publish_tech_label);
        mEtType = (EditText) findViewById(R.id.et_publish_tech_type);
        mEtStartTime = (EditText) findViewById(R.id.et_publish_tech_start_time);
        mEtAddress = (EditText) findViewById(R.id.et_publish_tech_address);
        mEtLimitNum = (EditText) findViewById(R.id.et_publish_tech_limit_num);
        mEtCost = (EditText) findViewById(R.id.et_publish_tech_cost);
        mEtConstant = (EditText) findViewById(R.id.et_publish_tech_contact);
        mEtConstantPhone = (EditText) findViewById(R.id.et_publish_tech_contact_phone);
        mTvTypeDec = (TextView) findViewById(R.id.tv_publish_tech_type_dec);
        mReDec = (MyRichEditor) findViewById(R.id.wv_publish_tech_class_dec);
        // The mask view sits over the rich editor, so a tap there opens ActivityEditRichEditor
        // with the current HTML instead of editing inline.
        findViewById(R.id.v_publish_tech_class_dec_mask).setOnClickListener(this);
        findViewById(R.id.tv_publish_tech_submit).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        mEtLabel.setOnClickListener(this);
        mEtType.setOnClickListener(this);
        mEtStartTime.setOnClickListener(this);
        mLabelList = new ArrayList<>();
        mTypeList = new ArrayList<>();
        mSelectedLabelPositions = new ArrayList<>();
        mSelectedLabelId = new ArrayList<>();
        // -1 marks "no type chosen" until a pick in showSelectTypeDialog replaces it with a real
        // id.
        mSelectedType = -1;
        // Registers the callback that turns the editor's image list into uploads followed by
        // submission.
        mReDec.setUploadImgHandler(new DecUploadImgHandler());
    }

    @Override
    public void onClick(View v) {
        // For labels and types, a cached non-empty list opens the dialog at once; otherwise the
        // list is fetched with a progress dialog and the picker opens from the fetch callback.
        switch (v.getId()) {
            case R.id.et_publish_tech_start_time:
                CommonMethod.showDatePicker(mContext, mEtStartTime, false);
                break;
            case R.id.et_publish_tech_label:
                if (mLabelList != null && mLabelList.size() > 0) {
                    showSelectLabelDialog();
                } else {
                    getLabels(true);
                }
                break;
            case R.id.et_publish_tech_type:
                CommonMethod.hideInputMethod(mContext, v);
                if (mTypeList != null && mTypeList.size() > 0) {
                    showSelectTypeDialog();
                } else {
                    getTypes(true);
                }
                break;
            case R.id.v_publish_tech_class_dec_mask:
                ActivityEditRichEditor.startActivityEditRichEditor(mContext, "编辑详情", mDec);
                break;
            case R.id.tv_agreement:
                CommonMethod.openAgreement(mContext, 3);
                break;
            case R.id.tv_publish_tech_submit:
                if (checkData()) {
                    // Only starts the image upload; the request itself is sent later from
                    // DecUploadImgHandler or mHandler once the images are done.
                    mReDec.uploadAllImg();
                }
                break;
            default:
                break;
        }
    }

    private void showSelectLabelDialog() {
        // Names are added in mLabelList order, so an index returned by the dialog is also a valid
        // position in mLabelList.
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
                // Both lists are cleared and rebuilt from the dialog's indexes. For example,
                // picking indexes 0 and 2 named "A" and "C" shows "A; C", stores positions [0, 2]
                // and stores the ids of those two labels.
                mSelectedLabelPositions.clear();
                mSelectedLabelId.clear();
                if (selectedTags.length == 0) {
                    mEtLabel.setText("");
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < selectedTagIndexs.length; i++) {
                        ModelLabel label = mLabelList.get(selectedTagIndexs[i]);
                        stringBuilder.append(selectedTags[i]).append(i == selectedTagIndexs.length - 1 ?
                                "" : "; ");
                        mSelectedLabelPositions.add(selectedTagIndexs[i]);
                        mSelectedLabelId.add(label.getId());
                    }
                    mEtLabel.setText(stringBuilder.toString());
                }
            }
        });
        selectLabel.show(getSupportFragmentManager(), "select_label");
    }

    private void showSelectTypeDialog() {
        // Options follow mTypeList order, so the clicked position maps straight back to a
        // ModelTechType.
        ArrayList<CharSequence> options = new ArrayList<>();
        for (ModelTechType techType : mTypeList) {
            options.add(techType.getTitle());
        }
        AlertDialog selectDialog = new SingleSelectDialog.Builder(mContext)
                .setTitle("选择研修班类型")
                .setOptions(options)
                .setOnOptionClickListener(new SingleSelectDialog.OnOptionItemClickListener() {
                    @Override
                    public void onOptionClicked(View v, int position) {
                        // Guards against a position outside the current list before indexing into
                        // it.
                        if (position < mTypeList.size()) {
                            ModelTechType techType = mTypeList.get(position);
                            mTechIsPay = techType.getIs_pay();
                            if(techType.getIs_pay() == 1) {
                                findViewById(R.id.ll_publish_tech_type_pay).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.ll_publish_tech_type_pay).setVisibility(View.GONE);
                            }
                            mEtType.setText(techType.getTitle());
                            mTvTypeDec.setText(techType.getDetails());
                            // Stores the type's server id, not its list position, because that id
                            // is what goes into fb_gkjsb_type_id.
                            mSelectedType = techType.getId();
                        }
                    }
                }).create();
        selectDialog.show();
    }

    private void getLabels(boolean hasProgress) {
        // The progress dialog is always created but shown only when hasProgress is true, so the
        // isShowing checks make dismissal a no-op for silent fetches.
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.loading));
        if (hasProgress) {
            progressDialog.show();
        }
        new SimpleTextRequest().execute("newfbgkjsb/releaselabel", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // On failure the cache stays as it was, so an empty list makes the next tap fetch
                // again.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ModelLabelList labelList = new Gson().fromJson(result, ModelLabelList.class);
                // The cache is replaced only when the parsed items are non-null; the dialog still
                // opens afterwards whenever hasProgress is true.
                if (labelList != null && labelList.getItems() != null) {
                    mLabelList = labelList.getItems();
                }
                if (hasProgress) {
                    showSelectLabelDialog();
                }
            }
        });
    }

    private void getTypes(boolean hasProgress) {
        // Same flow as getLabels, applied to the class types and the type picker.
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.loading));
        if (hasProgress) {
            progressDialog.show();
        }
        new SimpleTextRequest().execute("newfbgkjsb/releasetype", null, new SimpleTextRequest.RequestCallback() {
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
                ModelTypeList typelList = new Gson().fromJson(result, ModelTypeList.class);
                if (typelList != null && typelList.getItems() != null) {
                    mTypeList = typelList.getItems();
                }
                if (hasProgress) {
                    showSelectTypeDialog();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 1 and non-null data replaces the stored description
        // and refreshes the preview editor.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            mDec = data.getStringExtra("rich_editor_content");
            mReDec.setHtml(mDec);
        }
    }

    /**
     * Batch state shared by DecUploadImgHandler, the upload callbacks and mHandler; every image is
     * meant to produce exactly one message 0.
     */
    private int imgCount, uploadedCount;
    private boolean mUploadFailed;
    private Handler mHandler = new Handler() {
        // Message 0 means one image is settled. With 3 images the third message brings
        // uploadedCount to 3, which is at least imgCount, so the batch ends. Because the dialog is
        // dismissed at that point, any later message fails the isShowing check and cannot submit
        // again.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    uploadedCount++;
                    if (uploadedCount >= imgCount) {
                        if (mUploadImgDialog != null && mUploadImgDialog.isShowing()) {
                            mUploadImgDialog.dismiss();
                            // A single failed image blocks the whole submission; the user has to
                            // press submit again to retry.
                            if (mUploadFailed) {
                                CommonMethod.showToast(mContext, "图片上传失败，请稍后重试");
                            } else {
                                submitData();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class DecUploadImgHandler implements MyRichEditor.UploadImgHandler {
        @Override
        public void uploadimgs(String[] imgSrcs) {
            // Starts a new batch by resetting the count and the failure flag before any uploads
            // run.
            imgCount = imgSrcs.length;
            uploadedCount = 0;
            mUploadFailed = false;
            if (imgCount > 0) {
                mUploadImgDialog = MyProgressDialog.createDialog(mContext, "上传图片...");
                mUploadImgDialog.show();
                uploadImg(imgSrcs);
            } else {
                // With no images there is nothing to wait for, so the form is submitted straight
                // away.
                submitData();
            }
        }
    }

    private boolean checkData() {

        // Checks run in a fixed order and stop at the first missing field, which gets a toast and,
        // where it has an EditText, an inline error.
        boolean valid = false;

        // The snapshots are taken here, so submitData sends the values as they were when
        // validation passed.
        mTitle = mEtTitle.getText().toString().trim();
        mExpert = mEtExpert.getText().toString().trim();
        mStartTime = mEtStartTime.getText().toString().trim();
        mAddress = mEtAddress.getText().toString().trim();
        mLimitNum = mEtLimitNum.getText().toString().trim();
        mCost = mEtCost.getText().toString().trim();
        mConstant = mEtConstant.getText().toString().trim();
        mConstantPhone = mEtConstantPhone.getText().toString().trim();

        if (TextUtils.isEmpty(mTitle)) {
            CommonMethod.showToast(mContext, "研修班标题不能为空");
            mEtTitle.setError("研修班标题不能为空！");
        } else if(TextUtils.isEmpty(mExpert)) {
            CommonMethod.showToast(mContext, "授课人不能为空");
            mEtExpert.setError("授课人不能为空！");
        } else if(mSelectedType == -1) {
            CommonMethod.showToast(mContext, "研修班模式不能为空");
            mEtType.setError("研修班模式不能为空！");
        } else {
            // The paid-only fields are checked only for types with is_pay 1; the enrolment limit
            // is never required.
            if(mTechIsPay==1) {
                if (TextUtils.isEmpty(mStartTime)) {
                    CommonMethod.showToast(mContext, "研修班开课时间不能为空");
                    mEtStartTime.setError("研修班开课时间不能为空！");
                    return valid;
                } else if (TextUtils.isEmpty(mAddress)) {
                    CommonMethod.showToast(mContext, "研修班开班地点不能为空");
                    mEtAddress.setError("研修班开班地点不能为空！");
                    return valid;
                } else if (TextUtils.isEmpty(mCost)) {
                    CommonMethod.showToast(mContext, "研修班费用不能为空");
                    mEtCost.setError("研修班费用不能为空！");
                    return valid;
                }
            }
            // mDec stays null until the editor screen returns content, and TextUtils.isEmpty
            // treats null as empty. It has no EditText, so only a toast is shown.
            if (TextUtils.isEmpty(mDec)) {
                CommonMethod.showToast(mContext, "技术简介不能为空");
            } else if(TextUtils.isEmpty(mConstant)) {
                CommonMethod.showToast(mContext, "联系人不能为空");
                mEtConstant.setError("联系人不能为空！");
            } else if (TextUtils.isEmpty(mConstantPhone)) {
                CommonMethod.showToast(mContext, "联系人电话不能为空");
                mEtConstantPhone.setError("联系人电话不能为空！");
            } else {
                // The agreement checkbox is checked last, after every field has passed.
                CheckBox cbAgreed = (CheckBox) findViewById(R.id.cb_agreed);
                if(!cbAgreed.isChecked()) {
                    CommonMethod.showToast(mContext, "请同意《玖玖骨科服务协议》");
                    return valid;
                }
                valid = true;
            }
        }

        return valid;
    }

    private class ModelSubmitData {
        String user_id;
        String jishu_name;
        String name;
        String label_id;
        String fb_gkjsb_type_id;
        String start_time;
        String address;
        String enroll_number;
        String money;
        String note_iv;
        String note_code;
        String user_name;
        String user_mobile;
    }

    private void submitData() {
        // Builds the request from the snapshots and the selected ids, and sends the description
        // encrypted rather than as plain text.
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.submiting));
        progressDialog.show();
        HashMap<String, String> urlMap = new HashMap<>();
        urlMap.put("r", "newfbgkjsb/releasesubmit");
        HashMap<String, String> params = new HashMap<>();
        params.put("jishu_name", mTitle);
        params.put("name", mExpert);
        // The label ids are joined into one string by CommonMethod.getStringByList.
        params.put("label_id", CommonMethod.getStringByList(mSelectedLabelId));
        params.put("fb_gkjsb_type_id", mSelectedType + "");
        params.put("start_time", mStartTime);
        params.put("address", mAddress);
        params.put("enroll_number", mLimitNum);
        params.put("money", mCost);
        // A fresh IV is made for each submission and sent as note_iv next to the ciphertext it
        // produced.
        String note_iv = CommonMethod.getKeyIV();
        params.put("note_iv", note_iv);
        params.put("note_code", ThreeDESUtil.des3EncodeCBC(note_iv, mDec));
        params.put("user_name", mConstant);
        params.put("user_mobile", mConstantPhone);

        HttpUtils.post(urlMap, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                CommonMethod.showToast(mContext, getString(R.string.submit_error));
            }

            @Override
            public void onResponse(String response, int id) {
                // An error code of 0 leads to decryption; any other code shows the server's
                // message, and an unparseable reply shows the generic submit error.
                ModelJsonEncode encode = CommonMethod.getJsonEncode(response);
                if (encode != null) {
                    if (encode.getError() == 0) {
                        final String result = ThreeDESUtil.des3DecodeCBC(encode.getIv(), encode.getCode());
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws when the decrypted JSON has no integer "id". That
                            // skips the success toast, navigation and finish, so the screen stays
                            // open.
                            jsonObject.getInt("id");
                            CommonMethod.showToast(mContext, "提交成功，请等待后台审核");
                            // After success, opens the current user's info screen built from
                            // CommonField.user, then closes this form.
                            ActivityUserInfo.startActivityUserInfo(mContext, new ModelOtherUser(CommonField.user.getUser_id()), 3);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CommonMethod.showToast(mContext, encode.getMsg());
                    }
                } else {
                    CommonMethod.showToast(mContext, getString(R.string.submit_error));
                }
                // Runs after every response branch, so the submitting dialog never stays open once
                // a reply arrives.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        });
    }

    private void uploadImg(String[] imgSrcs) {
        HashMap<String, String> urlmap = new HashMap<>();
        urlmap.put("r", "newfbgkjsb/uploadimg");
        for (String src : imgSrcs) {
            final String uri = Uri.decode(src);
            if (uri.indexOf("file://") == 0) {
                String fileUrl = uri.substring(7);
                final File file = new File(fileUrl);
                if (file.exists()) {
                    HttpUtils.uploadFile(urlmap, file, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network error marks the batch as failed but still counts the
                            // image, so mHandler can finish the batch.
                            mUploadFailed = true;
                            mHandler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Only a reply that hands back the image's URL counts as uploaded.
                            boolean uploaded = false;
                            // An empty reply, a non-zero error code or JSON without img_url all
                            // leave uploaded false.
                            if (!TextUtils.isEmpty(response)) {
                                ModelJsonEncode encode = CommonMethod.getJsonEncode(response);
                                if (encode != null && encode.getError() == 0) {
                                    String result = ThreeDESUtil.des3DecodeCBC(encode.getIv(), encode.getCode());
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        String imgUrl = jsonObject.getString("img_url");
                                        // replace the img uri in the origin content
                                        mDec = mDec.replace(uri, imgUrl);
                                        uploaded = true;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (!uploaded) {
                                mUploadFailed = true;
                            }
                            // Posted once per callback whatever the outcome, so each uploaded file
                            // adds exactly one to uploadedCount.
                            mHandler.sendEmptyMessage(0);
                        }
                    });
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * These concrete subclasses fix ModelItems' type parameter, so Gson can deserialize the items
     * as ModelLabel or ModelTechType objects.
     */
    private class ModelLabelList extends ModelItems<ModelLabel> {
    }

    private class ModelTypeList extends ModelItems<ModelTechType> {
    }
}
