/*
 * Lets the signed-in user view and edit the profile held in the global CommonField.user: avatar,
 * name, sex, job title, hospital and department, with other rows opening separate screens. Each
 * edit posts a small JSON body to a server action through SimpleTextHttpResponse. Inside the
 * success callback, CommonField.user is updated, the matching TextView refreshed and, for name,
 * job and avatar, a broadcast sent. Job and department lists are fetched on demand and cached in
 * parallel arrays whose indices map picker choices back to ids. The avatar moves from album or
 * camera through cropping in onActivityResult to an encrypted upload in uploadImage.
 */
package com.mivator.jiujiugk.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.comm.http.TextHttpResponseHandler;
import com.mivator.jiujiugk.main.activity.ActivityInviteCode;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelUser;
import com.mivator.jiujiugk.view.common.MyDialog;
import com.mivator.jiujiugk.view.common.SelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ActivitySetUserBaseInfo extends ActivityBase implements View.OnClickListener {
    /**
     * Dialog ids for the activity-managed dialogs. showDialog(DialogSetName) creates the name
     * dialog once in onCreateDialog and refills it in onPrepareDialog on each show.
     */
    private final int DialogSetName = 4112;
    private final int DialogSetSex = 4113;
    /**
     * Same value as the literal 258 that onClick passes to startActivityForResult for the hospital
     * screen and that onActivityResult matches.
     */
    private final int RequestSetHospital = 258;
    /**
     * textView1 to textView5 show name, sex, job title, hospital and department, in that order, as
     * set in findViews.
     */
    private TextView textView1, textView2, textView3, textView4, textView5;
    private ImageView imageView1;
    private EditText editTextSetName;
    /**
     * Cached picker labels. They stay null until the first successful list request, and each index
     * lines up with the same index in jobs or departments.
     */
    private String[] titleDepartements, titleJobs;
    /**
     * Callbacks for the showSelectDialog pickers opened by initJobs and initDepartements. The
     * OnOptionClickListener pair below serves the bottom-sheet pickers of setJob and
     * setDepartements with the same update logic.
     */
    private CommonMethod.IFinishSelect finishSelectJob, finishSelectDepartment;
    private List<ModelJob> jobs;
    private List<ModelDepartment> departments;
    private SelectDialog.OnOptionClickListener onJobClick, onDepartmentClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, since every findViewById there looks it up.
        setContentView(R.layout.activity_set_baseinfo);
        findViews();
        initParameter();
    }

    /**
     * Builds the four selection callbacks. They read jobs or departments by index, so the list
     * request must have filled those lists before a picker can show.
     */
    private void initParameter() {
        finishSelectDepartment = new CommonMethod.IFinishSelect() {
            public void result(int i) {
                // Index i comes from the picker built from titleDepartements, so
                // departments.get(i) is the entry whose title was tapped.
                final int id = departments.get(i).hospital_department_id;
                final String title = departments.get(i).title;
                // user_id is formatted with %s inside quotes, so it goes out as a JSON string,
                // while the department id goes through %d as a bare number, e.g.
                // {"user_id":"15","hospital_department_id":3}.
                new SimpleTextHttpResponse().excute("user/updateHospitalDepartment",
                        String.format("{\"user_id\":\"%s\",\"hospital_department_id\":%d}", CommonField.user.getUser_id() + "", id),
                        new SimpleTextHttpResponse.ISimpleResponseResult() {
                            public void resultSuceess(String response) {
                                // Local state changes inside the success callback rather than
                                // before the request, so the label only moves once the server has
                                // answered.
                                CommonField.user.setHospital_department_id(id);
                                CommonField.user.setHospital_department_title(title);
                                textView5.setText(title);
                            }
                        });
            }
        };
        finishSelectJob = new CommonMethod.IFinishSelect() {
            public void result(int i) {
                final int id = jobs.get(i).job_id;
                final String title = jobs.get(i).job_title;
                new SimpleTextHttpResponse().excute("user/updateJob",
                        String.format("{\"user_id\":\"%s\",\"job_id\":%d}", CommonField.user.getUser_id() + "", id),
                        new SimpleTextHttpResponse.ISimpleResponseResult() {
                            public void resultSuceess(String response) {
                                CommonField.user.setJob_id(id);
                                CommonField.user.setJob_title(title);
                                textView3.setText(title);
                                // Job changes are announced by broadcast so other screens can
                                // refresh the job title; department changes send none.
                                sendBroadcast(new Intent("com.mivator.jiujiugk.change_job_title"));
                            }
                        });
            }
        };
        // Same request and update as finishSelectJob, for the bottom-sheet picker that setJob
        // opens.
        onJobClick = new SelectDialog.OnOptionClickListener() {

            @Override
            public void onOptionClick(View v, int i) {
                final int id = jobs.get(i).job_id;
                final String title = jobs.get(i).job_title;
                new SimpleTextHttpResponse().excute("user/updateJob",
                        String.format("{\"user_id\":\"%s\",\"job_id\":%d}", CommonField.user.getUser_id() + "", id),
                        new SimpleTextHttpResponse.ISimpleResponseResult() {
                            public void resultSuceess(String response) {
                                CommonField.user.setJob_id(id);
                                CommonField.user.setJob_title(title);
                                textView3.setText(title);
                                sendBroadcast(new Intent("com.mivator.jiujiugk.change_job_title"));
                            }
                        });
            }
        };
        // Counterpart of finishSelectDepartment for the bottom-sheet picker opened by
        // setDepartements.
        onDepartmentClick = new SelectDialog.OnOptionClickListener() {

            @Override
            public void onOptionClick(View v, int i) {
                final int id = departments.get(i).hospital_department_id;
                final String title = departments.get(i).title;
                new SimpleTextHttpResponse().excute("user/updateHospitalDepartment",
                        String.format("{\"user_id\":\"%s\",\"hospital_department_id\":%d}", CommonField.user.getUser_id() + "", id),
                        new SimpleTextHttpResponse.ISimpleResponseResult() {
                            public void resultSuceess(String response) {
                                CommonField.user.setHospital_department_id(id);
                                CommonField.user.setHospital_department_title(title);
                                textView5.setText(title);
                            }
                        });
            }
        };
    }

    /**
     * Wires every row to onClick and fills the labels from the global user as it stands when the
     * screen opens. Later edits refresh single labels in their success callbacks.
     */
    private void findViews() {
        findViewById(R.id.linearLayout1).setOnClickListener(this);
        findViewById(R.id.linearLayout2).setOnClickListener(this);
        findViewById(R.id.linearLayout3).setOnClickListener(this);
        findViewById(R.id.linearLayout4).setOnClickListener(this);
        findViewById(R.id.linearLayout5).setOnClickListener(this);
        findViewById(R.id.linearLayout6).setOnClickListener(this);
        findViewById(R.id.linearLayout7).setOnClickListener(this);
        findViewById(R.id.linearLayout8).setOnClickListener(this);
        findViewById(R.id.linearLayout9).setOnClickListener(this);
        findViewById(R.id.linearLayout10).setOnClickListener(this);
        findViewById(R.id.linearLayout11).setOnClickListener(this);
        findViewById(R.id.ll_invite_code).setOnClickListener(this);

        imageView1 = (ImageView) findViewById(R.id.imageView1);
        // Offline, the avatar comes from the local file that uploadImage saves after an upload,
        // wrapped with the file scheme so ImageLoader reads it from disk. Online, it loads the
        // remote avatar URL.
        if (!BroadcastRecieverNetState.isNetConnect) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(CommonMethod.getUserAvatarPath(this)), imageView1);
        } else {
            ImageLoader.getInstance().displayImage(CommonField.user.getAvatar(), imageView1);
        }
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        textView5 = (TextView) findViewById(R.id.textView5);
        textView1.setText(CommonField.user.getRealname());
        // Sex code 2 shows 女 and any other value shows 男.
        textView2.setText(CommonField.user.getSex() == 2 ? "女" : "男");
        textView3.setText(CommonField.user.getJob_title());
        textView4.setText(CommonField.user.getHospital_title());
        textView5.setText(CommonField.user.getHospital_department_title());
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("个人信息");
    }

    /**
     * Dispatches row taps. Avatar, name, sex, job and department are edited on this screen, the
     * hospital screen is started for a result, and the remaining rows open their own screens
     * without one.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayout1:
                showGetImgDialog(4096 + 1, 1);
                break;
            case R.id.linearLayout2:
                showDialog(DialogSetName);
                break;
            case R.id.linearLayout3:
                setSex();
                break;
            case R.id.linearLayout4:
                setJob();
                break;
            case R.id.linearLayout5:
                // Request code 258 makes onActivityResult refresh the hospital label on return.
                // The hospital is read from CommonField.user, not from the result intent.
                startActivityForResult(new Intent(mContext, ActivitySetUserHospital.class), 258);
                break;
            case R.id.linearLayout6:
                setDepartements();
                break;
            case R.id.linearLayout7:
                startActivity(new Intent(mContext, ActivitySetUserSpeciality.class));
                break;
            case R.id.linearLayout8:
                startActivity(new Intent(mContext, ActivitySetUserExperience.class));
                break;
            case R.id.linearLayout9:
                startActivity(new Intent(mContext, ActivitySetCharge.class));
                break;
            case R.id.linearLayout10:
                startActivity(new Intent(mContext, ActivitySetSignature.class));
                break;
            case R.id.ll_invite_code:
                startActivity(new Intent(mContext, ActivityInviteCode.class));
                break;
            case R.id.linearLayout11:
                // This row opens nothing and only shows a toast.
                CommonMethod.showToast(this, "开发中");
                break;
        }
    }

    /**
     * Offers two options in a fixed order, and the tapped index is mapped to the stored sex code
     * before the request.
     */
    private void setSex() {
        ArrayList<String> options = new ArrayList<String>();
        options.add("男");
        options.add("女");
        CommonMethod.showBottomSelectDialog(mContext, null, options, new SelectDialog.OnOptionClickListener() {

            @Override
            public void onOptionClick(View v, int i) {
                // Index 0 (男) becomes code 1 and index 1 (女) becomes code 2, matching how
                // findViews and the success callback turn codes back into labels.
                final int sex = i == 0 ? 1 : 2;
                // Unlike the id updates, sex is sent as a quoted string, e.g. "sex":"2".
                new SimpleTextHttpResponse().excute("user/updateSex",
                        String.format("{\"user_id\":\"%s\",\"sex\":\"%s\"}",
                                CommonField.user.getUser_id() + "", sex + ""),
                        new SimpleTextHttpResponse.ISimpleResponseResult() {
                            public void resultSuceess(String response) {
                                CommonField.user.setSex(sex);
                                textView2.setText(sex == 1 ? "男" : "女");
                            }
                        });
            }
        });
    }

    /**
     * Requests the job list only while titleJobs is null. Once it is set, later taps reopen the
     * picker from the cache without a request.
     */
    private void setJob() {
        if (titleJobs == null) {
            new SimpleTextHttpResponse().excute("user/jobList",
                    String.format("{\"user_id\":\"%s\"}", CommonField.user.getUser_id() + ""),
                    new SimpleTextHttpResponse.ISimpleResponseResult() {
                        public void resultSuceess(String response) {
                            ModelDataJob data = new Gson().fromJson(response, ModelDataJob.class);
                            // The response must carry an items array, because the ArrayList copy
                            // constructor throws NullPointerException on null.
                            jobs = new ArrayList<ModelJob>(data.items);
                            int len = jobs.size();
                            // Labels are built in list order so picker index i names jobs.get(i),
                            // which onJobClick relies on to find the id.
                            titleJobs = new String[len];
                            for (int i = 0; i < len; i++) {
                                titleJobs[i] = jobs.get(i).job_title;
                            }
                            // The picker opens from the callback, after the data arrives, so
                            // nothing shows until the request completes.
                            CommonMethod.showBottomSelectDialog(mContext, "请选择职称", titleJobs, onJobClick);
                        }
                    });
        } else {
            CommonMethod.showBottomSelectDialog(mContext, "请选择职称", titleJobs, onJobClick);
        }
    }

    /**
     * Same fetch-once cache as setJob, for departments and the hospitalDepartment/list action.
     */
    private void setDepartements() {
        if (titleDepartements == null) {
            new SimpleTextHttpResponse().excute("hospitalDepartment/list",
                    String.format("{\"user_id\":\"%s\"}", CommonField.user.getUser_id() + ""),
                    new SimpleTextHttpResponse.ISimpleResponseResult() {

                        public void resultSuceess(String response) {
                            ModelDataDepartment data = new Gson()
                                    .fromJson(response, ModelDataDepartment.class);
                            // departments and titleDepartements are filled together in one pass,
                            // keeping their indices aligned for onDepartmentClick.
                            departments = new ArrayList<ModelDepartment>(data.items);
                            int len = departments.size();
                            titleDepartements = new String[len];
                            for (int i = 0; i < len; i++) {
                                ModelDepartment model = departments.get(i);
                                titleDepartements[i] = model.title;
                            }
                            CommonMethod.showBottomSelectDialog(mContext, "请选择科室", titleDepartements,
                                    onDepartmentClick);
                        }

                    });
        } else {
            CommonMethod.showBottomSelectDialog(mContext, "请选择科室", titleDepartements, onDepartmentClick);
        }
    }

    /**
     * The managed-dialog mechanism calls this the first time an id is shown and reuses the result
     * afterwards, so per-show setup lives in onPrepareDialog.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DialogSetName:
                MyDialog.Builder builder = new MyDialog.Builder(mContext);
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_alert_dialog_edittext, null);
                // Kept in a field because onPrepareDialog reloads the current name into this view
                // on every show.
                editTextSetName = (EditText) view.findViewById(R.id.et_al);
                builder.setTitle("修改姓名").setView(view)
                        .setPositiveButton("确定", new Dialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String string = editTextSetName.getText().toString();
                                // Only the exact empty string is refused; a name made of spaces
                                // passes and is sent.
                                if (string.equals("")) {
                                    CommonMethod.showToast(mContext, "姓名不能为空");
                                } else {
                                    // escape the name so it cannot break out of the JSON string
                                    String escaped = string.replace("\\", "\\\\").replace("\"", "\\\"");
                                    new SimpleTextHttpResponse().excute("user/updateRealname",
                                            String.format("{\"user_id\":\"%s\",\"realname\":\"%s\"}",
                                                    CommonField.user.getUser_id() + "", escaped),
                                            new SimpleTextHttpResponse.ISimpleResponseResult() {
                                                public void resultSuceess(String response) {
                                                    sendBroadcast(new Intent("com.mivator.jiujiugk.change_user_name"));
                                                    // The unescaped input is stored and shown, while
                                                    // only the JSON body uses the escaped form, e.g. the
                                                    // input a"b is sent as a\"b but stored and shown as
                                                    // a"b.
                                                    CommonField.user.setRealname(string);
                                                    textView1.setText(string);
                                                }
                                            });
                                }
                            }
                        }).setNegativeButton("取消", null);
                dialog = builder.create();
                break;
            // List-dialog form of the sex picker, with the same index-to-code mapping and request
            // as setSex.
            case DialogSetSex:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                builder1.setTitle("修改性别").setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        final int sex = which == 0 ? 1 : 2;
                        new SimpleTextHttpResponse().excute("user/updateSex",
                                String.format("{\"user_id\":\"%s\",\"sex\":\"%s\"}",
                                        CommonField.user.getUser_id() + "", sex + ""),
                                new SimpleTextHttpResponse.ISimpleResponseResult() {
                                    public void resultSuceess(String response) {
                                        CommonField.user.setSex(sex);
                                        textView2.setText(sex == 1 ? "男" : "女");
                                    }
                                });
                    }
                });
                AlertDialog dialog1 = builder1.create();
                // Lets a tap outside the list dismiss it without choosing.
                dialog1.setCanceledOnTouchOutside(true);
                dialog = dialog1;
                break;
            default:
                // Ids not handled here, such as 4096 shown by uploadImage, fall through to
                // ActivityBase.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DialogSetName:
                // Runs before every show, so text typed and cancelled earlier is replaced by the
                // current name.
                editTextSetName.setText(CommonField.user.getRealname());
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Requests the job list every time it runs, refreshing the cache that setJob reads, then opens
     * the select-dialog picker wired to finishSelectJob.
     */
    private void initJobs() {
        new SimpleTextHttpResponse().excute("user/jobList",
                String.format("{\"user_id\":\"%s\"}", CommonField.user.getUser_id() + ""),
                new SimpleTextHttpResponse.ISimpleResponseResult() {

                    @Override
                    public void resultSuceess(String response) {
                        ModelDataJob data = new Gson().fromJson(response, ModelDataJob.class);
                        jobs = new ArrayList<ModelJob>(data.items);
                        int len = jobs.size();
                        titleJobs = new String[len];
                        for (int i = 0; i < len; i++) {
                            titleJobs[i] = jobs.get(i).job_title;
                        }
                        CommonMethod.showSelectDialog(mContext, "选择职称", titleJobs, finishSelectJob);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; data is read only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            Bundle extras;
            switch (requestCode) {
                case 256:
                    // 从相册
                    String path = CommonMethod.getFetchImagePath(mContext, data);
                    // The album path becomes a file Uri so it can take the same crop step as the
                    // camera branch.
                    Uri mUri = Uri.fromFile(new File(path));
                    CommonMethod.cropImage(mUri, this);
                    break;
                case 257:
                    // 相机
                    MyLog.i("imageUri in ActivityResult>>>>>" + imageUri);
                    // imageUri is an inherited static field. It is checked because it may be null
                    // here, and uploadImage sets it to null after the new avatar loads.
                    if (imageUri != null)
                        CommonMethod.cropImage(imageUri, this);
                    break;
                case 258:
                    // Relies on the hospital screen having already written the new hospital into
                    // CommonField.user.
                    textView4.setText(CommonField.user.getHospital_title());
                    break;
                case 261:
                    // 剪切
                    extras = data.getExtras();
                    // The crop result carries the bitmap itself under the key data, not a file
                    // path.
                    Bitmap bitmap = extras.getParcelable("data");
                    uploadImage(bitmap, 1);
                    break;
            }
        }
    }

    /**
     * Sends the bitmap with an encrypted envelope: the action name in r, a fresh IV, and the
     * 3DES-CBC cipher text of the user id in code. The server reply is decrypted the same way,
     * using the IV it returns.
     */
    private void uploadImage(final Bitmap bitmap, int is_avatar_crop2) {
        final String iv = CommonMethod.getKeyIV();
        // user_id is concatenated without quotes here, so it is a JSON number, e.g.
        // {"user_id":15}, unlike the string form the other requests use.
        String data = "{\"user_id\":" + CommonField.user.getUser_id() + "}";
        String code = ThreeDESUtil.des3EncodeCBC(iv, data);
        Map<String, String> map = new HashMap<String, String>();
        map.put("r", "user/updateAvatar");
        map.put("iv", iv);
        map.put("code", code);
        // Dialog 4096 is handled by ActivityBase, and both onFailure and onSuccess remove it
        // first.
        showDialog(4096);
        HttpUtil.uploadImage(bitmap, map, is_avatar_crop2, 0, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                removeDialog(4096);
                CommonMethod.showToast(mContext, "头像上传失败");
                MyLog.e(responseString + statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLog.i(responseString);
                removeDialog(4096);
                JsonEncode json = CommonMethod.getJsonEncode(responseString);
                // An error of 0 means success. Any other value shows the failure toast and logs
                // the server message.
                if (json.getError() == 0) {
                    String resultJson = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                    MyLog.i(resultJson);
                    final ModelUser model = new Gson().fromJson(resultJson, ModelUser.class);
                    // Global state, the saved file and the broadcast all wait until the new image
                    // has loaded, so a load failure leaves the previous avatar in
                    // CommonField.user.
                    ImageLoader.getInstance().displayImage(model.getAvatar(), imageView1,
                            new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    CommonField.user.setAvatar(model.getAvatar());
                                    // Saving here refreshes the local copy that findViews shows
                                    // when there is no network.
                                    CommonMethod.saveImageToSD(loadedImage, CommonMethod.getUserAvatarPath(ActivitySetUserBaseInfo.this),
                                            mContext);
                                    Intent broadcast = new Intent("com.mivator.jiujiugk.change_avatar");
                                    broadcast.putExtra("img_url", model.getAvatar());
                                    sendBroadcast(broadcast);
                                    ActivitySetUserBaseInfo.imageUri = null;
                                }
                            });
                } else {
                    CommonMethod.showToast(mContext, "头像上传失败");
                    MyLog.e("头像上传失败：" + json.getMsg());
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Percent of bytes sent, e.g. 512 of 2048 gives 25. A totalSize of 0 makes the
                // double division infinite, or NaN when nothing is written, which the int cast
                // turns into Integer.MAX_VALUE or 0.
                int progress = (int) (bytesWritten * 100.0 / totalSize);
                setUploadProgress(progress);
            }
        });
    }

    /**
     * Department counterpart of initJobs: it requests the list every time, refills the cache used
     * by setDepartements and opens the picker wired to finishSelectDepartment.
     */
    public void initDepartements() {
        new SimpleTextHttpResponse().excute("hospitalDepartment/list",
                String.format("{\"user_id\":\"%s\"}", CommonField.user.getUser_id() + ""),
                new SimpleTextHttpResponse.ISimpleResponseResult() {

                    @Override
                    public void resultSuceess(String response) {
                        ModelDataDepartment data = new Gson().fromJson(response, ModelDataDepartment.class);
                        departments = new ArrayList<ModelDepartment>(data.items);
                        int len = departments.size();
                        titleDepartements = new String[len];
                        for (int i = 0; i < len; i++) {
                            ModelDepartment model = departments.get(i);
                            titleDepartements[i] = model.title;
                        }
                        CommonMethod.showSelectDialog(mContext, "选择科室", titleDepartements, finishSelectDepartment);
                    }

                });
    }

    /**
     * Gson fills these fields by name, so each field name must match the key in the server JSON;
     * the wrapper's items holds the list.
     */
    private class ModelDataDepartment {
        private List<ModelDepartment> items;

    }

    private class ModelDepartment {
        private int hospital_department_id;
        private String title;

    }

    /**
     * Hospital shapes mirror the department ones: an items list of id and title pairs.
     */
    private class ModelDataHospital {
        private List<ModelHospital> items;

    }

    private class ModelHospital {
        private int hospital_id;
        private String title;

    }

    private class ModelDataJob {
        private List<ModelJob> items;

    }

    /**
     * job_id is what user/updateJob sends, and job_title feeds titleJobs.
     */
    private class ModelJob {

        private int job_id;
        private String job_title;
    }
}
