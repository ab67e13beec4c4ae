/*
 * Base activity that wraps each screen's layout under a shared title bar and offers image-picking,
 * camera-capture and upload-progress dialogs. setContentView inflates the frame, finds the
 * title-bar views, nests the subclass layout in the content area and then calls the subclass's
 * initTitle, so every setTitle* helper works only after that call. Image picking starts from a
 * two-option dialog: the first option opens the gallery or a multi-image selector, and the second
 * asks for the camera permission on API 23+ or opens the camera directly. The camera writes into a
 * file whose Uri is kept in the static imageUri. The upload dialog is created once through the
 * legacy dialog-id mechanism and shares mProgressDialog with onPrepareDialog and
 * setUploadProgress.
 */
package com.mivator.jiujiugk.main;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.common.ActivityMyQRCode;
import com.mivator.jiujiugk.view.common.SelectDialog;

import java.io.File;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Activity基类
 */
public abstract class ActivityBase extends FragmentActivityBase implements ActivityCompat.OnRequestPermissionsResultCallback {
    /* 图片选择dialog取消广播 */
    public static final String IMAGE_DIALOG_CANCEL = "IMAGE_DIALOG_CANCEL";

    /* 上传时弹出dialog对应code */
    public static final int DialogUpload = 4095 + 1;
    /**
     * Dialog ids go up one at a time from DialogUpload (4096), so this is 4097 and the next one is
     * 4098; showDialog, onCreateDialog and showGetImgDialog match on these values.
     */
    public static final int DialogGetImageFromNative = DialogUpload + 1; // 本地获取图片
    public static final int DialogGetMultiImageFromNative = DialogGetImageFromNative + 1; // 本地获取多图片

    /* 获取本地图片对应code */
    public static final int RequestPick = 255 + 1;
    /**
     * Request codes for activity results: RequestPick is 256 and this is 257. Both gallery and
     * multi-image picks come back as RequestPick, and camera shots come back as RequestCapture.
     */
    public static final int RequestCapture = RequestPick + 1; // 拍照
    public static final int RequestCropImage = 261; // 裁剪

    // 拍照后图片的URI
    protected static Uri imageUri = null;

    /**
     * Set to this activity in setContentView, so it is null until a subclass calls setContentView.
     */
    protected Context mContext;
    /**
     * Root of the shared frame layout; every other view field below is found inside it.
     */
    private View root;
    private View titlebar;
    private TextView textViewLeft;
    private ImageView imageViewLeft;
    private ImageView imageViewRight;
    private LinearLayout contentView;
    private TextView textViewCenter;
    /**
     * Click areas of the three title-bar slots; the setters attach listeners to these containers,
     * not to the inner text or image views.
     */
    private LinearLayout linearLayoutLeft, linearLayoutRight, linearLayoutCenter;


    private TextView textViewRight;


    /**
     * Ignores the normal layout swap: it loads the shared frame, then inflates layoutResID into
     * contentView at full width and height, so subclasses pass only their own content layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        // 加载基础布局
        super.setContentView(R.layout.activity_old_base);
        // 初始化
        mContext = this;
        root = this.findViewById(R.id.root);
        titlebar = root.findViewById(R.id.titlebar);
        textViewLeft = (TextView) root.findViewById(R.id.textViewLeft);
        imageViewLeft = (ImageView) root.findViewById(R.id.imageViewLeft);
        imageViewRight = (ImageView) root.findViewById(R.id.imageViewRight);
        textViewCenter = (TextView) root.findViewById(R.id.textViewCenter);


        contentView = (LinearLayout) root.findViewById(R.id.contentView);
        linearLayoutLeft = (LinearLayout) root
                .findViewById(R.id.linearLayoutLeft);
        linearLayoutRight = (LinearLayout) root
                .findViewById(R.id.linearLayoutRight);
        linearLayoutCenter = (LinearLayout) root
                .findViewById(R.id.linearLayoutCenter);

        // 加载内容布局
        textViewRight = (TextView) root.findViewById(R.id.textViewRight
        );
        // Inflated with a null parent, so the content layout's root layout params are replaced by
        // the MATCH_PARENT params passed here.
        contentView.addView(this.getLayoutInflater().inflate(layoutResID, null), new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // 初始化titlebar
        initTitle();
        // API 19 (KitKat) and above draw the status and navigation bars translucent over the
        // window.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 隐藏titlebar
     */
    protected void hideTitle() {
        // The titlebar is looked up again on every call instead of using the cached field, and
        // nothing happens if the layout has no such view.
        if (root.findViewById(R.id.titlebar) != null) {
            root.findViewById(R.id.titlebar).setVisibility(View.GONE);
        }
    }

