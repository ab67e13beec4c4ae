package com.mivator.jiujiugk.common;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelJump;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.ui.expert_studio.ActivityExpertStudioInfo;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共方法
 */
public class CommonMethod {

    private static final String IV_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 解析接口返回的外层 json
     *
     * @return 不是这种 json 时返回 null
     */
    public static ModelJsonEncode getJsonEncode(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ModelJsonEncode.class);
        } catch (JsonParseException e) {
            MyLog.e("getJsonEncode", e);
            return null;
        }
    }

    /**
     * 3DES 加密所用的 8 位随机向量
     */
    public static String getKeyIV() {
        StringBuilder iv = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            iv.append(IV_CHARS.charAt(RANDOM.nextInt(IV_CHARS.length())));
        }
        return iv.toString();
    }

    /**
     * 请求参数转成 json 字符串
     */
    public static String getJsonByMap(Map<String, String> map) {
        return new Gson().toJson(map);
    }

    public static boolean isNetworkConnections(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean checkNetwork(Context context) {
        if (isNetworkConnections(context)) {
            return true;
        }
        showToast(context, "网络连接不可用，请检查网络");
        return false;
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * 提示框；negativeText 为空时只有一个按钮
     */
    public static AlertDialog getAlertDialog(Context context, String title, String message,
                                             String positiveText, DialogInterface.OnClickListener positiveListener,
                                             String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener);
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    /**
     * 权限被拒后，引导用户到应用设置中打开
     */
    public static void showGetPermissionDialog(final Context context, String permissionName) {
        getAlertDialog(context, "提示", "需要" + permissionName + "，请在设置中打开", "去设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                }, "取消", null).show();
    }

    /**
     * 能否写入存储卡的图片目录
     */
    public static boolean checkSDCardPermission() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return (dir.exists() || dir.mkdirs()) && dir.canWrite();
    }

    public static File createNewImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 7.0 起交给其他应用的文件要经 FileProvider
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public static void cropImage(Uri uri, Activity activity) {
        CropImage.activity(uri).start(activity);
    }

    /**
     * 整个视图（滚动视图取其全部内容）的截图
     */
    public static Bitmap getShotView(View view) {
        int height = view.getHeight();
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            height = 0;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                height += ((ViewGroup) view).getChildAt(i).getHeight();
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 保存到相册目录，可在工作线程调用
     */
    public static void saveBitmap(final Context context, Bitmap bitmap) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "jiujiugk_" + System.currentTimeMillis() + ".jpg");
        boolean saved;
        try {
            FileOutputStream out = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            MyLog.e("saveBitmap", e);
            saved = false;
        }
        if (saved) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        final String msg = saved ? "已保存到相册" : "保存失败";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(context, msg);
            }
        });
    }

    public static void downloadFile(Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            manager.enqueue(request);
            showToast(context, "开始下载");
        }
    }

    /**
     * 系统分享面板
     */
    public static void share(Activity activity, String title, String url, String img, String des) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(des) ? title + " " + url : title + "\n" + des + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * 自动加载列表请求失败的处理：2001 为无数据，2000 为无更多数据，其余为加载失败（page 为 1 时整页失败）
     */
    public static void autoLoadMoreHandleJsonEncode(ModelJsonEncode encode, PullToRefreshLayout refreshLayout,
                                                    BaseAutoLoadMoreAdapter adapter, int page) {
        autoLoadMoreHandleJsonEncode(encode, refreshLayout, adapter, page, null);
    }

    /**
     * @param nullMsg 无数据时的提示，为空时用接口的提示
     */
    public static void autoLoadMoreHandleJsonEncode(ModelJsonEncode encode, PullToRefreshLayout refreshLayout,
                                                    BaseAutoLoadMoreAdapter adapter, int page, String nullMsg) {
        boolean answered = encode != null && (encode.getError() == 2000 || encode.getError() == 2001);
        refreshLayout.refreshFinish(answered ? PullToRefreshLayout.SUCCEED : PullToRefreshLayout.FAIL);
        if (encode == null) {
            if (page == 1) {
                adapter.onLoadFailed();
            } else {
                adapter.onLoadMoreFailed();
            }
        } else if (encode.getError() == 2001 && page == 1) {
            adapter.clearData();
            adapter.onNothing(TextUtils.isEmpty(nullMsg) ? encode.getMsg() : nullMsg);
        } else if (answered) {
            adapter.noMore();
        } else if (page == 1) {
            adapter.onLoadFailed(encode.getMsg());
        } else {
            adapter.onLoadMoreFailed(encode.getMsg());
        }
    }

    public static void openMeetingInfo(Context context, int meetingId) {
        openWebPage(context, "newmeeting/info", meetingId);
    }

    public static void openTechnologyInfo(Context context, int techId) {
        openWebPage(context, "technology/info", techId);
    }

    /**
     * 协议页，type 为协议种类
     */
    public static void openAgreement(Context context, int type) {
        openWebPage(context, "agreement/info", type);
    }

    /**
     * 服务端页面：参数 id 与当前用户 3DES 加密后放在地址里
     */
    private static void openWebPage(Context context, String route, int id) {
        Map<String, String> params = new HashMap<>();
        params.put("r", route);
        HttpUtils.setIvAndCode(params, String.format("{\"id\":%d,\"user_id\":%d}", id,
                CommonField.user == null ? 0 : CommonField.user.getUser_id()));
        ActivityWebView.startActivityWebView(context, HttpUtils.getURL(params));
    }

    /**
     * 菜单跳转：打开 type 所指的栏目
     */
    public static void doJump(Context context, int type) {
        doJump(context, new ModelJump(type, null, 0));
    }

    /**
     * 按跳转类型打开页面：rec_id 为具体内容的 id，src_url 为网页地址
     */
    public static void doJump(Context context, ModelJump jump) {
        switch (jump.getType_id()) {
            case ModelJump.TYPE_WEB:
                if (!TextUtils.isEmpty(jump.getSrc_url())) {
                    ActivityWebView.startActivityWebView(context, jump.getSrc_url());
                }
                break;
            case ModelJump.TYPE_TECH:
                openTechnologyInfo(context, jump.getRec_id());
                break;
            case ModelJump.TYPE_MEETING:
                openMeetingInfo(context, jump.getRec_id());
                break;
            case ModelJump.TYPE_Expert_Studio:
                ActivityExpertStudioInfo.startActivityExpertStudioInfo(context, jump.getExtra(), jump.getRec_id());
                break;
            default:
                break;
        }
    }
}
