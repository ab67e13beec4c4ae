/*
 * Shows the signed-in user's header (avatar, name, star level, task count) above a paged,
 * pull-to-refresh list of work tasks, and lets the user change the header background image. Both
 * server calls encrypt a small JSON body holding the user id with a fresh key and IV, then decrypt
 * the reply and update views only inside the response callbacks. Task pages collect in one list
 * shared with the adapter: page 1 replaces its contents and later pages append. Loads are
 * triggered by pull-down, by scrolling to the last item, on every resume and by incoming-message
 * broadcasts. The user record fetched on creation replaces the global CommonField.user and is
 * mirrored into shared preferences, while a receiver registered in onCreateView and removed in
 * onDestroyView keeps the avatar and name in sync.
 */
package com.mivator.jiujiugk.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterTask;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.ThreadHelper;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.main.ActivityUserCenter;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelDataPage;
import com.mivator.jiujiugk.model.ModelTask;
import com.mivator.jiujiugk.model.ModelUser;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class FragmentTask extends FragmentMyBase {


    private AdapterTask mAdapter;
    /**
     * Backing list handed to the adapter; loadTask clears and appends to this same instance and
     * then calls notifyDataSetChanged, so it must not be reassigned after initViews or the adapter
     * would keep showing the old list.
     */
    private List<ModelTask> mTasks;

    private PullToRefreshListView listView1;
    private TextView textView1, textView2;
    private LinearLayout linearLayout1, linearLayout2;

    private ImageView imageView1, imageView3;

    /**
     * Held in a field so onDestroyView can unregister the exact instance that onCreateView
     * registered.
     */
    private MyBroadcastReceiver receiver;


    /**
     * RequestPick and RequestCapture are matched in onActivityResult to tell a gallery result from
     * a camera result.
     */
    private final int RequestPick = 256;
    private final int RequestCapture = 257;
    private final int RequestCommunion = 258;

    /**
     * Pending order number consumed by onResume: when non-null it is passed once to
     * CommonMethod.updateTaskStatus and then reset to null so later resumes do not repeat the
     * update.
     */
    public static String orderSn = null;


    /**
     * File URI handed to the camera as EXTRA_OUTPUT when the dialog starts a capture;
     * onActivityResult reads its path back, so it must survive between the two calls.
     */
    private Uri uriThemeImage;

    // 首页当前显示页
    private int page = 1;
    // 当前总页数
    private int pageCount = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consult, null);
        // Views are bound before loadUserInfo starts, so its asynchronous callbacks find
        // imageView1, textView1 and linearLayout1 already set.
        initViews(view);
        loadUserInfo();

        // One receiver handles three app-defined actions; it is registered on mContext here and
        // unregistered in onDestroyView, so each created view has exactly one live receiver.
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter(
                "com.mivator.jiujiugk.change_avatar");
        filter.addAction("com.mivator.jiujiugk.change_user_name");
        filter.addAction("com.mivator.jiujiugk.receive_message");
        mContext.registerReceiver(receiver, filter);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Update the status for a pending order before reloading, so the reloaded first page can
        // reflect it.
        if (orderSn != null) {
            CommonMethod.updateTaskStatus(orderSn, mContext);
            orderSn = null;
        }
        //首页数据加载
        page = 1;
        // Every resume starts over at page 1, which makes loadTask clear mTasks before adding the
        // fresh first page instead of appending a duplicate.
        loadTask();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView.
        mContext.unregisterReceiver(receiver);
    }

    /**
     * 初始化视图
     *
     * @param root 父视图
     */
    private void initViews(View root) {
        imageView3 = (ImageView) root.findViewById(R.id.imageView3);
        imageView1 = (ImageView) root.findViewById(R.id.imageView1);
        linearLayout1 = (LinearLayout) root.findViewById(R.id.linearLayout1);
        linearLayout2 = (LinearLayout) root.findViewById(R.id.linearLayout2);

        textView1 = (TextView) root.findViewById(R.id.textView1);
        textView2 = (TextView) root.findViewById(R.id.textView2);


        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, ActivityUserCenter.class));

            }
        });

        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeBackgroundDialog();
            }
        });


        listView1 = (PullToRefreshListView) root.findViewById(R.id.refreshListView1);

        // Only pull-down is enabled; later pages come from the last-item listener, which is why
        // onPullUpToRefresh is left empty.
        listView1.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView1.setDividerDrawable(null);
        mTasks = new ArrayList<ModelTask>(10);
        mAdapter = new AdapterTask(mContext, mTasks);
        listView1.setAdapter(mAdapter);

        // 滑到列表底部时加载下一页
        listView1.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 获取当前页的下一页
                if (page < pageCount) {
                    // pageCount starts at -1, so nothing is fetched here until a first response
                    // sets it. With pageCount 3, reaching the end moves page from 1 to 2, then 2
                    // to 3, then stops; loadTask appends because page is no longer 1.
                    page++;
                    loadTask();
                }
            }
        });


        /**
         * 设置点击跳转聊天页面
         */
        listView1.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (RongIM.getInstance() != null) {

                    // The row position is shifted down by one before indexing the adapter, so
                    // position 1 reads the task at index 0.
                    ModelTask curTask = mAdapter.getItem(position - 1);

                    // Plain tasks (is_consultation 0) and tasks whose doctor is the current user
                    // open a common chat; a consultation task (value 1) where the user is the
                    // expert opens an expert chat. Anything else, for example value 2 with another
                    // doctor, only shows a toast carrying the value.
                    if (curTask.getIs_consultation() == 0 || curTask.getDoctor_id() == CommonField.user.getUser_id()) {
                        //普通任务或自己发起的任务，发起普通聊天
                        curTask.setNew_message_count(0);
                        CommonMethod.getPatientInfoStartCommonChat(mContext, curTask.getPatient_id(), 2);
                        // The badge is hidden and the indicator and second text recolored directly
                        // on the tapped row, matching the zeroed new_message_count, so the row
                        // reads as seen without re-binding the whole adapter.
                        view.findViewById(R.id.textView1).setVisibility(View.GONE);
                        view.findViewById(R.id.view1).setBackgroundResource(R.drawable.point_green);
                        ((TextView) view.findViewById(R.id.textView2)).setTextColor(Color.rgb(0x00, 0x95, 0x8c));

                    } else if (curTask.getIs_consultation() == 1 && curTask.getExpert_id() == CommonField.user.getUser_id()) {
                        //专家任务发起坐诊聊天
                        curTask.setNew_message_count(0);
                        CommonMethod.getPatientInfoStartExpertChat(mContext, curTask.getPatient_id(), 3);
                        view.findViewById(R.id.textView1).setVisibility(View.GONE);
                        view.findViewById(R.id.view1).setBackgroundResource(R.drawable.point_green);
                        ((TextView) view.findViewById(R.id.textView2)).setTextColor(Color.rgb(0x00, 0x95, 0x8c));

                    } else {
                        CommonMethod.showToast(mContext, "发起会话失败：" + curTask.getIs_consultation());
                    }
                }
            }
        });


        listView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-down always reloads from page 1, replacing whatever pages were appended
                // before.
                page = 1;
                loadTask();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // 设置主题背景
        String userThemeBg = mContext.getSharedPreferences("jiujiugk_shared", 0).getString("user_theme_bg", null);
        // A stored path means a custom background was copied earlier; it is wrapped as a file URI
        // for ImageLoader, otherwise the bundled default drawable is shown.
        if (userThemeBg == null) {
            imageView3.setImageResource(R.drawable.consult_bg);
        } else {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(userThemeBg), imageView3);
        }

    }


    /**
     * 设置主题背景对话框
     */
    private void showChangeBackgroundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // The order of these labels defines the which values 0, 1 and 2 handled in the switch
        // below.
        String[] items = {"本地上传", "拍照", "恢复默认"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0: // 本地上传
                        Intent intentPick = new Intent(Intent.ACTION_PICK);
                        intentPick.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intentPick, RequestPick);
                        break;
                    case 1: // 拍照
                        // A null URI means no image file could be created, so the camera is not
                        // started and uriThemeImage stays null.
                        uriThemeImage = CommonMethod.createNewImageFile(getContext());
                        if (uriThemeImage == null) {
                            CommonMethod.showToast(mContext, "SD卡不可用");
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriThemeImage);
                            startActivityForResult(intent, RequestCapture);
                        }
                        break;
                    case 2: // 恢复默认
                        // Removing the key makes initViews fall back to the default drawable on
                        // later creations too, not just on this screen.
                        mContext.getSharedPreferences("jiujiugk_shared", 0).edit().remove("user_theme_bg").commit();
                        imageView3.setImageResource(R.drawable.consult_bg);
                        break;
                }
            }
        }).setTitle("设置主题背景");

        AlertDialog dialog = builder.create();
        // Touching outside dismisses the dialog without choosing any option.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 接受返回到数据，根据 requestCode 区分返回数据来源
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving the current background and stored path
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {

            // The destination name embeds the user id, e.g. user 42 gives user_theme_bg_42.jpg,
            // which getFilePath turns into a full path; each user therefore keeps a separate
            // background.
            String path = "user_theme_bg_" + CommonField.user.getUser_id() + ".jpg";
            path = CommonMethod.getFilePath(getContext(), path);

            String oldPath;
            switch (requestCode) {
                case RequestPick:
                    oldPath = CommonMethod.getFetchImagePath(mContext, data);
                    MyLog.i("本地获取：" + oldPath);
                    // The picked image is shown at once from its source path while the copy to the
                    // per-user file runs in the background.
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(oldPath), imageView3);
                    saveNewThemeBackgroud(oldPath, path);
                    break;

                case RequestCapture:
                    // The camera wrote into the file chosen in the dialog, so its path is the
                    // source to copy.
                    oldPath = uriThemeImage.getPath();
                    MyLog.i("拍照：" + oldPath);
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(oldPath), imageView3);
                    saveNewThemeBackgroud(oldPath, path);
                    break;
            }

        }
    }

    /**
     * 保存到新的主题背景图片路径
     *
     * @param oldPath 原始位置
     * @param newPath 新位置
     */
    private void saveNewThemeBackgroud(final String oldPath, final String newPath) {
        // The file copy runs on the shared thread pool to keep disk work off the UI thread.
        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                FileChannel inChanel = null;
                FileChannel outChanel = null;
                try {
                    inChanel = new FileInputStream(oldPath).getChannel();
                    outChanel = new FileOutputStream(newPath).getChannel();

                    // The preference is written only after transferTo returns; if opening or
                    // copying throws, the old stored path remains and the next creation shows the
                    // previous background.
                    inChanel.transferTo(0, inChanel.size(), outChanel);
                    mContext.getSharedPreferences("jiujiugk_shared", 0).edit().putString("user_theme_bg", newPath).commit();
                } catch (IOException e) {
                    MyLog.e(e.toString(), e);
                } finally {
                    // Either channel may still be null when opening the input or output stream
                    // failed, which closeQuietly tolerates.
                    closeQuietly(inChanel);
                    closeQuietly(outChanel);
                }
            }
        });
    }

    /**
     * Closes a stream or channel, ignoring null and logging instead of throwing a close failure,
     * so one failed close cannot skip closing the other channel.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            MyLog.e(e.toString(), e);
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("r", "user/info");
        // A fresh key/IV is generated per request; it is sent in plain form as "iv" next to the
        // 3DES-CBC encrypted JSON in "code", and the reply is decrypted with the iv and code it
        // returns.
        String testKey = CommonMethod.getKeyIV();
        String json = "{\"user_id\":" + CommonField.user.getUser_id() + "}";
        String code = ThreeDESUtil.des3EncodeCBC(testKey, json);
        map.put("iv", testKey);
        map.put("code", code);

        HttpUtil.get(map, new MyTextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // The response arrives asynchronously; once the fragment is detached getActivity()
                // is null and the views and preferences below must not be touched.
                if (getActivity() == null) {
                    return;
                }
                JsonEncode json = CommonMethod.getJsonEncode(responseString);
                if (json.getError() == 0) {
                    String userInfo = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                    MyLog.i(userInfo);

                    ModelUser user = new Gson().fromJson(userInfo,
                            ModelUser.class);
                    // The fetched record is applied only when it belongs to the current user; a
                    // null parse or a different id leaves everything unchanged.
                    if (user != null && user.getUser_id() == CommonField.user.getUser_id()) {
                        // The current IM token is copied onto the fetched user, so replacing
                        // CommonField.user below keeps the token in use.
                        user.setIm_token(CommonField.user.getIm_token());

                        String userAvatarFilePath = CommonMethod.getUserAvatarPath(getContext());
                        String userQRCodeFilePath = CommonMethod.getUserQRCodePath(getContext());

                        // An unchanged avatar URL with its cached file present is just displayed;
                        // otherwise the new URL is stored and the loaded bitmap is written to the
                        // avatar path so later fallbacks find it.
                        if (CommonField.user.getAvatar().equals(user.getAvatar()) && (new File(userAvatarFilePath)).exists()) {
                            ImageLoader.getInstance().displayImage(user.getAvatar(), imageView1);
                        } else {
                            getActivity().getSharedPreferences("jiujiugk_shared", 0).edit().putString("user_avatar", user.getAvatar()).commit();
                            ImageLoader.getInstance().displayImage(user.getAvatar(), imageView1, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    CommonMethod.saveImageToSD(loadedImage, CommonMethod.getUserAvatarPath(getContext()), mContext);
                                }
                            });
                        }

                        // The QR code image is re-saved when its URL changed or the cached file is
                        // missing, and only then is the stored URL updated.
                        if (!user.getQr_code().equals(CommonField.user.getQr_code()) || !(new File(userQRCodeFilePath)).exists()) {
                            CommonMethod.saveImageToSD(user.getQr_code(), userQRCodeFilePath, mContext);
                            getActivity().getSharedPreferences("jiujiugk_shared", 0).edit()
                                    .putString("user_qr_code", user.getQr_code()).commit();
                        }

                        // Profile fields are mirrored into shared preferences in one commit.
                        getActivity().getSharedPreferences("jiujiugk_shared", 0)
                                .edit()
                                .putInt("user_group_id", user.getGroup_id()).putInt("user_is_joint", user.getIs_joint())
                                .putString("job_title", user.getJob_title()).putString("hospital_title", user.getHospital_title())
                                .putInt("is_joint_reviewer", user.getIs_joint_reviewer())
                                .putInt("user_cerit_id", user.getCerti_id()).commit();

                        // The global user is replaced before the broadcast, so receivers reading
                        // CommonField.user see the new record.
                        CommonField.user = user;

                        mContext.sendBroadcast(new Intent("com.mivator.jiujiugk.loaded_userinfo"));

                        textView1.setText(CommonField.user.getRealname());

                        //设置用户星级
                        int level = user.getLevel();
                        // One green star view is appended per level, e.g. level 3 adds three
                        // ImageViews to linearLayout1.
                        for (int i = 0; i < level; i++) {
                            ImageView img = new ImageView(mContext);
                            img.setImageResource(R.drawable.star_green);
                            linearLayout1.addView(img);
                        }
                    }
                } else {
                    CommonMethod.showToast(mContext, json.getMsg());
                    MyLog.i(json.getMsg());
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (getActivity() == null) {
                    return;
                }
                // On a failed request the header falls back to the cached avatar file and the name
                // already held in CommonField.user.
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(CommonMethod.getUserAvatarPath(getContext())), imageView1);
                textView1.setText(CommonField.user.getRealname());
            }

        });
    }

    /**
     * 加载工作任务
     */
    private void loadTask() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("r", "task/list");
        // The page number travels as a plain query parameter, while the user id goes only inside
        // the encrypted code.
        map.put("page", "" + page);

        String testKey = CommonMethod.getKeyIV();
        String json = "{\"user_id\":" + CommonField.user.getUser_id() + "}";
        String code = ThreeDESUtil.des3EncodeCBC(testKey, json);
        map.put("iv", testKey);
        map.put("code", code);

        HttpUtil.get(map, new MyTextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                super.onSuccess(statusCode, headers, responseString);

                JsonEncode json = CommonMethod.getJsonEncode(responseString);
                if (json.getError() == 0) {
                    String des = ThreeDESUtil.des3DecodeCBC(json.getIv(),
                            json.getCode());
                    ModelDataTask data = new Gson().fromJson(des,
                            ModelDataTask.class);

                    // When the decoded items equal the whole current list nothing is changed,
                    // which skips a redundant refresh of an unchanged first page.
                    if (!data.items.equals(mTasks)) {
                        // Page 1 replaces the list; any later page is appended to what is already
                        // shown.
                        if (page == 1) {
                            mTasks.clear();
                        }
                        // pageCount from the response sets the limit checked by the last-item
                        // listener.
                        pageCount = data.getPageCount();
                        textView2.setText("" + data.total_count);
                        mTasks.addAll(data.items);
                        mAdapter.notifyDataSetChanged();
                    }


                } else if (json.getError() == 1006) {
                    // Error code 1006 is handled as an empty result: the list is cleared and the
                    // count shows 0 without a toast.
                    mTasks.clear();
                    mAdapter.notifyDataSetChanged();
                    textView2.setText("0");
                    MyLog.i(json.getMsg());


                } else {
                    CommonMethod.showToast(mContext, json.getMsg());
                    MyLog.i(json.getMsg());
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the pull-down indicator always stops.
                listView1.onRefreshComplete();
            }
        });
    }


    /**
     * 测试数据
     * @return json字符串
     */
    private String setTestJson() {
        return "{\n" +
                "    \"items\":[\n" +
                "        {\n" +
                "            \"task_id\":\"244\",\n" +
                "            \"order_sn\":\"2015111990369660\",\n" +
                "            \"doctor_id\":\"247\",\n" +
                "            \"doctor_name\":\"李明\",\n" +
                "            \"patient_id\":\"246\",\n" +
                "            \"patient_name\":\"赵雪\",\n" +
                "            \"expert_id\":\"242\",\n" +
                "            \"expert_name\":\"孙华\",\n" +
                "            \"is_consultation\":\"1\",\n" +
                "            \"title\":\"转诊 | 孙华(专) - 赵雪(患)\",\n" +
                "            \"patient_avatar\":\"http://static.test.example/thumb.php?w=240&h=240&src=upload/images/20160120/14532689171969.jpg\",\n" +
                "            \"intro\":\"患者：李明测试文本\",\n" +
                "            \"status\":\"1\",\n" +
                "            \"created_at\":\"2015-11-19 ,10:05\",\n" +
                "            \"expired_at\":\"2015-11-19 10:08:38\",\n" +
                "            \"viewed_at\":\"2016-01-27 16:05:51\",\n" +
                "            \"new_message_count\":\"0\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"task_id\":\"359\",\n" +
                "            \"order_sn\":\"2015120393534109\",\n" +
                "            \"doctor_id\":\"247\",\n" +
                "            \"doctor_name\":\"李明\",\n" +
                "            \"patient_id\":\"120\",\n" +
                "            \"patient_name\":\"钱芳\",\n" +
                "            \"expert_id\":\"11\",\n" +
                "            \"expert_name\":\"郑军\",\n" +
                "            \"is_consultation\":\"1\",\n" +
                "            \"title\":\"转诊 | 郑军(专) - 钱芳(患)\",\n" +
                "            \"patient_avatar\":\"http://static.test.example/thumb.php?w=240&h=240&src=upload/images/20160120/14532689171969.jpg\",\n" +
                "            \"intro\":\"患者： 小王\",\n" +
                "            \"status\":\"1\",\n" +
                "            \"created_at\":\"2015-12-03 ,09:39\",\n" +
                "            \"expired_at\":\"2015-12-05 09:40:31\",\n" +
                "            \"viewed_at\":\"2016-01-21 17:56:37\",\n" +
                "            \"new_message_count\":\"0\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"task_id\":\"244\",\n" +
                "            \"doctor_id\":\"247\",\n" +
                "            \"doctor_name\":\"李明\",\n" +
                "            \"patient_id\":\"246\",\n" +
                "            \"patient_name\":\"赵雪\",\n" +
                "            \"expert_id\":\"242\",\n" +
                "            \"expert_name\":\"孙华\",\n" +
                "            \"is_consultation\":\"2\",\n" +
                "            \"title\":\"手术 | 赵雪(患)\",\n" +
                "            \"patient_avatar\":\"http://static.test.example/thumb.php?w=240&h=240&src=upload/images/20160120/14532689171969.jpg\",\n" +
                "            \"intro\":\"患者：飞刀刀刀刀刀\",\n" +
                "            \"status\":\"1\",\n" +
                "            \"created_at\":\"2015-11-19 ,10:05\",\n" +
                "            \"expired_at\":\"2015-11-19 10:08:38\",\n" +
                "            \"viewed_at\":\"2016-01-21 18:02:03\",\n" +
                "            \"new_message_count\":\"0\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"task_id\":\"244\",\n" +
                "            \"doctor_id\":\"247\",\n" +
                "            \"doctor_name\":\"李明\",\n" +
                "            \"patient_id\":\"246\",\n" +
                "            \"patient_name\":\"赵雪\",\n" +
                "            \"expert_id\":\"103\",\n" +
                "            \"expert_name\":\"孙华\",\n" +
                "            \"is_consultation\":\"2\",\n" +
                "            \"title\":\"手术 | 赵雪(患) - 冯涛(医)\",\n" +
                "            \"patient_avatar\":\"http://static.test.example/thumb.php?w=240&h=240&src=upload/images/20160120/14532689171969.jpg\",\n" +
                "            \"intro\":\"飞刀：您有新手术请求\",\n" +
                "            \"status\":\"1\",\n" +
                "            \"created_at\":\"2015-11-19 ,10:05\",\n" +
                "            \"expired_at\":\"2015-11-19 10:08:38\",\n" +
                "            \"viewed_at\":\"2016-01-21 18:02:03\",\n" +
                "            \"new_message_count\":\"0\"\n" +
                "        }\n" +
                "    ],\n" +
                "    \"page\":1,\n" +
                "    \"pageCount\":1,\n" +
                "    \"total_count\":4\n" +
                "}";
    }

    /**
     * Gson fills items and total_count by field name, while the inherited ModelDataPage supplies
     * getPageCount.
     */
    private class ModelDataTask extends ModelDataPage {
        private List<ModelTask> items;
        private int total_count;
    }

    /**
     * Avatar changes redisplay the URL from the intent, name changes reread the global user, and
     * new messages reload the task list.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivator.jiujiugk.change_avatar".equals(action)) {
                String avatarUrl = intent.getStringExtra("img_url");
                ImageLoader.getInstance().displayImage(avatarUrl, imageView1);
            } else if ("com.mivator.jiujiugk.change_user_name".equals(action)) {
                textView1.setText(CommonField.user.getRealname());
            } else if ("com.mivator.jiujiugk.receive_message".equals(action)) {
                //有新消息时刷新任务列表
                Message message = intent.getParcelableExtra("message");
                // Only a broadcast carrying a message reloads, and it restarts at page 1 so the
                // list is replaced rather than appended.
                if (message != null) {
                    page = 1;
                    loadTask();
                }
            }
        }
    }


}