    /**
     * 显示titlebar
     */
    protected void showTitle() {
        if (root.findViewById(R.id.titlebar) != null) {
            root.findViewById(R.id.titlebar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 滑动隐藏titlebar
     *
     * @param offset
     */
    protected void setTitlebarHideWithScroll(float offset) {
        // Moves the titlebar up by changing its top margin, so the parent of the titlebar must use
        // LinearLayout.LayoutParams or the cast fails.
        View titleView = root.findViewById(R.id.titlebar);
        float titleHeight = titleView.getHeight();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        // A negative offset slides the bar up and a positive one brings it back down; the margin
        // is clamped to the range from minus the bar height to 0.
        float top = layoutParams.topMargin + offset;
        if (top > 0) {
            top = 0;
        } else if (top < -titleHeight) {
            top = -titleHeight;
        }
        layoutParams.topMargin = (int) top;
        titleView.setLayoutParams(layoutParams);
        // Alpha follows how much of the bar is still visible. With height 100 and margin -30, an
        // offset of -50 gives top -80 and alpha (−80+100)/100 = 0.2. The result is meaningful only
        // once the bar has been measured with a nonzero height.
        float alpha = (top + titleHeight) / titleHeight;
        titleView.setAlpha(alpha);
    }

    /**
     * 获取titlebar
     */
    protected View getTitlebar() {
        return root.findViewById(R.id.titlebar);
    }

    /**
     * 设定titlebar背景
     *
     * @param rid
     */
    protected void setTitleBackground(int rid) {
        // Uses the cached titlebar field, so this is valid only after setContentView.
        titlebar.setBackgroundResource(rid);
    }

    /**
     * 设置中央textview的文本和监听器
     *
     * @param text
     * @param listener
     */
    protected void setTitleCenterText(String text, View.OnClickListener listener) {
        // An empty or null text leaves both the text and the click listener unchanged.
        if (!TextUtils.isEmpty(text)) {
            textViewCenter.setText(text);
            linearLayoutCenter.setOnClickListener(listener);
        }
    }

    /**
     * 设置中央textview的文本
     *
     * @param text
     */
    public void setTitleCenterText(String text) {
        // Passes a null listener, so a non-empty text also removes any click listener already on
        // the centre area.
        setTitleCenterText(text, null);
    }


    protected void setTitleRightQRCodeText() {
        // Puts a text-only right button on the bar that opens the QR-code card screen.
        setTitleRightText("二维码名片", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(mContext, ActivityMyQRCode.class));
            }
        });
    }

