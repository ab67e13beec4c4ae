/*
 * Composes a comment on a case (type 1) or a reply at deeper levels (types 2 to 4) and hands the
 * new comment back to the calling screen as an activity result. Type, target id, hint, list
 * position and optional reply text arrive as intent extras. Publishing posts the text to the route
 * chosen by type. If the server returns a positive id and images were picked, submitImg and
 * mHandler upload them one at a time. mUploadedCount, mCommentId and mTempFilePath are shared
 * across those steps. submitSuccess finally builds a ModelComment from local data, returns it with
 * RESULT_OK and finishes.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelComment;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.PictureUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityPicture;
import com.mivator.jiujiugk.ui.common.GetImageBaseActivity;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：发表评论，类型有各级评论和发表病例动态，因此增加了静态方法方便启动
 */

public class ActivitySendComment extends GetImageBaseActivity {

    private int mType, mId, mCommentId;
    private EditText metComment;

    private RecyclerView mrvImg;
    private AdapterImg mAdapterImg;
    private ArrayList<String> mImgPaths;

    /**
     * The context is cast to Activity, so it must be one. The result reaches the caller's
     * onActivityResult under requestCode, and position is echoed back so the caller knows which
     * item to update.
     */
    public static void startActivitySendComment(Context context, int position, int typeId, int id, String hint, int requestCode) {
        Intent intent = new Intent(context, ActivitySendComment.class);
        intent.putExtra("position", position);
        intent.putExtra("type_id", typeId);
        intent.putExtra("id", id);
        intent.putExtra("hint", hint);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * replyText is stored as "replyTwo" and is handed back by submitSuccess only when the type is
     * 4.
     */
    public static void startActivitySendComment(Context context, int position, int typeId, int id, String hint,
                                                String replyText, int requestCode) {
        Intent intent = new Intent(context, ActivitySendComment.class);
        intent.putExtra("position", position);
        intent.putExtra("type_id", typeId);
        intent.putExtra("id", id);
        intent.putExtra("hint", hint);
        intent.putExtra("replyTwo", replyText);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("评论");
        setTitleRightText("发表", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before submitting so it does not stay over the progress
                // dialog.
                CommonMethod.hideInputMethod(mContext, v);
                submitComment();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_comment);
        initView();
    }

    @Override
    protected OnImagesSelectedListener getOnImagesSelectedListener() {
        // Camera and gallery results both append to mImgPaths, the same list the grid adapter
        // reads, so notifyDataSetChanged is enough to show them.
        return new OnImagesSelectedListener() {
            @Override
            public void onCameraGetImage(String imagePath, int listenerTag) {
                mImgPaths.add(imagePath);
                mAdapterImg.notifyDataSetChanged();
            }

            @Override
            public void onImagesSelected(List<String> paths, int listenerTag) {
                mImgPaths.addAll(paths);
                mAdapterImg.notifyDataSetChanged();
            }
        };
    }

    private void initView() {
        // 获取类型和id
        mType = getIntent().getIntExtra("type_id", 1);
        mId = getIntent().getIntExtra("id", -1);
        String hint = getIntent().getStringExtra("hint");
        if (mType == 1 && mId == -1) {
            CommonMethod.showTransferParameterError(this, "获取病例信息失败，请返回重试");
        } else if ((mType == 2 || mType == 3) && mId == -1) {
            CommonMethod.showTransferParameterError(this, "获取评论信息失败，请返回重试");
        }

        // Only case-level comments (type 1) show the image picker, which matches submitImg
        // uploading to the type-1 image route.
        if (mType != 1) {
            findViewById(R.id.ll_img).setVisibility(View.GONE);
        }

        metComment = (EditText) findViewById(R.id.et_comment);
        if (!TextUtils.isEmpty(hint)) metComment.setHint(hint);

        mrvImg = (RecyclerView) findViewById(R.id.rv_send_comment);
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        mrvImg.setLayoutManager(manager);
        // This list is shared with AdapterImg and later passed into the returned comment.
        mImgPaths = new ArrayList<>();
        mAdapterImg = new AdapterImg(mContext, mImgPaths);
        mrvImg.setAdapter(mAdapterImg);
    }

    private AlertDialog mProgressDialog;

    private void submitComment() {
        // Text is trimmed, so whitespace-only input counts as empty and is rejected with a toast.
        String comment = metComment.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            CommonMethod.showToast(mContext, "请先输入评论");
        } else if (CommonMethod.checkNetwork(mContext)) {
            mProgressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.submiting));

            String r = null;
            HashMap<String, String> params = new HashMap<>();
            // Type 1 sends the case id as "post_id"; types 2 to 4 send the id of the comment being
            // replied to as "id".
            if (mType == 1) {
                r = "expertstudiodiscuss/stairone";
                params.put("post_id", "" + mId);
            } else if (mType == 2) {
                r = "expertstudiodiscuss/stairtwo";
                params.put("id", "" + mId);
            } else if (mType == 3) {
                r = "expertstudiodiscuss/stairthree";
                params.put("id", "" + mId);
            } else if (mType == 4) {
                r = "expertstudiodiscuss/stairfour";
                params.put("id", "" + mId);
            }
            params.put("content", comment);

            SimpleTextRequest request = new SimpleTextRequest();
            request.execute(r, params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode encode) {
                    mProgressDialog.dismiss();
                    CommonMethod.showToast(mContext, encode == null ? "评论失败，请稍后再试" : encode.getMsg());
                }

