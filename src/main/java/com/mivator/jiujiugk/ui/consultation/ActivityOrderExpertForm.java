/*
 * Collects patient details for a booking with an expert, validates them, sends them to the server,
 * and then uploads each picked image against the order id the server returns. When an existing
 * order is passed in, the form is pre-filled, its stored images are shown, and the submit updates
 * that order instead of creating one. The flow runs onClick → checkData → submitData. Each upload
 * callback bumps a shared counter and may record a failure. When the counter reaches the image
 * count, or when there are no images, message 0 reaches mHandler and uploadSuccess runs.
 * uploadSuccess then either deletes the order (submitFail) or broadcasts success and navigates.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelAdvisoryOrder;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreadHelper;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityPicture;
import com.mivator.jiujiugk.ui.common.GetImageBaseActivity;
import com.mivator.jiujiugk.ui.patient.ActivityPatientList;
import com.mivator.jiujiugk.widget.SingleSelectDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

/**
 * 填写患者信息界面
 */
public class ActivityOrderExpertForm extends GetImageBaseActivity implements View.OnClickListener {

    private LinearLayout mll_layer;
    private LinearLayout mll_patient;
    private boolean mIsShowPatientList;
    /**
     * Request code for the patient list; its RESULT_OK reply is read in onActivityResult to fill
     * name, sex, age and history.
     */
    public static final int GETPATIENT = 0x107;//选择患者请求码
    /**
     * Intent key for the float price; uploadSuccess reads it back, with -1 meaning absent.
     */
    public static final String AMOUNT = "amount";
    public static final String ORDER_SN = "order_sn";
    /**
     * Request code whose RESULT_OK carries an "imgPath" extra; that path is then removed from both
     * image lists.
     */
    private final int DELETE_PICTURE = 0x106;
    /**
     * Non-null means the form edits an existing order: fields are pre-filled, submit uses
     * subscribe/createupdate with compound_id, and no list screen is opened after success.
     */
    private ModelAdvisoryOrder mOrder;

    //EditText
    private EditText mET_name;
    /**
     * Holds only the labels "男" or "女"; submitData maps them to 1 and 2, and anything else (never
     * chosen) to 0.
     */
    private TextView mET_sex;
    private EditText mET_age;
    private EditText mET_check;
    private EditText mET_weight;
    private EditText mET_history;
    private EditText mET_diagnose;
    /**
     * The date and address fields are shown and required only when mType is 0.
     */
    private EditText mET_date;
    private EditText mET_address;
    private EditText mET_note;
    //GridView
    private GridView mGV_img;
    //Type
    private int mType;
    /**
     * Set to -1 when the extra is missing, which makes initView show an error dialog.
     */
    private int mExpertId; //专家ID
    //图片列表
    private ArrayList<String> mImgPathList;
    /**
     * Kept in step with mImgPathList: every add and remove touches both with the same string. The
     * adapter draws this list, and uploads iterate the path list.
     */
    private ArrayList<String> mImgUriList;

    /**
     * Counts finished uploads, successful or not. submitData resets it, and the callback that
     * brings it to mImgPathList.size() sends message 0.
     */
    private int mUploadedImageCount = 0; //已处理的上传图片个数
    private AdapterImageGridView mAdapter;

    /**
     * Both values come from the create response; uploads, the delete in submitFail and the order
     * list screen all use them.
     */
    private int mOrderId; //预约成功返回ID
    private String mOrderSn; //预约成功返回 order_sn
    public static final String EXPERT_ID = "expert_id"; //专家ID
    public static final String EXPERT_NAME = "expert_name"; //专家姓名
    private final int DialogSetSex = 0x1001;

    /**
     * Stores the counter value at the moment of failure, so entries are 1-based completion
     * positions, not list indexes; only the size is read.
     */
    private ArrayList<Integer> mFailedImgList; //失败的图片index