    /**
     * titlebar增加默认左按钮
     */
    protected void setTitleLeftDefaultReturn() {
        // The left button shows both text and a back icon. setTitleLeft does not change
        // visibility, so the view that shows is whichever one the layout leaves visible.
        setTitleLeft("返回", R.drawable.icon_title_left,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityBase.this.finish();
                    }
                });
    }

    protected void setTitleLeftView(View v,
                                    android.view.View.OnClickListener listener) {
        // Removes the stock left text and image views, so setTitleLeft, setTitleLeftImage or
        // setTitleLeftText called later change views that are no longer on screen.
        linearLayoutLeft.removeAllViews();
        linearLayoutLeft.setGravity(Gravity.CENTER);
        linearLayoutLeft.addView(v);
        linearLayoutLeft.setOnClickListener(listener);
    }

    protected void setTitleLeftImage(int resid,
                                     android.view.View.OnClickListener listener) {
        // Zero or negative resource ids are ignored. The text is set to INVISIBLE rather than
        // GONE, so it still takes up its space in the slot.
        if (resid > 0) {
            imageViewLeft.setImageResource(resid);
            linearLayoutLeft.setOnClickListener(listener);
            imageViewLeft.setVisibility(View.VISIBLE);
            textViewLeft.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * titlebar增加自定义的左按钮
     *
     * @param imgid
     */
    protected void setTitleLeft(String text, int imgid,
                                android.view.View.OnClickListener listener) {
        // Both a non-empty text and an imgid other than -1 are needed; with either missing the
        // call changes nothing. An imgid of 0 still passes this check.
        if (!TextUtils.isEmpty(text) && imgid != -1) {
            textViewLeft.setText(text);
            imageViewLeft.setImageResource(imgid);
            linearLayoutLeft.setOnClickListener(listener);
        }
    }

    /**
     * titlebar增加右按钮
     *
     * @param imgid
     */
    protected void setTitleRight(String rightName, int imgid,
                                 android.view.View.OnClickListener listener) {
        // Same rule as setTitleLeft: it needs a non-empty name and an imgid other than -1, and it
        // does not change which right view is visible.
        if (!TextUtils.isEmpty(rightName) && imgid != -1) {
            textViewRight.setText(rightName);
            imageViewRight.setImageResource(imgid);
            linearLayoutRight.setOnClickListener(listener);
        }
    }

    /**
     * titlebar增加自定义的左按钮，只有文字
     *
     * @param text
     * @param listener
     *            监听器
     */
    protected void setTitleLeftText(String text,
                                    android.view.View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            // Shows only the text: the image is set to GONE so the text takes the whole slot.
            textViewLeft.setVisibility(View.VISIBLE);
            imageViewLeft.setVisibility(View.GONE);
            textViewLeft.setText(text);
            linearLayoutLeft.setOnClickListener(listener);
        }
    }

    protected View getTextViewRight() {
        return textViewRight;
    }


    /**
     * 获取右按钮图片
     */
    protected View getTitleRightImage() {
        return imageViewRight;
    }


    /**
     * titlebar增加自定义的右按钮图片
     *
     * @param resid 图资源id
     */
    protected void setTitleRightImage(int resid, android.view.View.OnClickListener listener) {
        // Only positive ids are accepted. The right text is hidden with GONE, so a later
        // setTitleRightText is needed to show text again.
        if (resid > 0) {
            imageViewRight.setImageResource(resid);
            linearLayoutRight.setOnClickListener(listener);
            textViewRight.setVisibility(View.GONE);
            imageViewRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置右按钮内容显示，文本
     *
     * @param text 文本
     */
    protected void setTitleRightText(String text, android.view.View.OnClickListener listener) {
        // 这里也许要做检查将其他右按钮监听清空
        textViewRight.setVisibility(View.VISIBLE);
        // Unlike the other setters there is no empty check, so null or empty text still switches
        // the slot to text mode and replaces the listener.
        imageViewRight.setVisibility(View.GONE);
        textViewRight.setText(text);
        linearLayoutRight.setOnClickListener(listener);
    }

    /**
     * titlebar信息由子类填充
     */
    protected abstract void initTitle();

    /**
     * Legacy managed-dialog hook: it runs once per id when showDialog is first called, and the
     * returned dialog is reused afterwards. Ids not handled here fall through to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DialogUpload:
                // A horizontal bar from 0 to 100 that cannot be closed by touching outside it. The
                // instance is kept in mProgressDialog so setUploadProgress can update it later.
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setTitle("数据上传中");
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMax(100);
                mProgressDialog.show();
                return mProgressDialog;
            case DialogGetImageFromNative:
                return new SelectDialog.Builder(mContext).setTitle("选择图片")
                        .setOption(new String[]{"本地上传", "拍照"})
                        .setOnOptionClickListener(new SelectDialog.OnOptionClickListener() {
                            @Override
                            public void onOptionClick(View view, int position) {
                                // Option 0 is the single-image gallery pick, and option 1 is the
                                // camera.
                                if (position == 0) {
                                    Intent intentFromGallery = new Intent(
                                            Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    intentFromGallery.setType("image/*");
                                    // The chosen image comes back to onActivityResult with
                                    // RequestPick (256).
                                    startActivityForResult(intentFromGallery, ActivityBase.RequestPick);
                                } else if (position == 1) {
                                    // On API 23+ the camera opens only after permission handling;
                                    // below that, permission is granted at install time and the
                                    // camera starts right away.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        ActivityCompat.requestPermissions(ActivityBase.this,
                                                new String[]{Manifest.permission.CAMERA}, 0);
                                    } else {
                                        getCameraImg();
                                    }
                                }
                            }
                        }).setOnCancelListener(new SelectDialog.OnSelectDialogCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the dialog sends the IMAGE_DIALOG_CANCEL broadcast,
                                // so receivers can tell that no image is coming.
                                Intent intent = new Intent();
                                intent.setAction(IMAGE_DIALOG_CANCEL);
                                sendBroadcast(intent);
                            }
                        }).create();
            case DialogGetMultiImageFromNative:
                return new SelectDialog.Builder(mContext).setTitle("选择图片")
                        .setOption(new String[]{"本地上传", "拍照"})
                        .setOnOptionClickListener(new SelectDialog.OnOptionClickListener() {
                            @Override
                            public void onOptionClick(View view, int position) {
                                // Before opening the selector, it checks that external storage is
                                // mounted and then checks that the cache directory can be written
                                // to.
                                if (position == 0) {
                                    // 判断sd卡是否挂载
                                    if (Environment.getExternalStorageState()
                                            .equals(Environment.MEDIA_MOUNTED)) {
                                        try {
                                            // 尝试创建文件以检测读写权限
                                            String cachePath = CommonMethod.getBaseCacheDirectory();
                                            // Creates and deletes a scratch file named tx. Any
                                            // exception from the directory lookup or the file
                                            // calls goes to the catch block, which shows an alert
                                            // offering to open this app's settings.
                                            File myFile = new File(cachePath + "/" + "tx");
                                            if (myFile.exists()) {
                                                myFile.delete();
                                            }
                                            myFile.createNewFile();
                                            myFile.delete();
                                            // The multi-image selector is launched without its own
                                            // camera tile, in multi-select mode (1), and capped at
                                            // CommonField.ImageCount images. Its result also
                                            // returns as RequestPick.
                                            Intent intent = new Intent(mContext,
                                                    MultiImageSelectorActivity.class);
                                            // 是否显示调用相机拍照
                                            intent.putExtra("show_camera", false);
                                            // 最大图片选择数量
                                            intent.putExtra("max_select_count", CommonField.ImageCount);
                                            // 选择模式：多选
                                            intent.putExtra("select_count_mode", 1);
                                            // 开启Activity
                                            startActivityForResult(intent,
                                                    ActivityBase.RequestPick);
                                        } catch (Exception e1) {
                                            // The positive button opens this app's settings
                                            // screen. The negative one only dismisses.
                                            CommonMethod.getAlertDialog(mContext,
                                                    "权限申请",
                                                    "读取sd卡权限未开启，无法获取本地图片，在 设置-应用-玖玖骨科-权限 中开启存储空间权限",
                                                    "去设置",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface arg0,
                                                                int arg1) {
                                                            // 跳转到应用设置界面
                                                            Intent intent = new Intent(
                                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                                    Uri.fromParts("package", getPackageName(), null));

                                                            startActivity(intent);

                                                        }
                                                    },
                                                    "取消",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface arg0,
                                                                int arg1) {

                                                        }
                                                    }
                                            ).show();
                                        }
                                    } else {
                                        // When no storage is mounted, a toast is shown and nothing
                                        // is launched.
                                        CommonMethod.showToast(mContext,
                                                "没有检测到sd卡，无法获取本地图片");
                                    }
                                } else if (position == 1) {
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        // This request uses CommonField.CODE_PERMISSION_CAMERA,
                                        // the code that onRequestPermissionsResult checks before
                                        // opening the camera.
                                        ActivityCompat.requestPermissions(ActivityBase.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                CommonField.CODE_PERMISSION_CAMERA);
                                    } else {
                                        getCameraImg();
                                    }
                                }
                            }
                        }).setOnCancelListener(new SelectDialog.OnSelectDialogCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Intent intent = new Intent();
                                intent.setAction(IMAGE_DIALOG_CANCEL);
                                sendBroadcast(intent);
                            }
                        }).create();
        }
        // Reached only for ids not handled above; all three handled cases return before this line.
        return super.onCreateDialog(id);
    }

    /**
     * Runs every time a managed dialog is shown, including reuse. The upload bar is reset to 0
     * here so a second upload does not start from the last value.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DialogUpload) {
            mProgressDialog.setProgress(0);
        }
    }

    /**
     * Does nothing until the upload dialog has been created once. After that the field stays set,
     * so progress updates still go to the same dialog even while it is hidden.
     */
    public void setUploadProgress(int pos) {
        // 对话框存在时更新进度
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(pos);
        }
    }

    /**
     * Paired with onPause so the analytics agent records when each screen is in the foreground.
     * Subclasses that override these methods must call super.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 取消所有的通知
     */

    protected void cancelNotification() {
        // Cancels every notification whose id is stored as a comma-separated list under
        // notification_id in the jiujiugk_shared preferences. For example "3,7" cancels 3 and 7.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        SharedPreferences shared = getSharedPreferences("jiujiugk_shared", Context.MODE_PRIVATE);
        String id = shared.getString("notification_id", "");
        // An empty list does nothing, and the preference write is skipped too.
        if (id.length() > 0) {
            String[] ids = id.split(",");
            for (int i = 0; i < ids.length; i++) {
                // A piece that is not an integer, such as the empty middle of "3,,7", makes
                // parseInt throw before the list is cleared.
                int tempId = Integer.parseInt(ids[i]);
                manager.cancel(tempId);
            }
            // commit writes the cleared list synchronously, so it is saved before the method
            // returns.
            shared.edit().putString("notification_id", "").commit();
        }
    }

    /**
     * 获取拍照后图片文件的uri
     */
    public Uri getImageUri() {
        // Returns the static Uri set by the latest getCameraImg call. It is shared by all
        // activities in the process and is null until a capture has been prepared.
        return imageUri;
    }

    /**
     * Shared between onCreateDialog, onPrepareDialog and setUploadProgress; it is null until the
     * DialogUpload dialog is first created.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the camera only when the request used CODE_PERMISSION_CAMERA, the first permission
        // is CAMERA and it was granted. Denials and empty result arrays do nothing.
        if (requestCode == CommonField.CODE_PERMISSION_CAMERA && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCameraImg();
        }
    }

    /**
     * 调取相机
     */
    protected void getCameraImg() {
        // 准备好文件
        imageUri = CommonMethod.getFileUri(this, CommonMethod.createNewImageFile(this));
        // When the file or its Uri cannot be made, the Uri stays null and no camera is launched.
        if (imageUri != null) {
            Intent intentFromCapture = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定存储路径，这样就可以保存原图了
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri);
            startActivityForResult(intentFromCapture, ActivityBase.RequestCapture);
        }
    }

    /**
     * 图片获取对话框
     *
     * @param dialogCode 对话框对应 code
     * @param maxCount   允许最大图片数
     */
    protected void showGetImgDialog(final int dialogCode, final int maxCount) {
        // Builds a new dialog on every call instead of using the managed-dialog cache. dialogCode
        // chooses between the single and multi pick, and maxCount is used only for the multi pick.
        SelectDialog selectDialog = new SelectDialog.Builder(mContext).setTitle("选择图片")
                .setOption(new String[]{"本地上传", "拍照"})
                .setOnOptionClickListener(new SelectDialog.OnOptionClickListener() {

                    @Override
                    public void onOptionClick(View view, int position) {
                        if (position == 0) {
                            // 判断sd卡是否挂载
                            if (Environment.getExternalStorageState()
                                    .equals(Environment.MEDIA_MOUNTED)) {
                                try {
                                    // 尝试创建文件以检测读写权限
                                    String cachePath = CommonMethod.getBaseCacheDirectory();
                                    // Writes the cache path to the debug log under the tag test
                                    // before the write check.
                                    Log.d("test", cachePath);
                                    File myFile = new File(cachePath + "/" + "tx");
                                    if (myFile.exists()) {
                                        myFile.delete();
                                    }
                                    myFile.createNewFile();
                                    myFile.delete();
                                    // Any dialogCode other than the two image codes passes the
                                    // storage check but launches nothing.
                                    if (dialogCode == DialogGetMultiImageFromNative) {
                                        Intent intent = new Intent(mContext,
                                                MultiImageSelectorActivity.class);
                                        // 是否显示调用相机拍照
                                        intent.putExtra("show_camera", false);
                                        // 最大图片选择数量
                                        intent.putExtra("max_select_count", maxCount);
                                        // 选择模式：多选
                                        intent.putExtra("select_count_mode", 1);
                                        // 开启Activity
                                        startActivityForResult(intent,
                                                ActivityBase.RequestPick);
                                    } else if (dialogCode == DialogGetImageFromNative) {
                                        Intent intentFromGallery = new Intent(
                                                Intent.ACTION_PICK,
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        intentFromGallery.setType("image/*");
                                        startActivityForResult(intentFromGallery, ActivityBase.RequestPick);
                                    }

                                } catch (Exception e1) {
                                    CommonMethod.getAlertDialog(mContext,
                                            "权限申请",
                                            "读取sd卡权限未开启，无法获取本地图片，在 设置-应用-玖玖骨科-权限 中开启存储空间权限",
                                            "去设置",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface arg0,
                                                        int arg1) {
                                                    // 跳转到应用设置界面
                                                    Intent intent = new Intent(
                                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                            Uri.fromParts("package", getPackageName(), null));

                                                    startActivity(intent);

                                                }
                                            },
                                            "取消",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface arg0,
                                                        int arg1) {

                                                }
                                            }
                                    ).show();
                                }
                            } else {
                                CommonMethod.showToast(mContext,
                                        "没有检测到sd卡，无法获取本地图片");
                            }
                        } else if (position == 1) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                ActivityCompat.requestPermissions(ActivityBase.this,
                                        new String[]{Manifest.permission.CAMERA}, 0);
                            } else {
                                getCameraImg();
                            }
                        }
                    }
                }).setOnCancelListener(new SelectDialog.OnSelectDialogCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Intent intent = new Intent();
                        intent.setAction(IMAGE_DIALOG_CANCEL);
                        sendBroadcast(intent);
                    }
                }).create();
        // The dialog is shown only when it has a window.
        if (selectDialog.getWindow() != null) {
            selectDialog.show();
        }

    }
}
