/*
 * Lets the user write a hot-discussion post in a rich-text editor, either as a new post under a
 * hot topic or as an edit of an existing post loaded from the server. Tapping the title-bar button
 * validates the input, captures the editor HTML into mContent and asks the editor to upload its
 * images. The editor is given this activity as its UploadImgHandler, and uploadimgs receives the
 * image sources. Local images are compressed and uploaded one request each, and each reply swaps
 * the local URI in mContent for the server URL. mHandler counts the finished uploads and, if none
 * failed, calls submitData, which sends the title and rewritten HTML and then opens the detail
 * page.
 */
package com.mivator.jiujiugk.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ImageUtils;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.MyRichEditor;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCaseDisHotDiscussPublish extends GetImageBaseActivity implements View.OnClickListener,
        MyRichEditor.UploadImgHandler {

    private MyRichEditor mRichEditor;
    private EditText metTitle;
    private ImageButton mibBold;    //加粗按钮
    private ImageButton mibUnderline;   //下划线按钮
    /**
     * These mirror the user's taps only to colour the toggle buttons; nothing here reads the
     * editor's actual style back.
     */
    private boolean mIsBold;
    private boolean misUnderline;

    private AlertDialog mUploadImgDialog;
    /**
     * Paths of the compressed copies made by uploadImg, rebuilt each upload round and deleted by
     * mHandler once every image has reported.
     */
    private ArrayList<String> mTempFileList;
    /**
     * Set from the editor by checkData and then edited by the upload replies, so submitData sends
     * this string rather than the editor's current HTML.
     */
    private String mContent;
    /**
     * -1 means a new post; any other value selects edit mode, which loads the post on start and
     * submits to the update action.
     */
    private int mPostId;

    private boolean mUploading;
    private boolean mUploadFailed;

    /**
     * imgCount is fixed per round by uploadimgs; uploadedCount rises by one per message 0 until it
     * reaches imgCount.
     */
    private int imgCount;
    private int uploadedCount;

    /**
     * The context is cast to Activity, so it must be one. The "id" extra is later sent as hot_id,
     * and no post_id is set, so mPostId stays -1.
     */
    public static void startActivityPublishHotDiscuss(Context context, int id, String title, int requestCode) {
        Intent intent = new Intent(context, ActivityCaseDisHotDiscussPublish.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Only post_id is set, which puts the screen in edit mode; with no "id" extra, submitData
     * sends hot_id as 0.
     */
    public static void startUpdateHotDiscuss(Context context, int post_id, String title, int requestCode) {
        Intent intent = new Intent(context, ActivityCaseDisHotDiscussPublish.class);
        intent.putExtra("post_id", post_id);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("发布");
        setTitleRightText("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mUploading blocks repeat taps while images and the post are in flight; only the
                // submitData callbacks or a failed image upload clear it, so it stays set if upload never finishes.
                if (checkData()) {
                    if (!mUploading) {
                        mUploading = true;
                        mRichEditor.uploadAllImg();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_discuss_publish);
        initView();
    }

    private void initView() {
        mUploading = false;
        metTitle = (EditText) findViewById(R.id.et_case_discuss_publish);
        String hotTitle = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(hotTitle)) {
            // Colours the title from the start through the last '#'; for "#abc#" lastIndexOf is 4,
            // so characters 0 to 4 are coloured and the added space is not. A title whose only '#'
            // is at index 0 gets 0, fails the > 0 test and stays plain.
            if (hotTitle.lastIndexOf("#") > 0) {
                SpannableString spString = new SpannableString(hotTitle + " ");
                spString.setSpan(new ForegroundColorSpan(CommonMethod.getColor(mContext, R.color.color_theme)), 0,
                        hotTitle.lastIndexOf("#") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                metTitle.setText(spString);
            } else {
                metTitle.setText(hotTitle + " ");
            }
            // Puts the cursor after the appended space, that is at hotTitle.length() + 1, so
            // typing continues outside the exclusive colour span.
            metTitle.setSelection(hotTitle.length() + 1);
        }
        mRichEditor = (MyRichEditor) findViewById(R.id.rich_editor);
        findViewById(R.id.ib_bold).setOnClickListener(this);
        findViewById(R.id.ib_italic).setOnClickListener(this);
        findViewById(R.id.ib_underline).setOnClickListener(this);
        findViewById(R.id.ib_color).setOnClickListener(this);
        findViewById(R.id.ib_img).setOnClickListener(this);
        mibBold = (ImageButton) findViewById(R.id.ib_bold);
        mibUnderline = (ImageButton) findViewById(R.id.ib_underline);
        mIsBold = false;
        misUnderline = false;
        mRichEditor.setUploadImgHandler(this);
        // -1 is the default when no post_id extra was passed, matching the new-post check in
        // submitData.
        mPostId = getIntent().getIntExtra("post_id", -1);
        if (mPostId != -1) {
            getHotPostInfo();
        }
    }

    /**
     * Overwrites the title that initView prefilled from the intent with the server's title, and
     * replaces the editor content.
     */
    private void setBaseData(ModelMedicalDiscuss modelMedicalDiscuss) {
        metTitle.setText(modelMedicalDiscuss.getTitle());
        mRichEditor.setHtml(modelMedicalDiscuss.getContent());
    }

    @Override
    protected OnImagesSelectedListener getOnImagesSelectedListener() {
        return new OnImagesSelectedListener() {
            @Override
            public void onCameraGetImage(String imgPath, int requestCode) {
                mRichEditor.insertImage(imgPath, "image");
            }

            // Only the first path is inserted even if the list holds several; an empty list
            // inserts nothing.
            @Override
            public void onImagesSelected(List<String> list, int requestCode) {
                if (list.size() > 0) {
                    mRichEditor.insertImage(list.get(0), "image");
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_bold:
                // The local flag only switches the button background; setBold is called either way
                // and does the toggling in the editor.
                if (mIsBold) {
                    mIsBold = false;
                    mibBold.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    mIsBold = true;
                    mibBold.setBackgroundColor(Color.GRAY);
                }
                mRichEditor.setBold();
                break;
            case R.id.ib_img:
                showSelectionImgDialog(1, 0);
                break;
            case R.id.ib_italic:
                mRichEditor.setItalic();
                break;
            case R.id.ib_underline:
                if (misUnderline) {
                    misUnderline = false;
                    mibUnderline.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    misUnderline = true;
                    mibUnderline.setBackgroundColor(Color.GRAY);
                }
                mRichEditor.setUnderline();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        CommonMethod.hideInputMethod(mContext, mRichEditor);
        // Only the editor HTML is checked, so a screen with just a title typed leaves without
        // asking. The cancel button has a null listener, so it only closes the dialog.
        if (TextUtils.isEmpty(mRichEditor.getHtml())) {
            super.onBackPressed();
        } else {
            CommonMethod.getAlertDialog(mContext, "提示", "确定取消编辑吗？", "确定", new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, "取消", null).show();
        }
    }

    @Override
    public void uploadimgs(String[] mImgUrlList) {
        // Counters and the failure flag are reset on every round, so a retry after a failed round
        // starts clean.
        imgCount = mImgUrlList.length;
        uploadedCount = 0;
        mUploadFailed = false;
        // With no images no progress dialog is shown, and the post is submitted at once; mHandler
        // is not involved.
        if (imgCount > 0) {
            mUploadImgDialog = MyProgressDialog.createDialog(mContext, "上传图片...");
            mUploadImgDialog.show();
            uploadImg(mImgUrlList);
        } else {
            submitData();
        }
    }

    /**
     * Checks the title first, then the content, and shows one toast for the first empty field. As
     * a side effect it stores the editor HTML in mContent, which the upload replies then rewrite.
     */
    private boolean checkData() {
        boolean result = false;
        String title = metTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            CommonMethod.showToast(mContext, "标题不能为空");
        } else {
            mContent = mRichEditor.getHtml();
            if (TextUtils.isEmpty(mContent)) {
                CommonMethod.showToast(mContext, "内容不能为空");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * A failed load only closes the progress dialog, leaving the intent title and an empty editor.
     * On success Gson maps the reply onto ModelMedicalDiscuss, and a null result is ignored.
     */
    private void getHotPostInfo() {
        final AlertDialog progress = MyProgressDialog.createDialog(mContext, getString(R.string.loading));
        progress.show();
        HashMap<String, String> param = new HashMap<>();
        param.put("post_id", "" + mPostId);
        new SimpleTextRequest().execute("three_Five_Expertstudio/postapphead", param,
                new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode resultModel) {
                        progress.dismiss();
                    }

                    @Override
                    public void onResultSuccess(String resultData) {
                        progress.dismiss();
                        Gson gson = new Gson();
                        ModelMedicalDiscuss modelMedicalDiscuss = gson.fromJson(resultData,
                                ModelMedicalDiscuss.class);
                        if (modelMedicalDiscuss != null) {
                            setBaseData(modelMedicalDiscuss);
                        }
                    }
                });
    }

    /**
     * Counts finished image uploads. Every image sends exactly one message 0, whether it uploaded,
     * failed or was skipped, so the count always reaches imgCount; the post is then submitted once,
     * unless an image upload failed.
     * The isShowing check means the submit and cleanup run only while the upload dialog is still
     * open, so a later message does not submit again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  //图片上传，成功或失败
                    uploadedCount++;
                    if (uploadedCount >= imgCount) {
                        if (mUploadImgDialog != null && mUploadImgDialog.isShowing()) {
                            mUploadImgDialog.dismiss();
                            //删除临时文件
                            if (mTempFileList != null) {
                                // Temp copies are deleted whether the round succeeded or failed;
                                // by then mContent points at server URLs and no longer at these
                                // files.
                                for (String item : mTempFileList) {
                                    File file = new File(item);
                                    if (file.exists())
                                        file.delete();
                                }
                            }
                            // On failure mUploading is cleared so the user can tap publish again,
                            // but mContent keeps any replacements already made.
                            if (mUploadFailed) {
                                mUploading = false;
                                CommonMethod.showToast(mContext, "图片上传失败，请稍后重试");
                            } else {
                                submitData();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 上传图片
     */
    private void uploadImg(String[] mImgUrlList) {
        // The "r" entry names the server route for the upload and is shared by every request in
        // this round.
        HashMap<String, String> urlmap = new HashMap<>();
        urlmap.put("r", "newfbgkjsb/uploadimg");
        mTempFileList = new ArrayList<>();
        for (String src : mImgUrlList) {
            String uri = Uri.decode(src);
            if (uri.indexOf("file://") == 0) {
                String  fileUrl = uri.substring(7);
                File tempFile = CommonMethod.createNewImageFile(mContext);
                // Compresses with quality 50 into a new temp file. The path is recorded even if
                // the file was not written, because the cleanup checks exists() first.
                ImageUtils.compressImageToFile(fileUrl, tempFile, 50);
                mTempFileList.add(tempFile.getPath());
                // If compression produced no file, the image is still counted, but mUploadFailed
                // is not set, so the post can go out with the local URI left in mContent.
                if (tempFile.exists()) {
                    HttpUtils.uploadFile(urlmap, tempFile, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mUploadFailed = true;
                            mHandler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Only a reply that hands back the image's URL counts as uploaded.
                            boolean uploaded = false;
                            if (!TextUtils.isEmpty(response)) {
                                ModelJsonEncode modelJsonEncode = CommonMethod.getJsonEncode(response);
                                if (modelJsonEncode != null && modelJsonEncode.getError() == 0) {
                                    // The reply body is decoded with its iv through ThreeDESUtil
                                    // and must be JSON holding img_url. A missing key throws
                                    // JSONException, which leaves uploaded false.
                                    String jsonResult = ThreeDESUtil.des3DecodeCBC(modelJsonEncode.getIv(), modelJsonEncode
                                            .getCode());
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonResult);
                                        String img_url = jsonObject.getString("img_url");
                                        // replace swaps every occurrence of the decoded URI. If
                                        // the same image appears twice, both uploads run, the
                                        // first reply rewrites both copies, and the second finds
                                        // nothing to replace.
                                        mContent = mContent.replace(uri, img_url);
                                        uploaded = true;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (!uploaded) {
                                mUploadFailed = true;
                            }
                            mHandler.sendEmptyMessage(0);
                        }
                    });
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 上传数据
     */
    private void submitData() {
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.submiting));
        progressDialog.show();
        HashMap<String, String> param = new HashMap<>();
        String action;
        if (mPostId == -1) {
            action = "expertstudio/addhot";
        } else {
            action = "three_Five_Expertstudio/updatedpost";
            param.put("post_id", "" + mPostId);
        }
        param.put("title", metTitle.getText().toString().trim());
        param.put("content", mContent);
        param.put("hot_id", getIntent().getIntExtra("id", 0) + "");
        new SimpleTextRequest().post(action, param, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode resultModel) {
                mUploading = false;
                progressDialog.dismiss();
                if (mPostId == -1) {
                    // Shows the server's message when a result model exists, and otherwise a fixed
                    // message that differs for new and edited posts.
                    CommonMethod.showToast(mContext, resultModel == null ? "发布热议讨论失败，请稍后重试" : resultModel.getMsg());
                } else {
                    CommonMethod.showToast(mContext, resultModel == null ? "修改热议讨论失败，请稍后重试" : resultModel.getMsg());
                }
            }

            @Override
            public void onResultSuccess(String resultData) {
                // mUploading is cleared before parsing, so if the reply lacks a usable id the
                // activity stays open and the user can publish again.
                mUploading = false;
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(resultData);
                    // The id from the reply is used to open the post's detail screen, and this
                    // screen then closes.
                    int id = jsonObject.getInt("id");
                    ActivityCaseDiscussHotDiscussInfo.startActivityHotDisInfo(mContext, id);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
