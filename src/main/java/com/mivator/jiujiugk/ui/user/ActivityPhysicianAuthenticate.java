/*
 * Lets a physician submit certification details: real name, hospital, department and certificate
 * photos chosen through the image-picking base class. On every resume it asks the server for the
 * current certification state, and handler message 1 then locks or unlocks the form to match.
 * Submitting validates the form and sends the name only when it has changed. It then uploads each
 * photo separately. Each successful upload posts message 0, and the screen closes once that count
 * equals the number of photos. Department titles are fetched once and cached for a single-choice
 * dialog, whose pick is saved on the server and in the shared user.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityPicture;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.ui.common.GetImageBaseActivity;
import com.mivator.jiujiugk.ui.consultation.AdapterImageGridView;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.SingleSelectDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shared CommonField.user must be set before this screen starts, because initView, the offline
 * branch of checkUserAuthen and submit all read it.
 */
public class ActivityPhysicianAuthenticate extends GetImageBaseActivity implements View.OnClickListener {

    private EditText mET_name;
    private TextView mTV_hosiptial;
    private LinearLayout mll_authInfo;
    private TextView mtv_authStatus;
    private TextView mtv_authFilaReason;
    private TextView mTV_office;
    private Button mBtn_submit;
    private GridView gridImg;
    private AdapterImageGridView mAdapter;
    /**
     * Upload source; always changed together with mImgUriList so that an adapter position indexes
     * the same photo in both lists.
     */
    private ArrayList<String> mImgPathList;
    /**
     * Holds the same strings as mImgPathList and backs the grid adapter.
     */
    private ArrayList<String> mImgUriList;
    /**
     * Parallel to mTitleDepartements by index, so a dialog position picks the matching department
     * id and title; both stay null until the first fetch succeeds.
     */
    private ArrayList<ModelDepartment> departments;
    private String[] mTitleDepartements;

    private final String HELP_URL = "http://help.example/physician-authenticate";
    /**
     * Request code for the photo viewer, which can return a path to delete.
     */
    private final int DELETE_PICTURE = 262;
    /**
     * Request code for the hospital picker.
     */
    private final int RequestSetHospital = 258;
    /**
     * Count of successful photo uploads in the current submit; submit resets it to 0 before
     * uploading.
     */
    private int mStatus = 0;