    /**
     * Builds the intent for this screen; the order extra is added only when non-null, so
     * initView's getParcelableExtra returns null for new bookings.
     */
    public static void startActivityOrderExpertForm(Context context, int expertId, String expertName,
                                                    float moneyAmount, int type, ModelAdvisoryOrder mOrder) {
        Intent intent = new Intent(context, ActivityOrderExpertForm.class);
        intent.putExtra(EXPERT_ID, expertId);
        intent.putExtra(EXPERT_NAME, expertName);
        intent.putExtra(AMOUNT, moneyAmount);
        intent.putExtra("type", type);
        if (mOrder != null) {
            intent.putExtra("order", mOrder);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("填写患者信息");
    }

    /*
     * 处理提交/上传结果
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 means the submit finished with all uploads done or none needed, and 1
            // means the main request failed. The Handler is created with the activity, so both
            // cases run on that thread.
            switch (msg.what) {
                case 0:
                    uploadSuccess();
                    break;
                case 1:
                    uploadFail();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_expert_form);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // -1 is the default and serves as the "missing" marker checked below for both the expert
        // id and the type.
        mExpertId = getIntent().getIntExtra(EXPERT_ID, -1);
        mType = getIntent().getIntExtra("type", -1);
        mOrder = getIntent().getParcelableExtra("order");
        // Stored images of an existing order go in a separate 4-column RecyclerView. They are not
        // added to mImgPathList, so they are not uploaded again.
        if (mOrder != null) {
            RecyclerView rv_imgs = (RecyclerView) findViewById(R.id.rv_order_imgs);
            rv_imgs.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager manager = new GridLayoutManager(mContext, 4);
            rv_imgs.setLayoutManager(manager);
            ArrayList<String> mImgList = mOrder.getImgs();
            if (mImgList != null) {
                AdapterImageList mAdapterImg = new AdapterImageList(mContext, mImgList);
                mAdapterImg.setHasStableIds(true);
                rv_imgs.setAdapter(mAdapterImg);
            }
        }
        // Confirming finishes the screen; "取消" has a null listener, so it only closes the dialog
        // and leaves the form open.
        if (mExpertId == -1) {
            CommonMethod.getAlertDialog(mContext, "提示", "获取专家信息失败，请返回重试", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, "取消", null).show();
        } else if (mType == -1) {
            CommonMethod.getAlertDialog(mContext, "提示", "获取预约信息错误，请返回重试", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, "取消", null).show();
        }
        LinearLayout ll_date = (LinearLayout) findViewById(R.id.ll_date);
        LinearLayout ll_address = (LinearLayout) findViewById(R.id.ll_address);
        // Type 0 shows the surgery date and address rows; other types hide them, and checkData and
        // submitData skip those fields.
        if (mType == 0) {
            ll_date.setVisibility(View.VISIBLE);
            ll_address.setVisibility(View.VISIBLE);
        } else {
            ll_date.setVisibility(View.GONE);
            ll_address.setVisibility(View.GONE);
        }
        mET_name = (EditText) findViewById(R.id.et_oper_name);
        mET_sex = (TextView) findViewById(R.id.tv_oper_sex);
        mET_sex.setOnClickListener(this);
        mET_age = (EditText) findViewById(R.id.et_oper_age);
        mET_weight = (EditText) findViewById(R.id.et_oper_weight);
        mET_history = (EditText) findViewById(R.id.et_oper_history);
        mET_diagnose = (EditText) findViewById(R.id.et_oper_diagnose);
        mET_check = (EditText) findViewById(R.id.et_oper_check);
        mET_note = (EditText) findViewById(R.id.et_oper_note);
        mGV_img = (GridView) findViewById(R.id.gv_oper_img);
        mET_date = (EditText) findViewById(R.id.et_oper_date);
        mET_address = (EditText) findViewById(R.id.et_oper_address);

        mET_date.setOnClickListener(this);
        if (mType == 0) {
            // For type 0 the address starts as the logged-in user's hospital; setOrderData later
            // overwrites it when an order is being edited.
            mET_address.setText(CommonField.user.getHospital_title());
        }
        mFailedImgList = new ArrayList<>();
        mImgUriList = new ArrayList<>();
        mImgPathList = new ArrayList<>();
        mAdapter = new AdapterImageGridView(this, mImgUriList);
        mGV_img.setAdapter(mAdapter);
        mGV_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the cell after the last image, which opens
                // the picker. Other positions preview mImgPathList at the same index, which relies
                // on both lists sharing order.
                if (position == mImgUriList.size()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    showSelectionImgDialog(10, 0);
                } else {
                    ActivityPicture.startActivityPicture(mContext, mImgPathList.get(position), true);
                }
            }
        });
        findViewById(R.id.btn_select_patient).setOnClickListener(this);
        findViewById(R.id.btn_oper_submit).setOnClickListener(this);
        // Runs after all views are bound, so the order's values replace any defaults set above.
        if (mOrder != null) {
            setOrderData();
        }
    }

    private void setOrderData() {
        mET_name.setText(mOrder.getPatient_name());
        // Sex code 1 shows "男"; any other value shows "女".
        mET_sex.setText(mOrder.getPatient_sex() == 1 ? "男" : "女");
        mET_age.setText(mOrder.getPatient_age());
        mET_weight.setText(mOrder.getPatient_weight());
        mET_check.setText(mOrder.getCheck());
        mET_diagnose.setText(mOrder.getDiagnose());
        mET_history.setText(mOrder.getMedical_history());
        mET_date.setText(mOrder.getSurgery_updated());
        mET_address.setText(mOrder.getSurgery_hospital());
        mET_note.setText(mOrder.getNote());
    }

    /**
     * @see GetImageBaseActivity#getOnImagesSelectedListener()
     */
    @Override
    protected OnImagesSelectedListener getOnImagesSelectedListener() {
        return new OnImagesSelectedListener() {

            @Override
            public void onCameraGetImage(String imagePath, int tag) {
                // Camera images are added without the extension check applied to gallery picks
                // below.
                mImgPathList.add(imagePath);
                mImgUriList.add(imagePath);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onImagesSelected(List<String> imagePath, int tag) {
                for (String path : imagePath) {
                    // Only paths ending in png, jpg or jpeg, all-lowercase or all-uppercase, are
                    // accepted, so ".Jpg" is rejected. Each rejected path shows its own toast.
                    if (path != null && (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") ||
                            path.endsWith(".JPG") || path.endsWith(".JPEG") || path.endsWith(".jpeg"))) {
                        mImgUriList.add(path);
                        mImgPathList.add(path);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        CommonMethod.showToast(mContext, "图片格式不正确，请选择png/jpg的图片文件");
                    }
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the form and image lists unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GETPATIENT: { //获取选择的患者
                    // The name is set at once from the list result, then overwritten along with
                    // the other fields when getPatientInfo's request succeeds.
                    ModelPatient patient = data.getParcelableExtra("patient");
                    getPatientInfo(patient.getPatient_id());
                    mET_name.setText(patient.getRealname());
                }
                break;
                case DELETE_PICTURE: {
                    String imgPath = data.getStringExtra("imgPath");
                    // List.remove(Object) drops only the first equal entry, so if the same path
                    // was added twice, one copy remains.
                    mImgPathList.remove(imgPath);
                    mImgUriList.remove(imgPath);
                    mAdapter.notifyDataSetChanged();
                }
                break;
                default:
                    break;
            }
        }
    }

    // 患者详情
    private void getPatientInfo(int patientId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("doctor_id", "" + CommonField.user.getUser_id());
        params.put("patient_id", "" + patientId);
        new SimpleTextRequest().execute("patient/info", params, new SimpleTextRequest.RequestCallback() {

            @Override
            public void onResultSuccess(String result) {
                // On failure only a toast appears, and the name already taken from the list stays
                // in place.
                ModelPatient patient = new Gson().fromJson(result, ModelPatient.class);
                setPatientData(patient);
            }

            @Override
            public void onResultFail(ModelJsonEncode mje) {
                CommonMethod.showToast(mContext, "获取患者信息失败");
            }
        });
    }

    private void setPatientData(ModelPatient patient) {
        mET_name.setText(patient.getRealname());
        mET_sex.setText(patient.getSex() == 1 ? "男" : "女");
        mET_age.setText("" + patient.getAge());
        // The history field is filled from the patient's complaint.
        mET_history.setText(patient.getComplaint());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_oper_submit: // 提交信息
                if (checkData()) { // 检验数据
                    submitData();
                }
                break;
            case R.id.btn_select_patient: { //选择患者
                hideInputMethod(v);
                Intent intent = new Intent(mContext, ActivityPatientList.class);
                // The patient list gets type -1; its reply returns through GETPATIENT.
                intent.putExtra("type", -1);
                startActivityForResult(intent, GETPATIENT);
            }
            break;
            case R.id.et_oper_date: { // 选择日期
                hideInputMethod(v);
                // The picker opens on the current date.
                Calendar cl = Calendar.getInstance(Locale.CHINESE);
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // monthOfYear is zero-based, hence +1, and parts are not zero-padded:
                        // month index 2 and day 5 give "year-3-5".
                        String mOperDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        mET_date.setText(mOperDate);
                    }
                }, cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DATE)).show();
            }
            break;
            case R.id.tv_oper_sex: {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                new SingleSelectDialog.Builder(mContext).setOptions(new String[]{"男", "女"})
                        .setOnOptionClickListener(new SingleSelectDialog.OnOptionItemClickListener() {
                            @Override
                            public void onOptionClicked(View v, int position) {
                                // Option 0 becomes code 1 ("男") and any other option becomes 2
                                // ("女"). Only the label is stored, and submitData maps it back.
                                int sex;
                                if (position == 0) {
                                    sex = 1;
                                } else {
                                    sex = 2;
                                }
                                mET_sex.setText(sex == 1 ? "男" : "女");
                            }
                        }).create().show();
            }
            break;
            default:
                break;
        }
    }

    // 隐藏软键盘
    private void hideInputMethod(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 检测数据合法性
     */
    private boolean checkData() {
        // Checks run in order and stop at the first problem, showing one toast and returning
        // false. Date and address are checked only for type 0.
        boolean valid = false;
        if (!CommonMethod.isNetworkConnections(this)) {
            Toast.makeText(this, "网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mET_name.getText().toString())) {
            Toast.makeText(this, "患者姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mET_diagnose.getText().toString())) {
            Toast.makeText(this, "初步诊断不能为空", Toast.LENGTH_SHORT).show();
        } else if (mType == 0) {
            if (TextUtils.isEmpty(mET_date.getText().toString())) {
                Toast.makeText(this, "手术日期不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(mET_address.getText().toString())) {
                Toast.makeText(this, "手术地址不能为空", Toast.LENGTH_SHORT).show();
            } else {
                valid = true;
            }
        } else {
            valid = true;
        }
        return valid;
    }

    private void submitData() {
        showProgressDialog(getString(R.string.submiting));
        // The counter and failure list are reset before each submit, so a resubmit after failed
        // uploads starts from zero.
        mUploadedImageCount = 0;
        mFailedImgList.clear();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", "" + CommonField.user.getUser_id());
        params.put("expert_id", "" + mExpertId);
        params.put("type_id", "" + mType);
        params.put("patient_name", mET_name.getText().toString());
        // Maps the label back to a code: "女" → 2, "男" → 1, and the untouched field → 0.
        if ("女".equals(mET_sex.getText().toString())) {
            params.put("patient_sex", "2");
        } else if ("男".equals(mET_sex.getText().toString())) {
            params.put("patient_sex", "1");
        } else {
            params.put("patient_sex", "0");
        }
        params.put("patient_age", mET_age.getText().toString());
        params.put("patient_weight", mET_weight.getText().toString());
        params.put("medical_history", mET_history.getText().toString());
        params.put("diagnose", mET_diagnose.getText().toString());
        params.put("check", mET_check.getText().toString());
        if (mType == 0) {
            params.put("surgery_updated", mET_date.getText().toString());
            params.put("surgery_hospital", mET_address.getText().toString());
        }
        // An empty note is sent as "无" rather than an empty string.
        if (TextUtils.isEmpty(mET_note.getText().toString())) {
            params.put("note", "无");
        } else {
            params.put("note", mET_note.getText().toString());
        }
        final String url;
        // Editing sends compound_id with the existing order's id to subscribe/createupdate; a new
        // booking goes to subscribe/create.
        if (mOrder != null) {
            params.put("compound_id", mOrder.getId() + "");
            url = "subscribe/createupdate";
        } else {
            url = "subscribe/create";
        }
        new SimpleTextRequest().execute(url, params, new SimpleTextRequest.RequestCallback() {

            @Override
            public void onResultSuccess(String result) {
                ModelStationOperation stationOperation = new Gson().fromJson(result,
                        ModelStationOperation.class);
                if (stationOperation != null) {
                    mOrderId = stationOperation.getId();
                    mOrderSn = stationOperation.getOrder_sn();
                    // Each image is uploaded as its own task on the shared pool. With no images,
                    // message 0 is sent directly, so uploadSuccess runs without any upload.
                    if (mImgPathList.size() > 0) {
                        for (final String imgpath : mImgPathList) {
                            ThreadHelper.getThreadPool().execute(new Runnable() {

                                @Override
                                public void run() {
                                    // mOrderId is read when the task runs; it was set just above,
                                    // before any task was queued.
                                    uploadImage(imgpath, mOrderId);
                                }
                            });
                        }
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void onResultFail(ModelJsonEncode mje) {
                // Used when the failure carries no decoded response; otherwise the server's
                // message is shown.
                String message = "服务器无响应";
                if (mje != null) {
                    message = mje.getMsg();
                }
                Toast.makeText(ActivityOrderExpertForm.this, message, Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Gson target for the create response; only id and order_sn are read.
     */
    private class ModelStationOperation {
        int id;
        String order_sn;

        public String getOrder_sn() {
            return order_sn;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * 上传图片
     *
     * @param imagePath
     */
    private void uploadImage(String imagePath, int refId) {
        HashMap<String, String> urlParams = new HashMap<>();
        // The route goes in the URL parameters as "r", and the order id is sent as a form field
        // next to the file.
        urlParams.put("r", "subscribe/update");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + refId);
        imagePath = imagePath.indexOf("file://") == 0 ? imagePath.substring(7) : imagePath;
        HttpUtils.uploadFile(urlParams, params, new File(imagePath), new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport error counts as a finished upload and as a failure.
                mUploadedImageCount++;
                mFailedImgList.add(mUploadedImageCount);
                // The callback that brings the count to the list size sends message 0, whatever
                // the outcome of the earlier uploads.
                if (mUploadedImageCount == mImgPathList.size()) {
                    mHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                mUploadedImageCount++;
                ModelJsonEncode json = CommonMethod.getJsonEncode(response);
                // A reply with a non-zero error code counts as finished but failed.
                if (json.getError() != 0) {
                    mFailedImgList.add(mUploadedImageCount);
                }
                if (mUploadedImageCount == mImgPathList.size()) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /*
     * 图片上传完成
     */
    private void uploadSuccess() {
        dismissProgressDialog(); // 取消进度窗
        // Any failed image causes the just-created order to be deleted via submitFail, and the
        // user stays on the form. A resubmit then makes a new request with all images again.
        if (mFailedImgList.size() > 0) {
            CommonMethod.showToast(mContext, "图片上传失败");
            submitFail();
            mFailedImgList.clear();
        } else {
            // This broadcast is sent only when every upload succeeded.
            Intent intent1 = new Intent("com.mivator.jiujiugk.ORDER_SUCCESS");
            sendBroadcast(intent1);
            // Only new bookings open the order list; editing an order just finishes this screen.
            if (mOrder == null) {
                Intent intent = new Intent(mContext, ActivityOrderMyList.class);
                intent.putExtra("type", mType);
                intent.putExtra("id", mOrderId);
                // Type 1 with a price present opens the list with expert name, amount and order_sn
                // and to_where 0. Every other case passes to_where 1.
                float amount = getIntent().getFloatExtra(AMOUNT, -1);
                if (mType == 1 && amount != -1) {
                    intent.putExtra("expert_name", getIntent().getStringExtra(EXPERT_NAME));
                    intent.putExtra("amount", "" + amount);
                    intent.putExtra("order_sn", mOrderSn);
                    intent.putExtra("to_where", 0);
                    startActivity(intent);
                } else {
                    intent.putExtra("to_where", 1);
                    startActivity(intent);
                }
            }
            finish();
        }
    }

    // 提交失败，删除已创建的预约
    private void submitFail() {
        // Deletes the order id from the last submit; both outcomes are ignored, so the user only
        // sees the upload-failure toast.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + mOrderId);
        new SimpleTextRequest().execute("subscribe/delete", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
            }

            @Override
            public void onResultFail(ModelJsonEncode mje) {
            }
        });
    }

    // 上传失败
    private void uploadFail() {
        // Reached through message 1 after onResultFail has already toasted the server message, so
        // this generic toast appears second.
        dismissProgressDialog();
        Toast.makeText(this, "提交数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
    }
}
