/*
 * Holds the static helpers that screens share: toasts and dialogs, network checks, files and
 * images, sharing, notifications and navigation. Server pages are opened by putting the route
 * under "r" in a parameter map, passing the JSON arguments to HttpUtils.setIvAndCode, and turning
 * the map into an address with HttpUtils.getURL. doJump maps a ModelJump type onto one of these
 * pages or an activity. autoLoadMoreHandleJsonEncode turns a list request's error code into a
 * BaseAutoLoadMoreAdapter state. Many helpers read the logged-in user from CommonField.user, and
 * the worker-thread helpers report back by posting to the main looper or by broadcasting.
 */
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
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.ui.common.ActivityActivityCenter;
import com.mivator.jiujiugk.ui.common.ActivityCaseDiscussCenter;
import com.mivator.jiujiugk.ui.common.ActivityCommentMeList;
import com.mivator.jiujiugk.ui.common.ActivityCaseDiscussHotDiscussCenter;
import com.mivator.jiujiugk.ui.common.ActivityCaseDiscussHotDiscussPart;
import com.mivator.jiujiugk.ui.common.ActivityCaseDiscussPartCenter;
import com.mivator.jiujiugk.ui.common.ActivityMedTools;
import com.mivator.jiujiugk.ui.common.ActivitySystemMessageList;
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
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

    /**
     * The 62 characters that getKeyIV draws from: lower case, upper case and digits.
     */
    private static final String IV_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * One shared SecureRandom, so that each vector is drawn from an unpredictable source rather
     * than a seeded Random.
     */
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
        // A null or empty body returns null before Gson sees it, the same result as a body that
        // does not parse.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Malformed text makes Gson throw a JsonParseException subclass, which is caught
            // below. A body that is just the literal null yields null with no exception.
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
            // Each of the 8 picks is uniform over the 62 characters, so every call returns exactly
            // 8 characters.
            iv.append(IV_CHARS.charAt(RANDOM.nextInt(IV_CHARS.length())));
        }
        return iv.toString();
    }

    /**
     * 请求参数转成 json 字符串
     */
    public static String getJsonByMap(Map<String, String> map) {
        // Each entry becomes a string field. For example, a map holding "id" → "5" gives
        // {"id":"5"}.
        return new Gson().toJson(map);
    }

    public static boolean isNetworkConnections(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The token comes from the view, so that view must be attached to a window for the
            // keyboard to close.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean checkNetwork(Context context) {
        // Returns at once when connected; otherwise it shows a toast, so callers only need to stop
        // on false.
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
        // The positive button is always added. A null positiveListener just dismisses the dialog
        // on click.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener);
        // Both null and "" leave the dialog with one button. showTransferParameterError relies on
        // this.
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
                        // The "package:" URI opens this app's own details page in the system
                        // settings.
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
        // mkdirs runs only when the folder is missing. The result is true only if the folder ends
        // up existing and writable.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return (dir.exists() || dir.mkdirs()) && dir.canWrite();
    }

    public static File createNewImageFile(Context context) {
        // This is the app's own pictures folder. The file name carries the current millisecond, so
        // two calls in the same millisecond give the same name.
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
            // The authority is the package name plus ".fileprovider". It must equal the authority
            // of a FileProvider declared for this app, or getUriForFile throws
            // IllegalArgumentException.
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
        // For a group, the height is the sum of its children's heights. A ScrollView's single
        // child is taller than the scroll view itself, so the bitmap holds all the content, not
        // just the visible part.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            height = 0;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                height += ((ViewGroup) view).getChildAt(i).getHeight();
            }
        }
        // Bitmap.createBitmap throws on a zero width or height. A view not yet laid out (width 0)
        // therefore yields a 1×1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 保存到相册目录，可在工作线程调用
     */
    public static void saveBitmap(final Context context, Bitmap bitmap) {
        // The file goes to the shared pictures folder, named by the current millisecond. Writing
        // there needs storage permission, which checkSDCardPermission can test.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "jiujiugk_" + System.currentTimeMillis() + ".jpg");
        boolean saved;
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality. compress returns false if the bitmap could
            // not be written, which counts as not saved.
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            MyLog.e("saveBitmap", e);
            saved = false;
        }
        if (saved) {
            // The media scanner broadcast makes the new file show in the gallery. It is sent only
            // after a successful write.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        final String msg = saved ? "已保存到相册" : "保存失败";
        // The toast is posted to the main looper because this method may run on a worker thread,
        // where Toast cannot be shown directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(context, msg);
            }
        });
    }

    public static void downloadFile(Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The system shows a notification while downloading and keeps it after completion. The
        // file lands in the public Downloads folder under fileName.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            // The toast appears only when the download was queued. Without a DownloadManager the
            // call does nothing.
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
        // With no description the text is title, a space and url; for example "A" and "u" give "A
        // u". Otherwise title, description and url each sit on their own line.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(des) ? title + " " + url : title + "\n" + des + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * 自动加载列表请求失败的处理：2001 为无数据，2000 为无更多数据，其余为加载失败（page 为 1 时整页失败）
     */
    public static void autoLoadMoreHandleJsonEncode(ModelJsonEncode encode, PullToRefreshLayout refreshLayout,
                                                    BaseAutoLoadMoreAdapter adapter, int page) {
        // The cast picks the String overload, because a bare null would be ambiguous between the
        // View and String versions.
        autoLoadMoreHandleJsonEncode(encode, refreshLayout, adapter, page, (String) null);
    }

    /**
     * @param nullView 无数据时代替提示显示在列表尾部的视图
     */
    public static void autoLoadMoreHandleJsonEncode(ModelJsonEncode encode, PullToRefreshLayout refreshLayout,
                                                    BaseAutoLoadMoreAdapter adapter, int page, View nullView) {
        // The usual state handling runs first. On "no data" for the first page, the adapter has
        // already been cleared and set to the nothing message before nullView replaces it.
        autoLoadMoreHandleJsonEncode(encode, refreshLayout, adapter, page, (String) null);
        if (nullView != null && encode != null && encode.getError() == 2001 && page == 1) {
            adapter.hideState();
            // Removing before adding keeps nullView in the footer only once, even when the first
            // page is reloaded several times.
            adapter.mRecyclerView.removeFootView(nullView); // shown once
            adapter.mRecyclerView.addFootView(nullView);
        }
    }

    public static void shareExpertStudio(Activity activity, int roomId, String roomName, String img) {
        Map<String, String> params = new HashMap<>();
        params.put("r", "expertstudio/roomshare");
        // CommonField.user must be set here, because its id is read without a null check. The JSON
        // is built by concatenation, which is fine since both values are ints.
        HttpUtils.setIvAndCode(params, "{\"room_id\":" + roomId + ",\"user_id\":" + CommonField.user.getUser_id() + "}");
        share(activity, roomName, HttpUtils.getURL(params), img);
    }

    /**
     * @param nullMsg 无数据时的提示，为空时用接口的提示
     */
    public static void autoLoadMoreHandleJsonEncode(ModelJsonEncode encode, PullToRefreshLayout refreshLayout,
                                                    BaseAutoLoadMoreAdapter adapter, int page, String nullMsg) {
        // Only codes 2000 and 2001 count as a proper answer. Every other code, and a null result,
        // counts as a failed request.
        boolean answered = encode != null && (encode.getError() == 2000 || encode.getError() == 2001);
        if (refreshLayout != null) { // a list without pull-to-refresh passes none
            // The pull-to-refresh header finishes as succeeded for a proper answer and as failed
            // otherwise.
            refreshLayout.refreshFinish(answered ? PullToRefreshLayout.SUCCEED : PullToRefreshLayout.FAIL);
        }
        if (encode == null) {
            // With no parsed answer, page 1 fails as a whole. A later page only fails its footer
            // and lowers the adapter's page counter.
            if (page == 1) {
                adapter.onLoadFailed();
            } else {
                adapter.onLoadMoreFailed();
            }
        } else if (encode.getError() == 2001 && page == 1) {
            // 2001 on page 1 means the list is empty. The rows are cleared, and the message is
            // nullMsg or, if that is empty, the server's msg.
            adapter.clearData();
            adapter.onNothing(TextUtils.isEmpty(nullMsg) ? encode.getMsg() : nullMsg);
        } else if (answered) {
            // 2000 on any page, or 2001 on a page after the first, ends the list with "no more"
            // below the rows already shown.
            adapter.noMore();
        } else if (page == 1) {
            // Another code on page 1 shows the server's msg as a whole-list failure.
            adapter.onLoadFailed(encode.getMsg());
        } else {
            // Another code on a later page shows the server's msg in a footer that retries on
            // click.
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
        // The JSON carries the id and the current user's id, with 0 when nobody is logged in. For
        // example, id 7 with no user gives {"id":7,"user_id":0}.
        HttpUtils.setIvAndCode(params, String.format("{\"id\":%d,\"user_id\":%d}", id,
                CommonField.user == null ? 0 : CommonField.user.getUser_id()));
        ActivityWebView.startActivityWebView(context, HttpUtils.getURL(params));
    }

    /**
     * 菜单跳转：打开 type 所指的栏目
     */
    public static void doJump(Context context, int type) {
        // With no url and rec_id 0, the web types below open nothing, and every type with a centre
        // opens that centre instead of a single item.
        doJump(context, new ModelJump(type, null, 0));
    }

    /**
     * 按跳转类型打开页面：rec_id 为具体内容的 id，src_url 为网页地址
     */
    public static void doJump(Context context, ModelJump jump) {
        // An unknown type falls through to default and does nothing.
        switch (jump.getType_id()) {
            case ModelJump.TYPE_WEB:
            case ModelJump.TYPE_ARTICAL: // an article, a meeting's pictures or another page: the server's page
            case ModelJump.TYPE_MEETING_IMG:
            case ModelJump.TYPE_ORTHER:
                // An empty or null src_url opens nothing.
                if (!TextUtils.isEmpty(jump.getSrc_url())) {
                    ActivityWebView.startActivityWebView(context, jump.getSrc_url());
                }
                break;
            case ModelJump.TYPE_TECH: // one course, or the technology centre
                // A rec_id above 0 opens that item's server page. Zero or a negative value opens
                // the matching centre activity.
                if (jump.getRec_id() > 0) {
                    openTechnologyInfo(context, jump.getRec_id());
                } else {
                    context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.technology.view.ActivityTechnologyCenter.class));
                }
                break;
            case ModelJump.TYPE_MEETING: // one meeting, or the meeting centre
                if (jump.getRec_id() > 0) {
                    openMeetingInfo(context, jump.getRec_id());
                } else {
                    context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.meeting.view.ActivityMeetingCenter.class));
                }
                break;
            case ModelJump.TYPE_VIDEO: // one video, or the video centre
                if (jump.getRec_id() > 0) {
                    openVideoInfo(context, jump.getRec_id());
                } else {
                    context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.video.ActivityVideoCenter.class));
                }
                break;
            case ModelJump.TYPE_CLASS: // one open class, or the open class centre
                if (jump.getRec_id() > 0) {
                    openOpenClassInfo(context, jump.getRec_id());
                } else {
                    context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.open_class.ActivityOpenClassCenter.class));
                }
                break;
            case ModelJump.TYPE_Expert_Studio: // one studio, or the studio centre (the home menu)
                if (jump.getRec_id() > 0) {
                    ActivityExpertStudioInfo.startActivityExpertStudioInfo(context, jump.getExtra(), jump.getRec_id());
                } else {
                    context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.expert_studio.ActivityExpertStudioCenter.class));
                }
                break;
            case ModelJump.TYPE_ACTIVITY: // one activity, or the activity centre
                if (jump.getRec_id() > 0) {
                    openActivityInfo(context, jump.getRec_id());
                } else {
                    context.startActivity(new Intent(context, ActivityActivityCenter.class));
                }
                break;
            case ModelJump.TYPE_SYSTEM_MSG:
                context.startActivity(new Intent(context, ActivitySystemMessageList.class));
                break;
            case ModelJump.TYPE_MED_TOOL:
                context.startActivity(new Intent(context, ActivityMedTools.class));
                break;
            case ModelJump.TYPE_FOLLOW_UP:
                context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.follow_up.ActivityFollowUpMain.class));
                break;
            case ModelJump.TYPE_INTEGRAL_MALL:
                context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.integral_mall.ActivityIntegralMall.class));
                break;
            case ModelJump.TYPE_COMMODITY_INFO:
                // rec_id is passed as the goods id with no check, so 0 reaches the goods page as
                // is.
                context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.integral_mall.ActivityGoodInfo.class)
                        .putExtra(com.mivator.jiujiugk.ui.integral_mall.ActivityGoodInfo.GOOD_ID, jump.getRec_id()));
                break;
            case ModelJump.TYPE_MEDICAL_DIS:
                context.startActivity(new Intent(context, ActivityCaseDiscussCenter.class));
                break;
            case ModelJump.TYPE_MEDICAL_DIS_PART:
                // The part and hot-discussion pages receive both rec_id and the extra text from
                // the jump.
                ActivityCaseDiscussPartCenter.startActivityPartCenter(context, jump.getRec_id(), jump.getExtra());
                break;
            case ModelJump.TYPE_MEDICAL_DIS_HOT_DIS:
                context.startActivity(new Intent(context, ActivityCaseDiscussHotDiscussCenter.class));
                break;
            case ModelJump.TYPE_MEDICAL_DIS_HOT_DIS_PART:
                ActivityCaseDiscussHotDiscussPart.startActivityHotDiscussPart(context, jump.getRec_id(), jump.getExtra());
                break;
            case ModelJump.TYPE_USER_INFO:
                // A ModelOtherUser built from rec_id alone identifies the user whose page opens.
                ActivityUserInfo.startActivityUserInfo(context, new ModelOtherUser(jump.getRec_id()), null);
                break;
            // reviewers see the doctors' list, doctors their own registry
            case ModelJump.TYPE_JOINT_REGISTER:
                // Only a logged-in user with is_joint_reviewer 1 gets the doctor list. Everyone
                // else, including nobody logged in, gets the doctor's registry page.
                context.startActivity(new Intent(context, CommonField.user != null && CommonField.user.getIs_joint_reviewer() == 1
                        ? com.mivator.jiujiugk.ui.joint_register.ActivityJointDoctorList.class
                        : com.mivator.jiujiugk.ui.joint_register.ActivityJointRegisterSystemDoctor.class));
                break;
            // one expert's consultation booking, or my consultation bookings
            case ModelJump.TYPE_CONSULTATION:
                // Both branches put "type" 1 in the intent. Only the branch with an expert also
                // passes "expert_id".
                if (jump.getRec_id() > 0) {
                    context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.consultation.ActivityExpertInfo.class)
                            .putExtra("expert_id", jump.getRec_id()).putExtra("type", 1));
                } else {
                    context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.consultation.ActivityOrderMyList.class)
                            .putExtra("type", 1));
                }
                break;
            // a post, my QR code, patient consultation, my info, physician authentication
            case ModelJump.TYPE_Post:
                com.mivator.jiujiugk.ui.expert_studio.ActivityPostDiscussInfo.startActivityPostInfo(context, jump.getRec_id(), 0);
                break;
            case ModelJump.TYPE_SHARE_QRCODE:
                context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.common.ActivityMyQRCode.class));
                break;
            case ModelJump.TYPE_PATIENT_COM:
                context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.user.ActivityOpenPatientComm.class));
                break;
            case ModelJump.TYPT_PERSONAL_INFO:
                context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.user.ActivitySetUserBaseInfo.class));
                break;
            case ModelJump.TYPE_AUTH:
                context.startActivity(new Intent(context, com.mivator.jiujiugk.ui.user.ActivityPhysicianAuthenticate.class));
                break;
            default:
                break;
        }
    }

    /**
     * 选日期（withTime 时再选时间），写入 textView："yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm"
     */
    public static void showDatePicker(final Context context, final android.widget.TextView textView, final boolean withTime) {
        final java.util.Calendar date = java.util.Calendar.getInstance();
        new android.app.DatePickerDialog(context, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
                // DatePicker months run from 0, hence the +1: month index 2 and day 5 give
                // "-03-05". Locale.US keeps the digits ASCII whatever the device language.
                final String dateText = String.format(java.util.Locale.US, "%d-%02d-%02d", year, month + 1, day);
                if (!withTime) {
                    textView.setText(dateText);
                    return;
                }
                // The time picker opens only after a date is set. It starts at the current hour
                // and minute and uses a 24-hour clock (the true argument).
                new android.app.TimePickerDialog(context, new android.app.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
                        textView.setText(String.format(java.util.Locale.US, "%s %02d:%02d", dateText, hour, minute));
                    }
                }, date.get(java.util.Calendar.HOUR_OF_DAY), date.get(java.util.Calendar.MINUTE), true).show();
            }
        }, date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH), date.get(java.util.Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * id 列表拼成 "1,2,3"，空列表为 ""
     */
    public static String getStringByList(java.util.List<Integer> list) {
        // Entries are joined by their toString. For example, [1, 2, 3] gives "1,2,3".
        return TextUtils.join(",", list);
    }

    /**
     * 单选对话框
     */
    public static void showSingleSelectDialog(Context context, String title, String[] options,
                                              com.mivator.jiujiugk.widget.SingleSelectDialog.OnOptionItemClickListener listener) {
        new com.mivator.jiujiugk.widget.SingleSelectDialog.Builder(context).setTitle(title).setOptions(options)
                .setOnOptionClickListener(listener).create().show();
    }

    /**
     * 底部选择对话框（旧版页面的）
     */
    public static void showBottomSelectDialog(Context context, String title, String[] options,
                                              com.mivator.jiujiugk.view.common.SelectDialog.OnOptionClickListener listener) {
        new com.mivator.jiujiugk.view.common.SelectDialog.Builder(context).setTitle(title).setOption(options)
                .setOnOptionClickListener(listener).create().show();
    }

    /**
     * 界面没有拿到必要的参数：提示，确定后关闭该界面
     */
    public static void showTransferParameterError(final Activity activity, String msg) {
        AlertDialog dialog = getAlertDialog(activity, "提示", msg, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }, null, null);
        // Back and outside taps cannot close it, so the only way out is the button, which finishes
        // the activity.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 应用在外部存储上的目录（不存在时建立）
     */
    public static String getSDCardBaseDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), "jiujiugk");
        if (!dir.exists()) {
            // The folder sits at the root of external storage. Its path is returned even if mkdirs
            // fails.
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static void share(Activity activity, String title, String url, String img) {
        share(activity, title, url, img, null);
    }

    /**
     * 屏幕中间的短提示
     */
    public static void showTostCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(android.view.Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 占满屏宽的图片按宽高比 ratio（宽/高）算出的高度
     */
    public static int getCompatImgHeight(Context context, float ratio) {
        // The screen width is divided by the ratio and the fraction dropped. For example, 1080 px
        // at ratio 1.5 gives 720.
        return (int) (context.getResources().getDisplayMetrics().widthPixels / ratio);
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The height comes from the system's own dimension resource. Zero is returned when it is
        // not found.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 状态栏文字为黑色（6.0 起），context 为 Activity
     */
    public static void setStatusBarTextColorBlack(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity) {
            View decor = ((Activity) context).getWindow().getDecorView();
            // The light-status-bar flag is OR-ed in, so the decor view's other system UI flags
            // stay as they were.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setStatusBarTextColorWhite(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity) {
            View decor = ((Activity) context).getWindow().getDecorView();
            // Only the light-status-bar bit is cleared, which turns the status bar text back to
            // white.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void openVideoInfo(Context context, int videoId) {
        openWebPage(context, "video/info", videoId);
    }

    public static void openOpenClassInfo(Context context, int classId) {
        openWebPage(context, "openclass/info", classId);
    }

    /**
     * 可分享的视频详情页：标题与图片一同交给网页，网页据此给出分享链接
     */
    public static void openVideoInfo(Context context, int videoId, String title, String img) {
        openSharePage(context, "video/info", videoId, title, img);
    }

    public static void openOpenClassInfo(Context context, int classId, String title, String img) {
        openSharePage(context, "openclass/info", classId, title, img);
    }

    private static void openSharePage(Context context, String route, int id, String title, String img) {
        Map<String, String> params = new HashMap<>();
        params.put("r", route);
        // JsonObject escapes quotes and backslashes in the title and image address, which a
        // String.format template like openWebPage's would not.
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("id", id);
        json.addProperty("user_id", CommonField.user == null ? 0 : CommonField.user.getUser_id());
        json.addProperty("title", title);
        json.addProperty("img", img);
        HttpUtils.setIvAndCode(params, json.toString());
        ActivityWebView.startActivityWebView(context, HttpUtils.getURL(params));
    }

    /**
     * 全屏（隐藏状态栏）或退出全屏
     */
    public static void fullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void shareTechnology(Context context, int techId, String title, String img) {
        // The context must be an Activity, or the cast throws ClassCastException.
        share((Activity) context, title, webPageUrl("technology/info", techId), img);
    }

    public static void shareMeeting(Context context, int meetingId, String title, String img) {
        share((Activity) context, title, webPageUrl("newmeeting/info", meetingId), img);
    }

    private static String webPageUrl(String route, int id) {
        Map<String, String> params = new HashMap<>();
        params.put("r", route);
        // The shared link carries only the id, not the user, unlike the pages that openWebPage
        // opens.
        HttpUtils.setIvAndCode(params, String.format("{\"id\":%d}", id));
        return HttpUtils.getURL(params);
    }

    /**
     * 专题活动详情页
     */
    public static void openActivityInfo(Context context, int activityId) {
        openWebPage(context, "three_Six_Activity/info", activityId);
    }

    /**
     * 系统消息统计（收到 push/getadd、打开 push/openadd），结果不处理
     */
    public static void appMessageStatics(String route, int msgId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", msgId + "");
        // The message id is sent under "id" with a plain RequestCallback, and nothing here reads
        // the answer.
        new com.mivator.jiujiugk.common.http.SimpleTextRequest().execute(route, params,
                new com.mivator.jiujiugk.common.http.SimpleTextRequest.RequestCallback());
    }

    /**
     * 打开系统消息所指的界面：评论被回复（11）打开回复我的评论，其余打开系统消息列表（已在列表中时不再打开）
     */
    public static void handlerSystemRongMsg(Context context, com.mivator.jiujiugk.bean.ModelRongMsg msg) {
        Intent intent;
        // A reply to a comment (type 11) always opens the comment list, even from the message
        // list.
        if (msg.getType() == 11) {
            intent = new Intent(context, ActivityCommentMeList.class);
        } else if (!(context instanceof com.mivator.jiujiugk.ui.common.ActivitySystemMessageList)) {
            intent = new Intent(context, ActivitySystemMessageList.class);
        } else {
            return;
        }
        if (!(context instanceof Activity)) {
            // A context that is not an Activity, such as a receiver's, needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 按跳转类型、内容 id 和网页地址跳转
     */
    public static void doJump(Context context, int type, int recId, String srcUrl) {
        doJump(context, new ModelJump(type, srcUrl, recId));
    }

    /**
     * 应用私有目录下的文件路径
     */
    public static String getFilePath(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).getPath();
    }

    public static void doVibrator(Context context, long milliseconds) {
        android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * 免费电话：服务器先后拨通当前用户和对方，结果以提示框告知
     */
    public static void call(final Context context, int toUserId) {
        HashMap<String, String> params = new HashMap<>();
        // CommonField.user must be set here, because its id is read without a null check.
        params.put("from_user_id", "" + CommonField.user.getUser_id());
        params.put("to_user_id", "" + toUserId);
        new com.mivator.jiujiugk.common.http.SimpleTextRequest().execute("call/user", params,
                new com.mivator.jiujiugk.common.http.SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultSuccess(String result) {
                        // The success dialog has a single button, because the negative text is
                        // null.
                        getAlertDialog(context, "提示", "呼叫成功，您很快会收到来电，敬请留意接听", "确定", null, null, null).show();
                    }

                    @Override
                    public void onResultFail(ModelJsonEncode result) {
                        // A request that yields no parsed answer shows a fixed message; otherwise
                        // the server's msg is shown.
                        showToast(context, result == null ? "呼叫失败，请稍后再试" : result.getMsg());
                    }
                });
    }

    /**
     * 起止颜色之间按 fraction（0 到 1）取的颜色
     */
    public static int getGradientColor(int startColor, int endColor, float fraction) {
        // Each of the four channels is interpolated on its own and rounded. For example, opaque
        // black to opaque white at 0.5 gives 0 + 255 × 0.5 = 127.5, which rounds to 128 per colour
        // channel, so the result is 0xFF808080.
        int a = Math.round(android.graphics.Color.alpha(startColor) + (android.graphics.Color.alpha(endColor) - android.graphics.Color.alpha(startColor)) * fraction);
        int r = Math.round(android.graphics.Color.red(startColor) + (android.graphics.Color.red(endColor) - android.graphics.Color.red(startColor)) * fraction);
        int g = Math.round(android.graphics.Color.green(startColor) + (android.graphics.Color.green(endColor) - android.graphics.Color.green(startColor)) * fraction);
        int b = Math.round(android.graphics.Color.blue(startColor) + (android.graphics.Color.blue(endColor) - android.graphics.Color.blue(startColor)) * fraction);
        return android.graphics.Color.argb(a, r, g, b);
    }

    /**
     * 在工作线程把图片下载到 savePath，报告进度；结束后广播 download_img（成功）或 download_img_error（失败）
     */
    public static void downloadImage(final String url, final String savePath, final Context context,
                                     final NotificationUtil.OnProgressListener listener) {
        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                java.net.HttpURLConnection connection = null;
                java.io.InputStream in = null;
                FileOutputStream out = null;
                try {
                    connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                    // The length is -1 when the server does not send one. In that case the loop
                    // reports no progress and only the final 100 below.
                    int total = connection.getContentLength();
                    in = connection.getInputStream();
                    out = new FileOutputStream(savePath);
                    byte[] buffer = new byte[8192];
                    int read;
                    long done = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // done is a long, so done × 100 does not overflow on large files. For
                        // example, 4096 of 8192 bytes gives 50.
                        if (total > 0) {
                            listener.onProgress((int) (done * 100 / total));
                        }
                    }
                    out.close();
                    in.close();
                    listener.onProgress(100);
                    saved = true;
                } catch (IOException e) {
                    MyLog.e("downloadImage", e);
                    // On failure, the streams are closed and the connection dropped, each step
                    // skipped if it was never opened.
                    closeQuietly(out);
                    closeQuietly(in);
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // The partial file is deleted, so savePath never holds a half-written image.
                    new File(savePath).delete();
                }
                // onStop runs after both success and failure, before the result broadcast.
                listener.onStop();
                context.sendBroadcast(new Intent(saved ? "com.mivator.jiujiugk.download_img" : "com.mivator.jiujiugk.download_img_error"));
            }
        });
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        // A null stream is skipped, and an error while closing is swallowed so cleanup can go on.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 融云聊天未连接时初始化并连接
     */
    public static void initRong(Context context) {
        // A null current user id is taken to mean the IM client is not connected, so setup runs
        // only then. It uses the application context so no activity is held.
        if (io.rong.imlib.RongIMClient.getInstance().getCurrentUserId() == null) {
            IMUtils.initRongIM(context.getApplicationContext());
        }
    }

    /**
     * 医师认证是否已通过（certi_id 1）；未通过且 showDialog 时提示当前的认证状态
     */
    public static boolean checkUserAuth(Context context, boolean showDialog) {
        // No logged-in user counts as certi_id 0, the "not yet certified" case.
        int certiId = CommonField.user == null ? 0 : CommonField.user.getCerti_id();
        if (certiId == 1) {
            return true;
        }
        if (showDialog) {
            // certi_id 3 means under review and 2 means rejected. Any other value gets the general
            // "certify first" text.
            String msg = certiId == 3 ? "您的医师认证正在审核中，审核通过后才可使用该功能"
                    : certiId == 2 ? "您未通过医师认证，重新认证通过后才可使用该功能" : "通过医师认证后，才可使用该功能";
            getAlertDialog(context, "医师认证", msg, "确定", null, null, null).show();
        }
        return false;
    }

    public static void showToast(Context context, CharSequence msg) {
        // A null message stays null, and other CharSequences are turned into plain strings before
        // the toast.
        showToast(context, msg == null ? null : msg.toString());
    }

    /**
     * 友盟自定义事件统计，map 为事件参数（可为 null）
     */
    public static void umengStatistics(Context context, String eventId, Map<String, String> map) {
        // Without parameters, the analytics agent records only the event id.
        if (map == null) {
            com.umeng.analytics.MobclickAgent.onEvent(context, eventId);
        } else {
            com.umeng.analytics.MobclickAgent.onEvent(context, eventId, map);
        }
    }

    /**
     * 多选对话框：options 的选中状态随点击改变，确定时回调选中项
     */
    public static void showMultiSelectDialog(Context context, String title, java.util.ArrayList<com.mivator.jiujiugk.bean.ModelOption> options,
                                             com.mivator.jiujiugk.widget.MultiSelectDialog.OnOkClickListener listener) {
        new com.mivator.jiujiugk.widget.MultiSelectDialog.Builder(context).setTitle(title).setOptions(options)
                .setOnOkListener(listener).create().show();
    }

    /**
     * 汉字拼音首字母（GB2312 一级汉字按读音排序的区间），字母取其大写，其它字符为 "#"
     */
    public static String getFirstLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return "#";
        }
        char c = text.charAt(0);
        // Latin letters are answered directly, upper-cased; for example "b" gives "B". Digits and
        // punctuation fall through and end as "#".
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        byte[] bytes;
        try {
            // Characters outside GB2312 encode to a single replacement byte, so the length check
            // below turns them into "#".
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (java.io.UnsupportedEncodingException e) {
            return "#";
        }
        if (bytes.length < 2) {
            return "#";
        }
        // Java bytes are signed, so each is masked with 0xff before the two are combined, high
        // byte first, into one code.
        int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
        int[] starts = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6,
                0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4,
                0xD1B9, 0xD4D1, 0xD7FA};
        String letters = "ABCDEFGHJKLMNOPQRSTWXYZ";
        // letters has 23 characters and starts has 24 entries, so starts[i + 1] is always in
        // range. A code in [starts[i], starts[i + 1]) gives letters.charAt(i); a code below the
        // first start, or at or past the last, gives "#".
        for (int i = 0; i < letters.length(); i++) {
            if (code >= starts[i] && code < starts[i + 1]) {
                return String.valueOf(letters.charAt(i));
            }
        }
        return "#";
    }

    /**
     * 下载网络图片（须在工作线程调用），失败为 null
     */
    public static Bitmap getBitmapByUrl(String url) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            // Connecting gives up after 10 seconds with an IOException, which yields null. No read
            // timeout is set here.
            connection.setConnectTimeout(10000);
            java.io.InputStream in = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, so callers see null both on a
            // failed download and on a non-image body.
            Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            MyLog.e("getBitmapByUrl", e);
            return null;
        }
    }

    public static void showToast(Context context, int resId) {
        // The resource is resolved through the same context, so resId must be a string resource.
        showToast(context, context.getString(resId));
    }

    /**
     * 单选对话框，列表下另有"其他"选项（otherOptions）及其监听
     */
    public static void showSingleSelectDialog(Context context, String title, String[] options,
                                              com.mivator.jiujiugk.widget.SingleSelectDialog.OnOptionItemClickListener listener,
                                              String[] otherOptions,
                                              com.mivator.jiujiugk.widget.SingleSelectDialog.OnOtherOptionItemClickListener otherListener) {
        new com.mivator.jiujiugk.widget.SingleSelectDialog.Builder(context).setTitle(title).setOptions(options)
                .setOnOptionClickListener(listener).setOtherOptions(otherOptions)
                .setOnOtherOptionClickListener(otherListener).create().show();
    }

    /**
     * 银行卡背景色：0 蓝，1 红，2 绿，按银行名
     */
    public static int getBankColor(String bankName) {
        if (TextUtils.isEmpty(bankName)) {
            return 0;
        }
        // The green names are checked first, so a name that matches both lists comes out green. A
        // name matching neither list, like an empty one, is blue (0).
        for (String green : new String[]{"农业", "邮政", "民生", "兴业"}) {
            if (bankName.contains(green)) {
                return 2;
            }
        }
        for (String red : new String[]{"工商", "中国银行", "招商", "中信", "光大", "华夏", "广发"}) {
            if (bankName.contains(red)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 本地保存的用户头像文件
     */
    public static String getUserAvatarPath(Context context) {
        // The file name carries the user id, so each account keeps its own avatar file. With no
        // user, it is the "_0" file.
        return getFilePath(context, "user_avatar_" + (CommonField.user == null ? 0 : CommonField.user.getUser_id()) + ".jpg");
    }

    /**
     * 取用户可管理（扫码签到）的项目，缓存在 "newmy/project" 下供扫码界面读
     */
    public static void getUserMangeItem(final Context context) {
        new com.mivator.jiujiugk.common.http.SimpleTextRequest().execute("newmy/project", null,
                new com.mivator.jiujiugk.common.http.SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultSuccess(String result) {
                        // Only a successful answer replaces the cache; a failure leaves the
                        // previous cache in place.
                        CacheUtil.saveCacheFile(context, "newmy/project", result);
                    }
                });
    }

    /**
     * 是否显示拨打电话（功能开关 type_id 4），结果交给 callback（"switch" 为 0 时显示）
     */
    public static void checkShowCallPhone(com.mivator.jiujiugk.common.http.SimpleTextRequest.RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type_id", "4");
        // The caller's callback receives the raw answer and decides on showing the call button
        // from it.
        new com.mivator.jiujiugk.common.http.SimpleTextRequest().execute("functionswitch/switch", params, callback);
    }

    /**
     * 标题栏右侧显示“电话”，点击打开与该用户的通话页面；setTitleRightText("", null) 清除
     */
    public static void showTitleRightCallPhone(final Activity activity, final int userId, final String avatar, final String name) {
        android.widget.TextView right = (android.widget.TextView) activity.findViewById(com.mivator.jiujiugk.R.id.tv_title_right);
        // An activity without a tv_title_right view is left unchanged.
        if (right == null) {
            return;
        }
        right.setVisibility(View.VISIBLE);
        right.setText("电话");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, com.mivator.jiujiugk.ui.common.ActivityCallPhone.class);
                // The callee's id, name and avatar address travel as the extras "id", "name" and
                // "img_url".
                intent.putExtra("id", userId);
                intent.putExtra("name", name);
                intent.putExtra("img_url", avatar);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 咨询任务去除推送标记（该订单的任务已看过），结果不处理
     */
    public static void updateTaskStatus(Context context, String orderSn) {
        // Without an order number or a logged-in user, no request is sent.
        if (TextUtils.isEmpty(orderSn) || CommonField.user == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("order_sn", orderSn);
        params.put("user_id", CommonField.user.getUser_id() + "");
        new com.mivator.jiujiugk.common.http.SimpleTextRequest().execute("task/updatestatus", params,
                new com.mivator.jiujiugk.common.http.SimpleTextRequest.RequestCallback());
    }

    /**
     * 系统消息：计入未读数（公告 0 记为系统消息，评论被回复 11 记为评论，订单消息 1、2、3 记为订单），
     * 并在通知栏显示；点击通知由 NotificationClickReceiver 处理（extra "msg"）
     */
    public static void handlerNotificationMessage(Context context, com.mivator.jiujiugk.bean.ModelRongMsg msg) {
        // Type 0 raises the system count and 11 the comment count. Any other type, not only 1, 2
        // and 3, raises the order count.
        if (msg.getType() == 0) {
            UnreadMsgUtil.setUnreadNumSystem(context, CommonField.UnreadMsgCountSystem + 1);
        } else if (msg.getType() == 11) {
            UnreadMsgUtil.setUnreadNumComment(context, CommonField.UnreadMsgCountComment + 1);
        } else {
            UnreadMsgUtil.setUnreadNumOrder(context, CommonField.UnreadMsgCountOrder + 1);
        }
        Intent click = new Intent(context, NotificationClickReceiver.class);
        click.putExtra("msg", msg);
        // The message id is the request code, so each message gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the "msg" extra when the same id comes again.
        android.app.PendingIntent pendingIntent = android.app.PendingIntent.getBroadcast(context, msg.getId(), click,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        android.content.SharedPreferences shared = context.getSharedPreferences("jiujiugk_shared", Context.MODE_PRIVATE);
        android.app.Notification notification = new android.support.v4.app.NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(TextUtils.isEmpty(msg.getTitle()) ? "玖玖骨科" : msg.getTitle())
                .setContentText(msg.getContent()).setSmallIcon(com.mivator.jiujiugk.R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent).build();
        // Sound, vibration and light each default to on when the user has never set them.
        if (shared.getBoolean("set_message_voice", true)) {
            notification.defaults |= android.app.Notification.DEFAULT_SOUND;
        }
        if (shared.getBoolean("set_message_vibrate", true)) {
            notification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
        }
        if (shared.getBoolean("set_message_light", true)) {
            notification.defaults |= android.app.Notification.DEFAULT_LIGHTS;
        }
        // Assigning the flags replaces any others, leaving only auto-cancel, so a tap on the
        // notification removes it.
        notification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
        // 记录已发出通知的 id，进入会话等界面时 cancelNotification 一并取消
        String ids = shared.getString("notification_id", "");
        // Commas are wrapped around both sides so ids match only whole. For example, with "3,12"
        // and id 1, ",3,12," does not contain ",1,", so the list becomes "3,12,1"; a plain
        // contains would have found "1" inside "12".
        if (!("," + ids + ",").contains("," + msg.getId() + ",")) {
            ids = ids.length() == 0 ? msg.getId() + "" : ids + "," + msg.getId();
            shared.edit().putString("notification_id", ids).apply();
        }
        ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(msg.getId(), notification);
    }

    /**
     * 加载一类患者分组（1 咨询患者，2 会诊患者）：结果写入缓存 "newpatient/newlist"+type 后广播
     * change_groups（带 type），各分组列表据此从缓存重读；失败时广播 load_groups_fail
     */
    public static void loadPatientGroups(final int type, final Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        new com.mivator.jiujiugk.common.http.SimpleTextRequest().execute("newpatient/newlist", params,
                new com.mivator.jiujiugk.common.http.SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultSuccess(String result) {
                        // Written before the broadcast (not on the cache pool), so the lists read the new groups.
                        try {
                            // The file in the app's private folder is named by the type, so the
                            // two kinds of groups keep separate files.
                            FileOutputStream out = new FileOutputStream(getFilePath(context, "newpatient_newlist" + type));
                            out.write(result.getBytes("UTF-8"));
                            out.close();
                        } catch (IOException e) {
                            // A failed write is only logged. The broadcast still goes out, and the
                            // lists then reread whatever file was there before.
                            MyLog.e("loadPatientGroups", e);
                        }
                        context.sendBroadcast(new Intent("com.mivator.jiujiugk.change_groups").putExtra("type", type));
                    }

                    @Override
                    public void onResultFail(ModelJsonEncode encode) {
                        context.sendBroadcast(new Intent("com.mivator.jiujiugk.load_groups_fail"));
                    }
                });
    }

    /**
     * 系统图库选图返回的图片文件路径；取不到时为 null
     */
    public static String getFetchImagePath(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other addresses are asked for the media DATA column. A null cursor, or one with no rows,
        // gives null.
        android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // The cursor is closed in finally, even when reading the column throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 显示当前用户的圆形头像：本地已存的头像文件优先，否则用户信息里的地址
     */
    public static void showUserAvatar(Context context, android.widget.ImageView imageView) {
        File local = new File(getUserAvatarPath(context));
        // A File and an address string are both passed as Object to the image loader. With no
        // local file and no user, null is passed.
        Object path = local.exists() ? local : (CommonField.user == null ? null : CommonField.user.getAvatar());
        GlideImageLoader.getInstance().displayCircleImage(context, path, imageView);
    }

    // the whole stream as text, line by line
    public static String convertStreamToString(java.io.InputStream is) throws java.io.IOException {
        // The reader uses the platform's default charset, and closing it at the end also closes
        // the stream.
        java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Every line gets "\n" after it, so the result always ends in a newline and "\r\n"
            // endings come out as "\n".
            builder.append(line).append("\n");
        }
        reader.close();
        return builder.toString();
    }

    // the app's cache folder on the SD card
    public static String getBaseCacheDirectory() {
        // Going through getSDCardBaseDirectory creates the base folder first, then "cache" inside
        // it.
        File dir = new File(getSDCardBaseDirectory(), "cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