    @Override
    protected void initTitle() {
        setTitleCenterText("认证");
        setTitleRightText("帮助", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityPhysicianAuthenticate.this, ActivityWebView.class);
                intent.putExtra("url", HELP_URL);
                startActivity(intent);
            }
        });
    }

    /**
     * Built as a field while the activity is constructed, so it uses the main looper and its UI
     * changes run on the main thread even when posted from network callbacks.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                mStatus++;
                // Example with two photos: the first success gives mStatus 1 while the size is 2,
                // so the screen stays open; the second gives 2 == 2 and it closes. A failed upload
                // never increments, so the screen stays open.
                if (mStatus == 1 && mImgPathList.size() == 1) {
                    CommonMethod.showToast(mContext, "数据提交成功，请等待后台认证");
                    finish();
                } else if (mStatus == 2 && mImgPathList.size() == 2) {
                    CommonMethod.showToast(mContext, "数据提交成功，请等待后台认证");
                    finish();
                }
            } else if (msg.what == 1) {
                int certi = msg.arg1;
                Bundle bundle = msg.getData();
                // Applies the state fetched by checkUserAuthen; arg1 carries the certification
                // code and the bundle carries the reason text.
                changeUserStatus(certi, bundle.getString("failReason"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physician_authenticate);
        initView();
        // Assigned after initView and used later by both dialog paths in onClick and
        // initDepartements; position indexes departments.
        onOptionClickListener = new SingleSelectDialog.OnOptionItemClickListener() {
            @Override
            public void onOptionClicked(View v, int position) {
                final int id = departments.get(position).hospital_department_id;
                final String title = departments.get(position).title;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("hospital_department_id", id + "");
                // The server is updated first, and the shared user and the label change only when
                // the request succeeds.
                new SimpleTextRequest().execute("user/updateHospitalDepartment", params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultSuccess(String result) {
                        CommonField.user.setHospital_department_id(id);
                        CommonField.user.setHospital_department_title(title);
                        mTV_office.setText(title);
                    }
                });
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the hospital picker or the photo viewer,
        // so the lock state follows the server.
        checkUserAuthen();
    }

    private void initView() {
        findViewById(R.id.iv_example_one).setOnClickListener(this);
        findViewById(R.id.iv_example_two).setOnClickListener(this);
        findViewById(R.id.sv_auth).setOnClickListener(this);
        mll_authInfo = (LinearLayout) findViewById(R.id.ll_auth_status);
        mtv_authStatus = (TextView) findViewById(R.id.tv_auth_status);
        mtv_authFilaReason = (TextView) findViewById(R.id.tv_auth_fail_reason);
        mBtn_submit = (Button) findViewById(R.id.btn_submit);
        mET_name = (EditText) findViewById(R.id.et_auth_name);
        mTV_hosiptial = (TextView) findViewById(R.id.tv_auth_hospital);
        mTV_office = (TextView) findViewById(R.id.tv_auth_office);
        mTV_hosiptial.setOnClickListener(this);
        mTV_office.setOnClickListener(this);
        mBtn_submit.setOnClickListener(this);
        // Prefills from the cached user; an empty hospital or department title keeps the layout's
        // own text.
        if (CommonField.user != null) {
            mET_name.setText(CommonField.user.getRealname());
            if (!TextUtils.isEmpty(CommonField.user.getHospital_title())) {
                mTV_hosiptial.setText(CommonField.user.getHospital_title());
            }
            if (!TextUtils.isEmpty(CommonField.user.getHospital_department_title())) {
                mTV_office.setText(CommonField.user.getHospital_department_title());
            }
        }

        gridImg = (GridView) findViewById(R.id.gv_img);
        mImgPathList = new ArrayList<>();
        mImgUriList = new ArrayList<>();
        mAdapter = new AdapterImageGridView(this, mImgUriList, 2);
        gridImg.setAdapter(mAdapter);
        gridImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position just past the last photo is the adapter's add cell (the adapter is
                // built with 2); the picker is offered 2 minus the photos already held, so with
                // one photo it allows one more.
                if (position == mImgUriList.size()) {
                    showSelectionImgDialog(2 - mImgPathList.size(), 0);
                } else {
                    // Tapping an existing photo opens it with deletion allowed; the removal itself
                    // happens in onActivityResult under DELETE_PICTURE.
                    Intent intent = new Intent(mContext, ActivityPicture.class);
                    intent.putExtra("localImagePath", mImgPathList.get(position));
                    intent.putExtra("can_del", true);
                    startActivityForResult(intent, DELETE_PICTURE);
                }
            }
        });

        // submitting is allowed only when not yet certified (0) or certification failed (2)
        if (CommonField.user.getCerti_id() != 0 && CommonField.user.getCerti_id() != 2) {
            mBtn_submit.setEnabled(false);
        } else {
            mBtn_submit.setEnabled(true);
        }

    }

    @Override
    protected OnImagesSelectedListener getOnImagesSelectedListener() {
        return new OnImagesSelectedListener() {
            @Override
            public void onCameraGetImage(String imagePath, int index) {
                // Camera results are accepted only with .png or .jpg endings, in all lower or all
                // upper case; unlike the gallery branch, .jpeg is not accepted here.
                if (!TextUtils.isEmpty(imagePath) && (imagePath.endsWith(".png") || imagePath.endsWith(".PNG") || imagePath.endsWith(".jpg") || imagePath.endsWith(".JPG"))) {
                    mImgPathList.add(imagePath);
                    mImgUriList.add(imagePath);
                    mAdapter.notifyDataSetChanged();
                } else {
                    CommonMethod.showToast(mContext, "图片格式不正确，请选择png/jpg的图片文件");
                }
            }

            @Override
            public void onImagesSelected(List<String> paths, int index) {
                // Each gallery path is checked on its own, so one bad file shows a toast while the
                // valid ones are still added; the grid refreshes once after the loop.
                for (String path : paths) {
                    if (path != null && (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG") || path.endsWith(".JPEG") || path.endsWith(".jpeg"))) {
                        mImgPathList.add(path);
                        mImgUriList.add(path);
                    } else {
                        CommonMethod.showToast(mContext, "图片格式不正确，请选择png/jpg的图片文件");
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DELETE_PICTURE:
                    // The viewer hands back the path it was opened with; remove(Object) drops the
                    // first equal string from each list, keeping them aligned.
                    String path = data.getStringExtra("imgPath");
                    if (!TextUtils.isEmpty(path)) {
                        mImgPathList.remove(path);
                        mImgUriList.remove(path);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case RequestSetHospital:
                    // The hospital picker stores its choice in the shared user, so this only
                    // re-reads the title.
                    mTV_hosiptial.setText(CommonField.user.getHospital_title());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.iv_example_one:
                ActivityPicture.startActivityPicture(mContext, R.mipmap.ex1, false);
                break;
            case R.id.iv_example_two:
                ActivityPicture.startActivityPicture(mContext, R.mipmap.ex2, false);
                break;
            case R.id.sv_auth:
                // Tapping the scroll container hides the soft keyboard from whichever view has
                // focus; with no focused view nothing happens.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.tv_auth_hospital:
                startActivityForResult(new Intent(mContext, ActivitySetUserHospital.class), RequestSetHospital);
                break;
            case R.id.tv_auth_office:
                // The first tap only starts the fetch, and the fetch callback opens the dialog;
                // later taps reuse the cached titles with no request.
                if (mTitleDepartements == null) {
                    initDepartements();
                } else {
                    CommonMethod.showSingleSelectDialog(mContext, "选择科室", mTitleDepartements, onOptionClickListener);
                }
                break;
        }

    }

    /**
     * When online, it parses "certi" and "failure" from the reply and routes them through handler
     * message 1; a parse error is only printed and leaves the form as it was. When offline, it
     * applies the cached certification id with no reason.
     */
    private void checkUserAuthen() {
        if (CommonMethod.isNetworkConnections(mContext)) {
            new SimpleTextRequest().execute("certi/return", null, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int certi = jsonObject.getInt("certi");
                        String failReason = jsonObject.getString("failure");
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = certi;
                        Bundle bundle = new Bundle();
                        bundle.putString("failReason", failReason);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            changeUserStatus(CommonField.user.getCerti_id(), null);
        }

    }

    /**
     * Codes 0 (not certified) and 2 (failed) keep the form editable, and 2 also shows the reason
     * line. Codes 1 (certified) and 3 (pending) lock the name, hospital, department and submit
     * button. Any other value leaves every view untouched.
     */
    private void changeUserStatus(int certi, String failReason) {
        if (certi == 0) {//未认证
            mll_authInfo.setVisibility(View.GONE);
            mtv_authFilaReason.setVisibility(View.GONE);
            mtv_authStatus.setText("未认证");
            mET_name.setEnabled(true);
            mTV_hosiptial.setClickable(true);
            mTV_office.setClickable(true);
            mBtn_submit.setEnabled(true);
        } else if (certi == 1) {//已认证
            mll_authInfo.setVisibility(View.VISIBLE);
            mtv_authFilaReason.setVisibility(View.GONE);
            mtv_authStatus.setText("已认证");
            mET_name.setEnabled(false);
            mTV_hosiptial.setClickable(false);
            mTV_office.setClickable(false);
            mBtn_submit.setEnabled(false);
        } else if (certi == 2) {//认证失败
            mll_authInfo.setVisibility(View.VISIBLE);
            mtv_authFilaReason.setVisibility(View.VISIBLE);
            // An empty reason keeps the reason line visible with whatever text it already had.
            if (!TextUtils.isEmpty(failReason)) {
                mtv_authFilaReason.setText("认证失败原因：" + failReason);
            }
            mtv_authStatus.setText("认证失败,请重新认证");
            mET_name.setEnabled(true);
            mTV_hosiptial.setClickable(true);
            mTV_office.setClickable(true);
            mBtn_submit.setEnabled(true);
        } else if (certi == 3) {//认证中
            mll_authInfo.setVisibility(View.VISIBLE);
            mtv_authFilaReason.setVisibility(View.GONE);
            mtv_authStatus.setText("认证中，请耐心等待后台确认");
            mET_name.setEnabled(false);
            mTV_hosiptial.setClickable(false);
            mTV_office.setClickable(false);
            mBtn_submit.setEnabled(false);
        }
    }

    /**
     * The name request and the photo uploads run independently and neither waits for the other;
     * only the photo uploads decide when the screen closes.
     */
    private void submit() {//验证输入信息
        if (checkData()) {
            // Compares the untrimmed field with the cached name, so a change that is only
            // whitespace still triggers a name upload.
            if (!mET_name.getText().toString().equals(CommonField.user.getRealname())) {
                //上传名字
                uploadNameInfo(mET_name.getText().toString());
            }

            if (mImgPathList.size() > 0) {
                //上传图片
                mStatus = 0;
                try {
                    uploadImage();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 验证提交数据
     */
    private boolean checkData() {
        // The checks run in order, and only the first missing item is reported; true is returned
        // only when name, hospital, department and at least one photo are present.
        boolean toSubmit = false;
        String name = mET_name.getText().toString().trim();
        String hospital = mTV_hosiptial.getText().toString().trim();
        String office = mTV_office.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CommonMethod.showToast(mContext, "请填写您的真实姓名");
            // Making the field focusable in touch mode before requesting focus lets the focus land
            // even when the tap that triggered submit came from touch.
            mET_name.setFocusable(true);
            mET_name.setFocusableInTouchMode(true);
            mET_name.requestFocusFromTouch();
            mET_name.requestFocus();
        } else if (TextUtils.isEmpty(hospital)) {
            CommonMethod.showToast(mContext, "请选择您的医院");
        } else if (TextUtils.isEmpty(office)) {
            CommonMethod.showToast(mContext, "请选择您的科室");
        } else if (mImgPathList.size() <= 0) {
            CommonMethod.showToast(mContext, "请选择证件照片");
        } else {
            toSubmit = true;
        }
        return toSubmit;
    }

    /**
     * 上传真实姓名
     */
    private void uploadNameInfo(final String name) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("realname", name);
        new SimpleTextRequest().execute("user/updateRealname", params, new SimpleTextRequest.RequestCallback() {

            @Override
            public void onResultSuccess(String result) {
                // The broadcast lets other screens refresh the displayed name, and the cached user
                // is updated after the server accepts it.
                sendBroadcast(new Intent("com.mivator.jiujiugk.change_user_name"));
                CommonField.user.setRealname(name);
            }

            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // Shows the server's message when a decoded reply exists, otherwise a generic
                // submit-error string.
                CommonMethod.showToast(mContext, encode == null ? getString(R.string.submit_error) : encode.getMsg());
            }
        });
    }

    /**
     * 上传照片
     *
     */
    private void uploadImage() throws FileNotFoundException {
        // One map with the route "certi/update" is shared by every file upload in the loop.
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("r", "certi/update");
        for (String imagePath : mImgPathList) {
            if (imagePath.indexOf("file://") == 0) {
                imagePath = imagePath.substring(7);
            }
            final File file = new File(imagePath);
            if (file.exists()) {
                // Each file gets its own progress dialog, and only that file's callback dismisses
                // it.
                final AlertDialog progressDialog = MyProgressDialog.createDialog(this, "正在上传，请等待...");
                progressDialog.show();
                HttpUtils.uploadFile(urlParams, file, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        CommonMethod.showToast(mContext, "图片上传失败");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        progressDialog.dismiss();
                        ModelJsonEncode json = CommonMethod.getJsonEncode(response);
                        // Error code 0 marks success; only then is message 0 posted to advance the
                        // upload count.
                        if (json != null && json.getError() == 0) {
                            mHandler.sendEmptyMessage(0);
                        } else {
                            CommonMethod.showToast(mContext, json == null ? "图片上传失败" : json.getMsg());
                        }
                    }
                });
            } else {
                // A missing file is skipped without an upload, so the success count can never
                // reach the list size in that submit.
                CommonMethod.showToast(mContext, "图片文件不存在");
            }
        }
    }

    /**
     * Gson fills the private model fields by reflection, and the title array is built in list
     * order so dialog positions map back to departments.
     */
    public void initDepartements() {
        new SimpleTextRequest().execute("hospitalDepartment/list", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                Gson gson = new Gson();
                ModelDataDepartment data = gson.fromJson(result, ModelDataDepartment.class);
                departments = new ArrayList<>(data.items);
                int count = departments.size();
                mTitleDepartements = new String[count];
                for (int i = 0; i < count; i++) {
                    ModelDepartment model = departments.get(i);
                    mTitleDepartements[i] = model.title;
                }
                CommonMethod.showSingleSelectDialog(mContext, "选择科室", mTitleDepartements, onOptionClickListener);
            }
        });
    }

    private SingleSelectDialog.OnOptionItemClickListener onOptionClickListener;

    /**
     * Gson target for the department list reply; the field name matches the JSON key "items".
     */
    private class ModelDataDepartment {
        private List<ModelDepartment> items;
    }

    /**
     * One department entry; the field names must match the reply's JSON keys for Gson to fill
     * them.
     */
    private class ModelDepartment {
        private int hospital_department_id;
        private String title;
    }
}
