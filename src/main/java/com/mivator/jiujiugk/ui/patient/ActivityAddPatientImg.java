/*
 * Screen for attaching one picture to a patient's records. It receives the image path, a type and
 * a patient id through the launching Intent, previews the image, collects a short note and a date,
 * and uploads all of it together. The type value picks both the title and the upload route.
 * initView has to run first because it sets the note and date fields that onClick, checkData and
 * sendData read. On a successful upload the screen returns RESULT_OK to its caller and closes.
 */
package com.mivator.jiujiugk.ui.patient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

public class ActivityAddPatientImg extends BaseActivity implements View.OnClickListener {

    private String mImgPath;
    private EditText et_date;
    private EditText et_note;
    /**
     * Read from the "type" extra. 0, which is also the default when the extra is absent, selects
     * the hospital-record title and route; any other value selects the imaging ones.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_patient_img);
        initView();
    }

    private void initView(){
        mType = getIntent().getIntExtra("type", 0);
        if (mType == 0) {
            setTitleCenterText("添加医院病历");
        } else {
            setTitleCenterText("添加影像资料");
        }
		
        this.mImgPath = getIntent().getStringExtra("imgPath");

        if (!TextUtils.isEmpty(mImgPath)) {
            if (this.mImgPath.contains("file://"))
                this.mImgPath = this.mImgPath.substring(7);
            File file = new File(this.mImgPath);
            // If the file is missing, setup stops here after a toast, so the preview, the date
            // field and the submit button are never wired up.
            if(!file.exists()){
                CommonMethod.showToast(mContext,"获取图片数据失败，请返回重试");
                return;
            }
            final Uri uri = Uri.fromFile(file);
            final ImageView iv_img = (ImageView) findViewById(R.id.tiv_add_img);
            // The file Uri is loaded as a Bitmap into a SimpleTarget, and the ImageView receives
            // the bitmap only once Glide delivers it.
            Glide.with(mContext)
                    .load(uri.toString())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            iv_img.setImageBitmap(resource);
                        }
                    });

            // 选择日期
            this.et_date = (EditText) findViewById(R.id.et_add_datetime);
            // Taps on the date field are handled in onClick, which opens a date picker.
            this.et_date.setOnClickListener(this);

            // 提交按钮
            findViewById(R.id.btn_submit).setOnClickListener(this);

            this.et_note = (EditText) findViewById(R.id.et_add_note);
        }
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
    }

    @Override
    public void onClick(View view) {
        // The date field is looked up again here and passed to showDatePicker as its target.
        if (view.getId() == R.id.et_add_datetime) {
            EditText et_add = (EditText) findViewById(R.id.et_add_datetime);
            CommonMethod.showDatePicker(mContext, et_add, false);
        } else if (view.getId() == R.id.btn_submit) {
            // -1 is the default when the extra is absent; in that case the submit tap does
            // nothing.
            int patient_id = getIntent().getIntExtra("patient_id", -1);
            if (patient_id == -1)
                return;

            // The upload starts only after all checks in checkData pass.
            if (checkData()) {
                sendData(patient_id);
            }
        }
    }

    // 发送图片和表单数据
    private void sendData(int patient_id){
        // The progress dialog is dismissed in both the error callback and the response callback.
        showProgressDialog(getString(R.string.submiting));
        HashMap<String,String> urlMap = new HashMap<>();
        // This follows the same type rule as the title: 0 posts to doctorupload/upload, and any
        // other value posts to doctorupload/image.
        if (this.mType == 0) {
            urlMap.put("r", "doctorupload/upload");
        } else {
            urlMap.put("r", "doctorupload/image");
        }

        HashMap<String, String> params = new HashMap<>();
        // Relies on CommonField.user being set; the "" + prefix turns each value into a String for
        // the map.
        params.put("user_id", "" + CommonField.user.getUser_id());
        params.put("patient_id", "" + patient_id);
        params.put("note", "" + this.et_note.getText().toString());
        params.put("date", "" + this.et_date.getText().toString());

        if(this.mImgPath.indexOf("file://") == 0) {
            this.mImgPath = this.mImgPath.substring(7);
        }

        HttpUtils.uploadFile(urlMap, params, new File(this.mImgPath),new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e,int id) {
                        dismissProgressDialog();
                        CommonMethod.showToast(mContext,"图片上传失败");
                    }

                    @Override
                    public void onResponse(String response,int id) {
                        ModelJsonEncode json = CommonMethod.getJsonEncode(response);
                        // An error code of 0 counts as success. Any other code shows a failure
                        // toast and keeps the screen open, so the user can submit again.
                        if (json.getError() == 0) {
                            CommonMethod.showToast(mContext,"图片上传成功");
                            // RESULT_OK tells the launching screen that the upload succeeded,
                            // before this screen closes.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            CommonMethod.showToast(mContext,"图片上传失败");
                        }

                        dismissProgressDialog();
                    }
                });
    }

    // 检查数据
    private boolean checkData() {

        // The checks run in this order: image, note, date. Only the first one that fails shows its
        // toast.
        if (TextUtils.isEmpty(this.mImgPath)) {
            CommonMethod.showToast(mContext,"图片不能为空");
            return false;
        } else if (TextUtils.isEmpty(this.et_note.getText().toString())) {
            CommonMethod.showToast(mContext,"简单描述不能为空");
            return false;
        } else if (TextUtils.isEmpty(this.et_date.getText().toString())) {
            CommonMethod.showToast(mContext,"拍片时间不能为空");
            return false;
        } else {
            return true;
        }
    }
}