                @Override
                public void onResultSuccess(String result) {
                    mProgressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The server's new comment id is kept for the image uploads and the
                        // returned comment. If "id" is missing, getInt throws, the exception is
                        // only printed and the screen stays open.
                        mCommentId = jsonObject.getInt("id");
                        if (mCommentId > 0) {
                            // 如果有图片，则提交图片
                            if (mImgPaths != null && mImgPaths.size() == 0 || mImgPaths == null) {
                                submitSuccess();
                            } else {
                                submitImg(mCommentId);
                            }
                        } else {
                            CommonMethod.showToast(mContext, "评论失败，请稍后再试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Uploads only the image at index mUploadedCount. Every outcome (success, error, or a
     * compressed file that does not exist) posts message 0, so mHandler moves on and a failed
     * image is skipped, not retried. With three images, indexes 0, 1 and 2 go up in turn, then the
     * count reaches 3 and submitSuccess runs.
     */
    private void submitImg(int id) {
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "expertstudiodiscuss/staironeimg");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + id);

        // 逐张上传，每张完成后由mHandler继续下一张
        if (mUploadedCount < mImgPaths.size()) {
            String imgPath = mImgPaths.get(mUploadedCount);
            if (imgPath.indexOf("file://") == 0)
                imgPath = imgPath.substring(7);
            // Every image is compressed into this one target file. Reusing it works because the
            // next compression only starts after the previous upload's callback.
            String targetPath = CommonMethod.getSDCardBaseDirectory() + "/compressPic.jpg";
            mTempFilePath = PictureUtil.compressImage(imgPath, targetPath, 50);

            File file = mTempFilePath == null ? null : new File(mTempFilePath);
            if (file != null && file.exists()) {
                HttpUtils.uploadFile(urlParams, params, file, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mHandler.sendEmptyMessage(0);
                    }
                });
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Holds the index of the image being uploaded; only mHandler advances it.
     */
    private int mUploadedCount = 0;
    /**
     * Holds the last compressed file, which mHandler deletes once the final image is done.
     */
    private String mTempFilePath;

    private void submitSuccess() {
        mProgressDialog.dismiss();
        CommonMethod.showToast(mContext, "评论成功");
        // 返回后应该将内容显示
        ModelComment modelComment = new ModelComment();
        modelComment.setId(mCommentId);
        // CommonField.user must be set, since its getters are called directly.
        modelComment.setIssuer(CommonField.user.getRealname());
        modelComment.setIssuer_img(CommonField.user.getAvatar());
        modelComment.setContent(metComment.getText().toString().trim());
        modelComment.setTime("刚刚");
        modelComment.setImg(mImgPaths);
        modelComment.setBig_img(mImgPaths);
        Intent intent = new Intent();
        // The launch position is echoed back, or -1 if none was given.
        intent.putExtra("position", getIntent().getIntExtra("position", -1));
        intent.putExtra("comment", modelComment);

        if (mType == 4) {
            intent.putExtra("replyTwo", getIntent().getStringExtra("replyTwo"));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there, and
     * uploads are chained one after another through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Counts the image just handled; when none remain, the temp file is deleted
                    // before returning the result.
                    mUploadedCount++;
                    if (mUploadedCount < mImgPaths.size()) {
                        submitImg(mCommentId);
                    } else {
                        // 删除文件
                        File file = mTempFilePath == null ? null : new File(mTempFilePath);
                        if (file != null && file.exists())
                            file.delete();
                        submitSuccess();
                    }
                    break;
            }
        }
    };

    /**
     * Shows one cell per picked image plus a trailing add cell.
     */
    private class AdapterImg extends RecyclerViewBaseAdapter<String> {

        AdapterImg(Context context, ArrayList<String> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
            return new ImgViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_img_send_comment, parent, false));
        }

        @Override
        public void onBaseBindViewHolder(BaseViewHolder baseHolder, final int position) {
            ImgViewHolder holder = (ImgViewHolder) baseHolder;
            // 最后一项为添加按钮
            if (position < mData.size()) {
                String imgPath = mData.get(position);
                GlideImageLoader.getInstance().displayImageWithoutPlaceHolder(mContext, imgPath, holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position was captured at bind time, so it is checked again at click time
                        // in case the list changed.
                        if (position < mData.size()) {
                            ActivityPicture.startActivityPicture(mContext, mData.get(position), false);
                        } else {
                            showSelectionImgDialog(5, 0);
                        }
                    }
                });
                holder.ivDelete.setVisibility(View.VISIBLE);
                holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the captured position; notifyDataSetChanged then rebinds
                        // every cell, so the captured positions stay in step with the list.
                        mImgPaths.remove(position);
                        mAdapterImg.notifyDataSetChanged();
                    }
                });
            } else {
                GlideImageLoader.getInstance().displayImageWithoutPlaceHolder(mContext, R.mipmap.ic_add_img, holder.imageView);
                // A clickable child would swallow the tap, so the image is made non-clickable and
                // the whole item handles it.
                holder.imageView.setOnClickListener(null);
                holder.imageView.setClickable(false);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectionImgDialog(5, 0);
                    }
                });
                holder.ivDelete.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // The +1 makes room for the add cell; a null list shows nothing, not even the add
            // cell.
            return mData == null ? 0 : mData.size() + 1;
        }

        class ImgViewHolder extends BaseViewHolder {
            ImageView imageView, ivDelete;

            ImgViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageview);
                ivDelete = (ImageView) itemView.findViewById(R.id.iv_x);
            }
        }
    }
}
