/*
 * Lets a subclass get pictures either by taking a photo, which is then cropped, or by picking one
 * or more from local storage, and reports the outcome to a list of OnImagesSelectedListener
 * objects. showSelectionImgDialog records a caller tag and a picture count, and its dialog then
 * routes to getCameraImg or handleMultiSelectionImg after runtime permission checks. Permission
 * results resume those same paths. The camera returns under request code 257 and its file is
 * passed on for cropping. A crop result under 203 is delivered through onCameraGetImage, while
 * picker results under 256 go to onImagesSelected, and any result that is not RESULT_OK ends in
 * onGetImageCancel, every callback carrying the stored tag.
 */
package com.mivator.jiujiugk.ui.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImage;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.MobileSystemUtils;
import com.mivator.jiujiugk.widget.SingleSelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 类描述：获取图片基类(拍摄或从相册选择)
 */
public abstract class GetImageBaseActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Holds the camera output file as a file URI between getCameraImg and the 257 result, then the
     * cropped image URI after a 203 result; getImageUri returns it.
     */
    protected Uri imageUri;
    /**
     * Request codes passed to EasyPermissions and matched again in onRequestPermissionsResult and
     * onPermissionsDenied to decide which flow to resume or which permission to name.
     */
    public static final int REQUEST_CAMERA_PERM = 1001;
    public static final int REQUEST_STORAGE_PERM = 1002;
    /**
     * Caller-chosen value echoed to every listener callback, so one activity can tell which of its
     * requests a result belongs to; each showSelectionImgDialog call overwrites it.
     */
    private int listenerTag;
    /**
     * Largest number of pictures the picker allows; a value of 1 selects single mode in
     * openSelectImgView.
     */
    private int mPicNum;

    public static final String IMAGE_DIALOG_CANCEL = "IMAGE_DIALOG_CANCEL";
    /**
     * Receivers of every result, seeded in onCreate with the subclass listener and extended by
     * addOnImageSelectListener; they are notified in the order they were added.
     */
    private ArrayList<OnImagesSelectedListener> mListeners;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListeners = new ArrayList<>();
        // getOnImagesSelectedListener is called only here, so the subclass listener is fixed for
        // the life of the activity.
        mListeners.add(getOnImagesSelectedListener());
    }

    /**
     * 弹出拍照或本地上传选择框
     *
     * @param picNum 选择图片的数量
     */
    public void showSelectionImgDialog(int picNum, int listenerTag) {
        this.listenerTag = listenerTag;
        this.mPicNum = picNum;

        String[] opts = new String[]{"拍照", "本地上传"};
        SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(mContext);
        builder.setTitle("选择图片").setOptions(opts).setOnOptionClickListener(new SingleSelectDialog.OnOptionItemClickListener() {
            @Override
            public void onOptionClicked(View view, int lineNum) {
                // Option 0 is the camera. Below Android M there are no runtime permissions, so it
                // opens directly; from N up both camera and external-storage write permission are
                // required, while on M alone only the camera permission is checked.
                if (lineNum == 0) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        getCameraImg();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA)
                                && EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            getCameraImg();
                        } else {
                            EasyPermissions.requestPermissions(mContext, "需要请求相机、存储权限", REQUEST_CAMERA_PERM, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    } else {
                        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA)) {
                            getCameraImg();
                        } else {
                            EasyPermissions.requestPermissions(mContext, "需要请求相机权限", REQUEST_CAMERA_PERM, Manifest.permission.CAMERA);
                        }
                    }
                } else if (lineNum == 1) {
                    // Option 1 opens the local picker, which does its own storage permission
                    // check.
                    handleMultiSelectionImg();
                }
            }
        }).setOnCancelClickListener(new SingleSelectDialog.OnCancelClickListener() {
            @Override
            public void onCancel() {
                // Dismissing the dialog counts as a cancel and notifies every listener with the
                // stored tag.
                if (mListeners != null) {
                    for (OnImagesSelectedListener onImagesSelectedListener : mListeners) {
                        onImagesSelectedListener.onGetImageCancel(GetImageBaseActivity.this.listenerTag);
                    }
                }
            }
        }).create().show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Names the permissions that were requested for this code on this Android version, so the
        // dialog tells the user what to enable.
        if (requestCode == REQUEST_CAMERA_PERM) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                CommonMethod.showGetPermissionDialog(mContext, "相机、存储权限");
            } else {
                CommonMethod.showGetPermissionDialog(mContext, "相机权限");
            }
        } else if (requestCode == REQUEST_STORAGE_PERM) {
            CommonMethod.showGetPermissionDialog(mContext, "存储权限");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when the request is interrupted, is
        // ignored.
        if (grantResults.length == 0)
            return;
        if (requestCode == REQUEST_CAMERA_PERM) {
            // Only the first entry decides; for the camera code that is CAMERA, since it is listed
            // first in both camera requests.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    CommonMethod.showGetPermissionDialog(mContext, "相机、存储权限");
                } else {
                    CommonMethod.showGetPermissionDialog(mContext, "相机权限");
                }
            } else {
                // A grant resumes the same action the user picked in the dialog.
                getCameraImg();
            }
        } else if (requestCode == REQUEST_STORAGE_PERM) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CommonMethod.showGetPermissionDialog(mContext, "存储权限");
            } else {
                handleMultiSelectionImg();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results for any request code fall to the else branch and are reported as a
        // cancel.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /**
                 * 相机、图库选择裁剪操作返回结果
                 */
                case 203:
                    // Reads the crop library's result object from the Intent; its URI replaces
                    // imageUri and is passed to each listener as a string.
                    if (data != null) {
                        CropImage.ActivityResult result = data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
                        imageUri = result.getUri();
                        if (mListeners != null) {
                            for (OnImagesSelectedListener onImagesSelectedListener : mListeners) {
                                onImagesSelectedListener.onCameraGetImage(imageUri.toString(), listenerTag);
                            }
                        }

                    }
                    break;
                /**
                 * 多选照片
                 */
                case 256:
                    if (data != null) {
                        // A null list is treated as no selection, and no listener is called.
                        List<String> resultList = data.getStringArrayListExtra("select_result");
                        //取消选择，返回
                        if (resultList != null) {
                            //多选图片
                            List<String> results = new ArrayList<>();
                            for (String resultPath : resultList) {
                                if (!TextUtils.isEmpty(resultPath)) {
                                    resultPath = "file://" + resultPath;
                                    results.add(resultPath);
                                }
                            }
                            if (mListeners != null) {
                                for (OnImagesSelectedListener onImagesSelectedListener : mListeners) {
                                    onImagesSelectedListener.onImagesSelected(results, listenerTag);
                                }
                            }
                        }

                    }
                    break;
                /**
                 * 相机返回结果
                 */
                case 257:
                    // Relies on imageUri having been set by getCameraImg before the camera was
                    // launched.
                    if (imageUri != null) {
                        String imagePth = imageUri.getPath();
                        if (imagePth.indexOf("file://") == 0) {
                            imagePth = imagePth.substring(7);
                        }
                        imageUri = Uri.fromFile(new File(imagePth));

                        if (imageUri != null) {
                            // Hands the photo to CommonMethod.cropImage; listeners are not told
                            // here, only once a crop result is read in case 203.
                            CommonMethod.cropImage(imageUri, this);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (mListeners != null) {
                for (OnImagesSelectedListener onImagesSelectedListener : mListeners) {
                    onImagesSelectedListener.onGetImageCancel(listenerTag);
                }
            }
        }
    }

    /**
     * Supplies the listener placed first in mListeners; called once from onCreate.
     */
    protected abstract OnImagesSelectedListener getOnImagesSelectedListener();

    /**
     * 拍照
     */
    private void getCameraImg() {
        // Creates the target file first so its file URI can be kept in imageUri for the 257
        // result, while the camera itself receives the URI that getFileUri builds for the same
        // file.
        File mImgFile = CommonMethod.createNewImageFile(mContext);
        this.imageUri = Uri.fromFile(mImgFile);
        if (imageUri != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CommonMethod.getFileUri(mContext, mImgFile));
            ((Activity) mContext).startActivityForResult(intent, 257);
        }
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Null listeners are ignored; the list is created if missing, though onCreate normally has
     * created it already.
     */
    public void addOnImageSelectListener(OnImagesSelectedListener listener) {
        if (listener != null) {
            if (mListeners == null)
                mListeners = new ArrayList<>();
            mListeners.add(listener);
        }
    }

    /**
     * 设置图片数量并检查读取SD卡的权限
     */
    protected void handleMultiSelectionImg(int picNum) {
        // Entry point for subclasses that skip the dialog; it sets the count but leaves
        // listenerTag at its last value.
        this.mPicNum = picNum;
        handleMultiSelectionImg();
    }


    private void handleMultiSelectionImg() {
        // Requires mounted external storage; otherwise a toast is shown, nothing starts and no
        // listener is called.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            if (CommonMethod.checkSDCardPermission()) {
                openSelectImgView();
            } else {
                // Below M, or on MIUI, a permission dialog is shown instead of a runtime request;
                // elsewhere READ_EXTERNAL_STORAGE is requested, and a grant comes back here
                // through onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || MobileSystemUtils.isMIUI(mContext)) {
                    CommonMethod.showGetPermissionDialog(mContext, "存储权限");
                } else {
                    EasyPermissions.requestPermissions(mContext, "需要存储权限", REQUEST_STORAGE_PERM, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        } else {
            CommonMethod.showToast(mContext, getText(R.string.noSDCard) + "，无法获取本地图片");
        }
    }


    /**
     * 跳转到图片选择界面
     */
    protected void openSelectImgView() {
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", false);
        // 选择模式及最大图片选择数量
        if (mPicNum == 1) {
            // Mode 0 picks a single image; mode 1 allows several up to mPicNum, e.g. 9 allows
            // nine.
            intent.putExtra("select_count_mode", 0);
        } else {
            intent.putExtra("select_count_mode", 1);
            intent.putExtra("max_select_count", mPicNum);
        }
        // Request code 256 is the one onActivityResult handles as a picker selection.
        startActivityForResult(intent, 256);
    }

    /**
     * A class with empty methods rather than an interface, so a subclass overrides only the
     * callbacks it needs.
     */
    public static class OnImagesSelectedListener {
        /**
         * 拍照返回的图片，只有一张
         *
         * @param uri 图片地址
         */
        public void onCameraGetImage(String uri, int tag) {
        }

        /**
         * 本地获取的图片
         *
         * @param paths 图片地址列表
         * @param tag
         */
        public void onImagesSelected(List<String> paths, int tag) {
        }

        /**
         * 取消获取图片
         *
         * @param tag
         */
        public void onGetImageCancel(int tag) {
        }
    }
}
