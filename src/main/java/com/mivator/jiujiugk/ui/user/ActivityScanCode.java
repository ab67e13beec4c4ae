/*
 * Hosts a camera QR scanner that checks each code against the user's managed projects and records
 * a check-in. On creation it loads the cached project list, then asks for camera permission; once
 * granted, initView embeds a CaptureFragment whose analyze callback decrypts the scanned text into
 * a ModelScanResult. A match on both type id and id leads to signSuccess, which either submits the
 * order online or stores it in the local database, then shows a result dialog. Every outcome ends
 * in resetScan, directly or after the dialog's OK button, so scanning can resume.
 */
package com.mivator.jiujiugk.ui.user;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.camera.CameraManager;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMyManage;
import com.mivator.jiujiugk.bean.ModelScanResult;
import com.mivator.jiujiugk.common.CacheUtil;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.DatabaseHelper;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityNumberCode;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.common.DialogFragmentScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 扫码界面
 */
public class ActivityScanCode extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Intent extra keys written by startActivityScanCode.
     */
    private static final String ExtraTypeId = "scan_type_id";
    private static final String ExtraId = "scan_id";

    /**
     * Shared by the runtime permission request and the settings dialog, so both report under one
     * code.
     */
    public static final int REQUEST_CAMERA_PERM = 1001;

    /**
     * Created in initView only after camera permission is held; resetScan on it re-arms the
     * scanner after each result.
     */
    private CaptureFragment mCaptureFragment;
    /**
     * Projects the user manages, parsed from the cache; stays null until a load succeeds and gates
     * every decoded scan.
     */
    private ArrayList<ModelMyManage> mMyManges;
    private TextView mtvLight;
    private ImageView mivLight;
    /**
     * Flash state that onClick reads to decide whether to turn the light on or off.
     */
    private boolean mLightIsOpen;
    /**
     * When checked, results are stored locally even if the network is available.
     */
    private CheckBox cbSaveResult;

    @Override
    protected void initTitle() {
        setToolbarTransparent();
    }

    public static void startActivityScanCode(Context context, int typeId, int recordId) {
        Intent intent = new Intent(context, ActivityScanCode.class);
        intent.putExtra(ExtraTypeId, typeId);
        intent.putExtra(ExtraId, recordId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan);
        // Loaded before the scanner starts so the list is usually ready when the first code is
        // decoded.
        getUserManageItem();

        // Only a warning; scanning still proceeds, and signSuccess falls back to saving locally
        // while offline.
        if (!CommonMethod.isNetworkConnections(mContext)) {
            CommonMethod.getAlertDialog(mContext, "提示", "没有检测到网络连接，扫描结果将被保存到本地",
                    "确定", null, null, null).show();
        }
        initScan();
        findViewById(R.id.tv_num_code).setOnClickListener(this);
    }

    private void initScan() {
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA)) {
            initView();
        } else {
            EasyPermissions.requestPermissions(this, "扫码功能需要请求相机权限，请您允许权限请求",
                    REQUEST_CAMERA_PERM, Manifest.permission.CAMERA);
        }

        // Runs on every initScan call, including the second one after permission is granted,
        // resetting the status bar to a visible, non-translucent state.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    private void initView() {
        mLightIsOpen = false;
        mCaptureFragment = new CaptureFragment();
        // Gives the capture fragment the custom view_scan layout before it is attached.
        CodeUtils.setFragmentArgs(mCaptureFragment, R.layout.view_scan);
        mCaptureFragment.setAnalyzeCallback(mAnalyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_scan_view, mCaptureFragment)
                .commitAllowingStateLoss();

        findViewById(R.id.ll_turn_on_light).setOnClickListener(this);
        findViewById(R.id.tv_num_code).setOnClickListener(this);
        mtvLight = (TextView) findViewById(R.id.tv_light);
        mivLight = (ImageView) findViewById(R.id.iv_light);
        cbSaveResult = (CheckBox) findViewById(R.id.cb_save_result);
    }

    /**
     * Fills mMyManges from the cached "newmy/project" response; on an empty cache, null items or a
     * parse exception it shows a toast and calls CommonMethod.getUserMangeItem, leaving mMyManges
     * unchanged for this call.
     */
    private void getUserManageItem() {
        try {
            String result = CacheUtil.getCachedData(mContext, "newmy/project");
            if (TextUtils.isEmpty(result)) {
                CommonMethod.showToast(mContext, "获取用户管理项目失败，请返回重试");
                CommonMethod.getUserMangeItem(mContext);
            } else {
                mMyManges = ModelItems.fromJson(result, ModelMyManage.class).getItems();
                Log.d("test", "getUserManageItem: " + result);
                if (mMyManges == null) {
                    CommonMethod.showToast(mContext, "获取用户管理项目失败，请返回重试");
                    CommonMethod.getUserMangeItem(mContext);

                }
            }
        } catch (Exception e) {
            CommonMethod.showToast(mContext, "获取用户管理项目失败，请返回重试");
            CommonMethod.getUserMangeItem(mContext);
        }
    }

    /**
     * 解析二维码
     */
    CodeUtils.AnalyzeCallback mAnalyzeCallback = new CodeUtils.AnalyzeCallback() {
        // Runs when the fragment decodes a code; every failure path calls resetScan so the camera
        // keeps scanning.
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            try {
                // The code must hold at least two slash-separated segments, e.g. "abc/def/ghi"
                // gives three parts and only "abc" and "def" are used, while "abc" alone gives one
                // part and fails.
                String[] parts = result.split("/");
                if (parts.length > 1) {
                    // The first two segments go to des3DecodeCBC, and its output is parsed as JSON
                    // into ModelScanResult.
                    String decResult = ThreeDESUtil.des3DecodeCBC(parts[0], parts[1]);
                    ModelScanResult scanResult = new Gson().fromJson(decResult, ModelScanResult.class);
                    if (scanResult != null) {
                        // A scan made before the project list loaded retries the cache once; if it
                        // is still null the scan is silently re-armed, with only
                        // getUserManageItem's own toast shown.
                        if (mMyManges == null) {
                            getUserManageItem();
                            if (mMyManges == null) {
                                mCaptureFragment.resetScan();
                                return;
                            }
                        }
                        boolean hasPermission = false;
                        for (ModelMyManage myManage : mMyManges) {
                            // A scan is allowed only when one managed project matches on both
                            // type_id and id, e.g. type 2 and id 15 must both equal the code's
                            // values.
                            if (myManage.getType_id() == scanResult.getType_id() && myManage.getId() == scanResult.getId()) {
                                hasPermission = true;
                                break;
                            }
                        }

                        if (hasPermission) {
                            signSuccess(scanResult);
                        } else {
                            haveNoScanPermission();
                        }
                    } else {
                        mCaptureFragment.resetScan();
                        CommonMethod.showToast(mContext, "解析失败");
                    }
                } else {
                    mCaptureFragment.resetScan();
                    CommonMethod.showToast(mContext, "解析失败");
                }


            } catch (Exception e) {
                mCaptureFragment.resetScan();
                CommonMethod.showToast(mContext, "解析失败");
            }

        }

        // Decoding failed, so re-arm the scanner and tell the user.
        @Override
        public void onAnalyzeFailed() {
            mCaptureFragment.resetScan();
            CommonMethod.showToast(mContext, "扫描失败");
        }
    };

    /**
     * 签到成功
     */
    private void signSuccess(ModelScanResult scanResult) {
        // Checked box saves locally, otherwise online goes to submitResult and offline saves
        // locally.
        if (cbSaveResult.isChecked()) {
            saveResult(scanResult);
        } else if (CommonMethod.isNetworkConnections(mContext)) {
            submitResult(scanResult);
        } else {
            saveResult(scanResult);
        }

        //打开dialog
        DialogFragmentScanResult scanDialog = new DialogFragmentScanResult();
        // The dialog is shown whatever the submission outcome; scanning resumes only when OK is
        // pressed, since the dialog cannot be cancelled.
        Bundle bundle = new Bundle();
        bundle.putSerializable("scan_result", scanResult);
        scanDialog.setOnOkButtonClickListener(new DialogFragmentScanResult.OnOkButtonClickListener() {
            @Override
            public void onOkClick() {
                mCaptureFragment.resetScan();
            }
        });
        scanDialog.setArguments(bundle);
        scanDialog.setCancelable(false);
        scanDialog.show(getSupportFragmentManager(),"scanResult");
    }

    /**
     * 提交扫码结果，网络请求失败时调用saveResult
     */
    private void submitResult(final ModelScanResult scanResult) {
        // Sends the order id as verify_id; a success only shows a toast.
        showProgressDialog(getString(R.string.submiting));
        HashMap<String, String> map = new HashMap<>();
        map.put("verify_id", scanResult.getOrder_id() + "");
        SimpleTextRequest simpleTextRequest = new SimpleTextRequest();
        simpleTextRequest.execute("newmeeting/affirmcome", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                dismissProgressDialog();
                CommonMethod.showToast(mContext, "提交数据成功");
            }

            @Override
            public void onResultFail(ModelJsonEncode encode) {
                dismissProgressDialog();
                // A null encode is treated as a network failure and the scan is kept locally; a
                // server error with a message is only shown, not saved.
                if (encode == null) {
                    saveResult(scanResult);
                    CommonMethod.showToast(mContext, "网络请求失败");
                } else {
                    CommonMethod.showToast(mContext, encode.getMsg());
                }
            }
        });
    }

    private void saveResult(final ModelScanResult scanResult) {
        // 保存到本地，由"本地扫描结果"界面逐条提交；同一订单只保存一次
        DatabaseHelper helper = new DatabaseHelper(mContext);
        // Skips insertion when this order id is already stored, so repeated scans of one code are
        // saved once.
        if (!helper.hasOrderId(scanResult.getOrder_id())) {
            helper.insert(scanResult.getType_id(), scanResult.getId(), scanResult.getOrder_id(),
                    scanResult.getName(), scanResult.getMobile(), scanResult.getMoney_amount());
        }
        helper.close();
    }

    /**
     * Same non-cancellable dialog as signSuccess, but carrying an error text under "scan_error"
     * instead of a result.
     */
    private void haveNoScanPermission() {
        DialogFragmentScanResult scanDialog = new DialogFragmentScanResult();
        Bundle bundle = new Bundle();
        bundle.putSerializable("scan_error", "您没有扫描该二维码的权限");
        scanDialog.setOnOkButtonClickListener(new DialogFragmentScanResult.OnOkButtonClickListener() {
            @Override
            public void onOkClick() {
                mCaptureFragment.resetScan();
            }
        });
        scanDialog.setArguments(bundle);
        scanDialog.setCancelable(false);
        scanDialog.show(getSupportFragmentManager(),"scanResult");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_turn_on_light:
                // The text and icon are switched together with the camera light so they always
                // reflect mLightIsOpen.
                if (!mLightIsOpen) {
                    mLightIsOpen = true;
                    CameraManager.get().openLight();
                    mtvLight.setText("关灯");
                    mivLight.setImageResource(R.mipmap.icon_deng_on);
                } else {
                    mLightIsOpen = false;
                    CameraManager.get().offLight();
                    mtvLight.setText("开灯");
                    mivLight.setImageResource(R.mipmap.icon_deng_off);

                }
                break;
            case R.id.tv_num_code:
                // Opens the screen for entering a code by hand.
                startActivity(new Intent(mContext, ActivityNumberCode.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Calls initScan again, which now finds the permission held and builds the scanner view.
        initScan();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Offers the app settings page; choosing cancel closes this screen, since scanning cannot
        // work without the camera.
        new AppSettingsDialog.Builder(this, "扫码功能需要申请相机权限,需要打开设置页面吗?")
                .setTitle("权限申请")
                .setPositiveButton("确认")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setRequestCode(REQUEST_CAMERA_PERM)
                .build()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the system result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
