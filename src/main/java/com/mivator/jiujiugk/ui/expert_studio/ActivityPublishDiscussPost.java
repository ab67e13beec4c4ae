/*
 * Screen for writing a case post, new or edited, in one of two forms: a rich-text editor (model 1)
 * or structured fields plus three picture lists (model 2). Launch extras pick the room, the
 * existing post and the type, and for type 2 a label that is preset or chosen from a list fetched
 * from the server. On submit, model 1 first uploads the editor's local pictures and swaps their
 * paths for the returned URLs, then posts the HTML. Model 2 posts the fields first, then uploads
 * the new pictures one by one against the returned post id. Both upload chains are driven by
 * EventBus messages counted in shared fields, and mUploading blocks a second submit while one
 * runs.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelLabel;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.bean.ModelPostImg;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ImageUtils;
import com.mivator.jiujiugk.common.PictureUtil;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityPicture;
import com.mivator.jiujiugk.ui.common.DialogFragmentSelectLabel;
import com.mivator.jiujiugk.ui.common.GetImageBaseActivity;
import com.mivator.jiujiugk.ui.common.MyItemTouchHelpCallback;
import com.mivator.jiujiugk.ui.common.MyItemTouchHelper;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.MyRichEditor;
import com.mivator.jiujiugk.widget.MyRichEditorAndOperation;
import com.mivator.jiujiugk.widget.overscroll.OverScrollScrollView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPublishDiscussPost extends GetImageBaseActivity implements
        View.OnClickListener, MyRichEditor.UploadImgHandler {
    /**
     * Intent extra keys; the three start methods write them and initView reads them back with
     * defaults (room 0, type 0, post -1, label -1).
     */
    private final static String Extra_roomId = "room_id";
    private int mRoomId;
    private AlertDialog mUploadImgDialog;

    /**
     * Model 1 upload bookkeeping: how many editor pictures were handed over, how many have
     * reported back, and whether any report was a failure; submission waits until the reported
     * count reaches the expected one.
     */
    private int mModel1ImgCount;
    private int mModel1ImgUploadedCount;
    private boolean mModel1UploadFailed;
    /**
     * The editor HTML captured at validation; each successful upload rewrites a local path inside
     * it to the server URL, and this string is what gets submitted as "diagnose".
     */
    private String mModel1Content;
    /**
     * Compressed copies made for model 1 uploads, deleted once every picture has reported back.
     */
    private ArrayList<String> mTempFileList;

    /**
     * Index into mAllImg of the next model 2 picture to handle; it also serves as the progress
     * value shown to the user.
     */
    private int uploadedCount;

    private EditText metTitle, metZhusu, metXianbingshi, metInspect, metDiscuss, metContent, metBeizu,
            metAge;
    private TextView mtvBaseInfo, mtvImg, mtvImageNum1, mtvImageNum2, mtvImageNum3;
    private LinearLayout mllBaseInfo, mllImgs;
    /**
     * The three model 2 picture lists. Each adapter holds the same list object, so adding to or
     * removing from a list and then notifying the adapter is enough to refresh it.
     */
    private ArrayList<ModelPostImg> mImgPaths1, mImgPaths2, mImgPaths3;
    /**
     * Flattened copy of the three lists, in list order 1, 2, 3, that the model 2 upload chain
     * walks by index.
     */
    private ArrayList<ModelPostImg> mAllImg;
    // 选择的图片类型，1：既往，2：现在，3：术后
    private int mAddImgType;
    private RecyclerView mrvImags1, mrvImags2, mrvImags3;
    private AdapterImgPublishDiscuss mAdapterImg1, mAdapterImg2, mAdapterImg3;
    private LinearLayoutManager manager1, manager2, manager3;
    private RadioGroup rgSex;

    /**
     * Single compressed file reused for every model 2 upload and deleted when the chain finishes.
     */
    private String mTempFilePath;

    private MyRichEditorAndOperation mRichEditor;
    private RadioGroup mrgModel;
    private View mllModel1, mllModel2;
    // 当前显示出来的模式1：自由记诊，2：分类记诊
    private int mCurrentModel;
    private OverScrollScrollView mScrollView;
    /**
     * Text of the confirm dialog shown on back, set by initView according to publish or edit mode.
     */
    private String mCancelHint;
    /**
     * Server ids of already-saved pictures the user removed while editing; sent as one delete
     * request after a successful save. initView creates it only in edit mode.
     */
    private ArrayList<Integer> mDeletedImg;
    private static final String Extra_postId = "post_id";
    private static final String Extra_Type = "type";
    private int mPostId;
    private int mType;

    /**
     * Labels fetched from the server; positions in this list are the indexes the label dialog
     * works with.
     */
    private ArrayList<ModelLabel> mLabelList;
    /**
     * Dialog positions of the chosen labels, passed back in to preselect them. Created only when
     * no label was preset.
     */
    private ArrayList<Integer> mSelectedLabelPositions;
    /**
     * Label ids sent as label_id for type 2; filled from the preset extra, from the edited post,
     * or from the dialog.
     */
    private ArrayList<Integer> mSelectedLabelId;
    private EditText metLabel;
    private static final String Extra_labelId = "label_id";
    private static final String Extra_labelName = "label_name";

    /**
     * Opens the screen to publish into a room. No post id is passed, so initView reads -1 and runs
     * in publish mode. The context is cast to Activity, so it must be one, and the result comes
     * back through that activity's onActivityResult.
     */
    public static void startPublishPost(Context context, int roomId,
                                        int type, int requestCode) {
        Intent intent = new Intent(context, ActivityPublishDiscussPost.class);
        intent.putExtra(Extra_roomId, roomId);
        intent.putExtra(Extra_Type, type);
        ((Activity) context)
                .startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen to edit an existing post. No room id is passed, so mRoomId defaults to 0.
     * The post's content is loaded by initData.
     */
    public static void startUpdatePost(Context context, int postId,
                                       int type, int requestCode) {
        Intent intent = new Intent(context, ActivityPublishDiscussPost.class);
        intent.putExtra(Extra_postId, postId);
        intent.putExtra(Extra_Type, type);
        ((Activity) context)
                .startActivityForResult(intent, requestCode);
    }

    /**
     * Publishes a type 2 case with a fixed label. Room 0 and a label id other than -1 make
     * initView show the label field pre-filled and give it no picker.
     */
    public static void startPublishCaseDis(Context context, int labelId, String labelName,
                                           int requestCode) {
        Intent intent = new Intent(context, ActivityPublishDiscussPost.class);
        intent.putExtra(Extra_roomId, 0);
        intent.putExtra(Extra_Type, 2);
        intent.putExtra(Extra_labelId, labelId);
        intent.putExtra(Extra_labelName, labelName);
        ((Activity) context)
                .startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initTitle() {
        // initView later replaces this title with the publish or edit wording.
        setTitleCenterText("发布病例");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must follow setContentView, because every view lookup it does needs the
        // inflated layout.
        setContentView(R.layout.activity_publish_discuss_post);
        initView();
    }

    /**
     * Upload events are received from the first onStart until onDestroy, and both chains in
     * onMessageEvent depend on this registration.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart; upload events arriving after this point are no
        // longer delivered.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set when a submit passes validation and cleared when a submit finishes or fails, when model
     * 1 picture upload fails, or when the back key is pressed. While it is set, the title button
     * ignores taps.
     */
    private boolean mUploading;

    /**
     * Reads the extras, shows the parts that fit the type, wires the mode switch, then picks
     * publish or edit mode from the post id. In edit mode it also starts loading the post.
     */
    private void initView() {
        mUploading = false;
        mRoomId = getIntent().getIntExtra(Extra_roomId, 0);
        mType = getIntent().getIntExtra(Extra_Type, 0);

        // The start methods always pass a room id (0 for the case variant), so -1 only appears if
        // a caller supplies it.
        if (mRoomId == -1) {
            CommonMethod.showTransferParameterError(this, "获取专家工作室信息失败，请返回重试");
        }

        mrgModel = ((RadioGroup) findViewById(R.id.rg_model));
        mllModel1 = findViewById(R.id.ll_model1);
        mllModel2 = findViewById(R.id.ll_model2);

        // Type 0 hides the free-consultation hint, type 1 shows it, and type 2 shows the label row
        // instead. Any other value leaves the layout's default visibility.
        if (mType == 0) {
            findViewById(R.id.ll_hint_free_consultation).setVisibility(View.GONE);
        } else if (mType == 1) {
            findViewById(R.id.ll_hint_free_consultation).setVisibility(View.VISIBLE);
        } else if (mType == 2) {
            findViewById(R.id.line_select_label).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_select_label).setVisibility(View.VISIBLE);
            metLabel = (EditText) findViewById(R.id.et_label);
            metLabel.setVisibility(View.VISIBLE);

            int mLabelId = getIntent().getIntExtra(Extra_labelId, -1);
            String mLabelName = getIntent().getStringExtra(Extra_labelName);
            mSelectedLabelId = new ArrayList<>();

            // With no preset label, tapping the field shows the picker. The label list is fetched
            // on the first tap and reused after that. A preset label is written straight into the
            // field and the id list, and no picker is wired.
            if (mLabelId == -1) {
                mSelectedLabelPositions = new ArrayList<>();
                metLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonMethod.hideInputMethod(mContext, v);
                        if (mLabelList != null && mLabelList.size() > 0) {
                            showSelectLabelDialog();
                        } else {
                            getLabels(true);
                        }
                    }
                });
            } else {
                metLabel.setText(mLabelName);
                mSelectedLabelId.add(mLabelId);
            }
        }

        mrgModel.setVisibility(View.VISIBLE);

        // Switching modes only swaps which panel is visible; the data in both panels is kept.
        // mCurrentModel decides which validation and submit path the title button takes.
        mrgModel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                CommonMethod.hideInputMethod(mContext, mrgModel);
                if (checkedId == R.id.rb_model1) {
                    mCurrentModel = 1;
                    mllModel1.setVisibility(View.VISIBLE);
                    mllModel2.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_model2) {
                    mCurrentModel = 2;
                    mllModel1.setVisibility(View.GONE);
                    mllModel2.setVisibility(View.VISIBLE);
                }
            }
        });

        initModel1();
        initModel2();

        // Starts in model 1. setPostData can later switch to model 2 when the loaded post has no
        // rich-text content.
        mCurrentModel = 1;

        mPostId = getIntent().getIntExtra(Extra_postId, -1);
        initData();

        if (mPostId == -1) {
            setTitleCenterText("发布病历");
            mCancelHint = "确定取消发布病例吗?";
            setTitleRightText("发布", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethod.hideInputMethod(mContext, v);
                    // Both modes share this flow. Model 1 goes on to the editor's picture upload,
                    // and submitModel1Data is called only once those pictures are accounted for.
                    // Model 2 submits its fields right away.
                    if (!mUploading) {
                        if (mCurrentModel == 1) {
                            if (checkModel1Data()) {
                                mUploading = true;
                                mRichEditor.uploadAllImg();
                            }
                        } else {
                            if (checkModel2Data()) {
                                mUploading = true;
                                submitModel2();
                            }
                        }
                    }
                }
            });
        } else {
            setTitleCenterText("修改病历");
            mCancelHint = "确定取消修改病例吗?";
            // Edit mode always hides the free-consultation hint, whatever initView chose for type
            // 1.
            findViewById(R.id.ll_hint_free_consultation).setVisibility(View.GONE);
            mDeletedImg = new ArrayList<>();
            setTitleRightText("修改", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethod.hideInputMethod(mContext, v);
                    if (!mUploading) {
                        if (mCurrentModel == 1) {
                            if (checkModel1Data()) {
                                mUploading = true;
                                mRichEditor.uploadAllImg();
                            }
                        } else {
                            if (checkModel2Data()) {
                                mUploading = true;
                                submitModel2();
                            }
                        }
                    }
                }
            });
        }
    }

    private void initModel1() {
        mllModel1.setVisibility(View.VISIBLE);
        mRichEditor = ((MyRichEditorAndOperation) findViewById(R.id.my_rich_editor));
        mRichEditor.setHint("病例内容");
        // The activity is the editor's upload handler, so the picture sources reach uploadimgs
        // when mRichEditor.uploadAllImg is called.
        mRichEditor.setUploadImgHandler(this);
    }

    private void initModel2() {
        mScrollView = ((OverScrollScrollView) findViewById(R.id.scroll_view));
        metTitle = ((EditText) findViewById(R.id.et_title));
        rgSex = (RadioGroup) findViewById(R.id.rg_sex);
        findViewById(R.id.btn_base_info).setOnClickListener(this);
        findViewById(R.id.btn_img).setOnClickListener(this);
        mtvBaseInfo = ((TextView) findViewById(R.id.tv_base_info));
        mtvImg = ((TextView) findViewById(R.id.tv_img));
        // The base-info tab starts selected, matching onClick's handling of btn_base_info.
        mtvBaseInfo.setSelected(true);

        mllBaseInfo = (LinearLayout) findViewById(R.id.ll_base_info);
        mllImgs = ((LinearLayout) findViewById(R.id.ll_img));

        initBaseInfo();
        initImgs1();
        initImgs2();
        initImgs3();
    }

    private void initBaseInfo() {
        metAge = ((EditText) findViewById(R.id.et_age));
        metZhusu = ((EditText) findViewById(R.id.et_zhusu));
        metXianbingshi = ((EditText) findViewById(R.id.et_xianbingshi));
        metInspect = ((EditText) findViewById(R.id.et_inspect));

        metDiscuss = ((EditText) findViewById(R.id.et_discuss));
        metContent = ((EditText) findViewById(R.id.et_content));
        metBeizu = ((EditText) findViewById(R.id.et_beizhu));

        final LinearLayout llAge = (LinearLayout) findViewById(R.id.ll_age);
        final LinearLayout llZhusu = (LinearLayout) findViewById(R.id.ll_zhusu);
        final LinearLayout llXianbingshi = (LinearLayout) findViewById(R.id.ll_xianbingshi);
        final LinearLayout llInspect = (LinearLayout) findViewById(R.id.ll_inspect);
        final LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content);
        final LinearLayout llDiscuss = (LinearLayout) findViewById(R.id.ll_discuss);
        final LinearLayout llBeizhu = (LinearLayout) findViewById(R.id.ll_beizhu);

        // Each focus listener scrolls its row to the top of the scroll view. A row's getTop is
        // relative to the base-info section, so the section's own top is added; for example, a
        // section at 400 px and a row at 120 px scroll to 520.
        metAge.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mScrollView.smoothScrollTo(0, mllBaseInfo.getTop() + llAge.getTop());
                }
            }
        });
        metZhusu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mScrollView.smoothScrollTo(0, mllBaseInfo.getTop() + llZhusu.getTop());
                }
            }
        });
        metInspect.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mScrollView.smoothScrollTo(0, mllBaseInfo.getTop() + llInspect.getTop());
                }
            }
        });
        metContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mScrollView.smoothScrollTo(0, mllBaseInfo.getTop() + llContent.getTop());
                }
            }
        });
        metDiscuss.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mScrollView.smoothScrollTo(0, mllBaseInfo.getTop() + llDiscuss.getTop());
                }
            }
        });
        metXianbingshi.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mScrollView.smoothScrollTo(0, mllBaseInfo.getTop() + llXianbingshi.getTop());
                }
            }
        });
        metBeizu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mScrollView.smoothScrollTo(0, mllBaseInfo.getTop() + llBeizhu.getTop());
                }
            }
        });
    }

    /**
     * Sets up picture list 1 (type 1) as a horizontal strip with tap-to-view, delete, add, and
     * drag to reorder. initImgs2 and initImgs3 do the same for types 2 and 3.
     */
    private void initImgs1() {
        mtvImageNum1 = ((TextView) findViewById(R.id.tv_image_num1));
        mrvImags1 = ((RecyclerView) findViewById(R.id.rv_imgs1));
        manager1 = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mrvImags1.setLayoutManager(manager1);
        mImgPaths1 = new ArrayList<>();
        mAdapterImg1 = new AdapterImgPublishDiscuss(mContext, mImgPaths1, 1);
        mAdapterImg1.setOnImgClickListener(new AdapterImgPublishDiscuss.OnImgClickListener() {
            @Override
            public void onImgClick(int position) {
                // A position past the end of the list is not a picture, so it opens the picker for
                // list 1 instead of the viewer.
                if (position < mImgPaths1.size()) {
                    ActivityPicture.startActivityPicture(mContext,
                            mImgPaths1.get(position).getSmall_img(), false);
                } else {
                    mAddImgType = 1;
                    showSelectionImgDialog(30, 0);
                }
            }

            @Override
            public void onDeleteClick(int position) {
                // Only pictures already saved on the server have an id above 0, and only those are
                // queued for the server delete; new local pictures (id 0) are just dropped from
                // the list.
                if (mImgPaths1.get(position).getId() > 0) {
                    mDeletedImg.add(mImgPaths1.get(position).getId());
                }
                mImgPaths1.remove(position);
                mAdapterImg1.notifyDataSetChanged();
                mtvImageNum1.setText("(" + mImgPaths1.size() + ")");
            }

            @Override
            public void onAddImgClick() {
                mAddImgType = 1;
                showSelectionImgDialog(30, 0);
            }
        });
        mrvImags1.setAdapter(mAdapterImg1);

        MyItemTouchHelper itemTouchHelper = new MyItemTouchHelper(new MyItemTouchHelpCallback.OnItemTouchCallbackListener() {
            @Override
            public boolean onMove(int srcPosition, int targetPosition) {
                // Both positions must fall inside the list, so the extra position after the last
                // picture can neither be dragged nor become a drop target. Both moved rows are
                // rebound after the move notification.
                if (srcPosition < mImgPaths1.size() &&
                        targetPosition < mImgPaths1.size()) {

                    Collections.swap(mImgPaths1, srcPosition, targetPosition);
                    mAdapterImg1.notifyItemMoved(srcPosition, targetPosition);
                    mAdapterImg1.notifyItemChanged(srcPosition);
                    mAdapterImg1.notifyItemChanged(targetPosition);

                    return true;
                }
                return false;
            }
        });
        itemTouchHelper.attachToRecyclerView(mrvImags1);
    }

    private void initImgs2() {
        mtvImageNum2 = ((TextView) findViewById(R.id.tv_image_num2));
        mrvImags2 = ((RecyclerView) findViewById(R.id.rv_imgs2));
        manager2 = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mrvImags2.setLayoutManager(manager2);
        mImgPaths2 = new ArrayList<>();
        mAdapterImg2 = new AdapterImgPublishDiscuss(mContext, mImgPaths2, 1);
        mAdapterImg2.setOnImgClickListener(new AdapterImgPublishDiscuss.OnImgClickListener() {
            @Override
            public void onImgClick(int position) {
                if (position < mImgPaths2.size()) {
                    ActivityPicture.startActivityPicture(mContext,
                            mImgPaths2.get(position).getSmall_img(), false);
                } else {
                    mAddImgType = 2;
                    showSelectionImgDialog(30, 0);
                }
            }

            @Override
            public void onDeleteClick(int position) {
                if (mImgPaths2.get(position).getId() > 0) {
                    mDeletedImg.add(mImgPaths2.get(position).getId());
                }
                mImgPaths2.remove(position);
                mAdapterImg2.notifyDataSetChanged();
                mtvImageNum2.setText("(" + mImgPaths2.size() + ")");
            }

            @Override
            public void onAddImgClick() {
                mAddImgType = 2;
                showSelectionImgDialog(30, 0);
            }
        });
        mrvImags2.setAdapter(mAdapterImg2);

        MyItemTouchHelper itemTouchHelper = new MyItemTouchHelper(new MyItemTouchHelpCallback.OnItemTouchCallbackListener() {
            @Override
            public boolean onMove(int srcPosition, int targetPosition) {
                if (srcPosition < mImgPaths2.size() &&
                        targetPosition < mImgPaths2.size()) {

                    Collections.swap(mImgPaths2, srcPosition, targetPosition);
                    mAdapterImg2.notifyItemMoved(srcPosition, targetPosition);
                    mAdapterImg2.notifyItemChanged(srcPosition);
                    mAdapterImg2.notifyItemChanged(targetPosition);

                    return true;
                }
                return false;
            }
        });
        itemTouchHelper.attachToRecyclerView(mrvImags2);
    }

    private void initImgs3() {
        mtvImageNum3 = ((TextView) findViewById(R.id.tv_image_num3));
        mrvImags3 = ((RecyclerView) findViewById(R.id.rv_imgs3));
        manager3 = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mrvImags3.setLayoutManager(manager3);
        mImgPaths3 = new ArrayList<>();
        mAdapterImg3 = new AdapterImgPublishDiscuss(mContext, mImgPaths3, 1);
        mAdapterImg3.setOnImgClickListener(new AdapterImgPublishDiscuss.OnImgClickListener() {
            @Override
            public void onImgClick(int position) {
                if (position < mImgPaths3.size()) {
                    ActivityPicture.startActivityPicture(mContext,
                            mImgPaths3.get(position).getSmall_img(), false);
                } else {
                    mAddImgType = 3;
                    showSelectionImgDialog(30, 0);
                }
            }

            @Override
            public void onDeleteClick(int position) {
                if (mImgPaths3.get(position).getId() > 0) {
                    mDeletedImg.add(mImgPaths3.get(position).getId());
                }
                mImgPaths3.remove(position);
                mAdapterImg3.notifyDataSetChanged();
                mtvImageNum3.setText("(" + mImgPaths3.size() + ")");
            }

            @Override
            public void onAddImgClick() {
                mAddImgType = 3;
                showSelectionImgDialog(30, 0);
            }
        });
        mrvImags3.setAdapter(mAdapterImg3);

        MyItemTouchHelper itemTouchHelper = new MyItemTouchHelper(new MyItemTouchHelpCallback.OnItemTouchCallbackListener() {
            @Override
            public boolean onMove(int srcPosition, int targetPosition) {
                if (srcPosition < mImgPaths3.size() &&
                        targetPosition < mImgPaths3.size()) {

                    Collections.swap(mImgPaths3, srcPosition, targetPosition);
                    mAdapterImg3.notifyItemMoved(srcPosition, targetPosition);
                    mAdapterImg3.notifyItemChanged(srcPosition);
                    mAdapterImg3.notifyItemChanged(targetPosition);

                    return true;
                }
                return false;
            }
        });
        itemTouchHelper.attachToRecyclerView(mrvImags3);
    }

    /**
     * Loads the post being edited and fills the form from it. Publish mode (post id -1) sends no
     * request. A null parse result leaves the form empty.
     */
    private void initData() {
        if (mPostId != -1) {
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", "" + mPostId);
            new SimpleTextRequest()
                    .execute("three_Five_Expertstudio/postappheadtwo", params, new SimpleTextRequest.RequestCallback() {
                        @Override
                        public void onResultSuccess(String result) {
                            ModelMedicalDiscuss data = new Gson().fromJson(result, ModelMedicalDiscuss.class);
                            if (data != null) {
                                setPostData(data);
                            }
                        }
                    });
        }
    }

    /**
     * Sends the queued removed-picture ids as one comma-joined string, so [12, 7] becomes "12,7".
     * Nothing is sent when the list is empty or was never created. It runs only after a successful
     * save.
     */
    private void deleteImg() {
        HashMap<String, String> map = new HashMap<>();
        if (mDeletedImg != null && mDeletedImg.size() > 0) {
            String img = "";
            for (int i = 0; i < mDeletedImg.size(); i++) {
                img += String.valueOf(mDeletedImg.get(i));
                if (i < mDeletedImg.size() - 1) {
                    img += ",";
                }
            }
            map.put("ids", "" + img);
            new SimpleTextRequest()
                    .execute("three_Five_Expertstudio/deleteimg", map, new SimpleTextRequest.RequestCallback() {

                    });
        }
    }

    /**
     * A non-empty diagnose means the post was written in model 1, so its HTML goes into the
     * editor. Otherwise the post is model 2, and its fields and three picture lists are filled.
     */
    private void setPostData(ModelMedicalDiscuss data) {
        metTitle.setText(data.getTitle());
        if (!TextUtils.isEmpty(data.getDiagnose())) {
            mCurrentModel = 1;
            if (mType == 2 && !TextUtils.isEmpty(data.getLabel())) {
                metLabel.setText(data.getLabel());
                if (!TextUtils.isEmpty(data.getLabel_id())) {
                    // label_id arrives as a comma-separated string, so "3,5" adds ids 3 and 5.
                    String[] ids = data.getLabel_id().split(",");
                    for (String id : ids) {
                        mSelectedLabelId.add(Integer.parseInt(id));
                    }
                }
            }
            mRichEditor.getRichEditor().setHtml(data.getDiagnose());
        } else {
            mCurrentModel = 2;
            // Checking the model 2 button fires the mode listener, which swaps the visible panel.
            mrgModel.check(R.id.rb_model2);

            // An age of 0 or less is left blank instead of showing "0". A sex of 1 selects male
            // and 2 selects female; any other value leaves both unchecked.
            if (data.getPatient_age() > 0) {
                metAge.setText("" + data.getPatient_age());
            }
            if (data.getPatient_sex() == 1) {
                rgSex.check(R.id.rb_male);
            } else if (data.getPatient_sex() == 2) {
                rgSex.check(R.id.rb_female);
            }

            if (mType == 2 && !TextUtils.isEmpty(data.getLabel())) {
                metLabel.setText(data.getLabel());
                if (!TextUtils.isEmpty(data.getLabel_id())) {
                    String[] ids = data.getLabel_id().split(",");
                    for (String id : ids) {
                        mSelectedLabelId.add(Integer.parseInt(id));
                    }
                }
            }

            metZhusu.setText(data.getComplaint());
            metXianbingshi.setText(TextUtils.isEmpty(data.getHpi()) ? "" : data.getHpi());
            metInspect.setText(TextUtils.isEmpty(data.getInspect()) ? "" : data.getInspect());
            metContent.setText(TextUtils.isEmpty(data.getContent()) ? "" : data.getContent());
            metDiscuss.setText(TextUtils.isEmpty(data.getDiscuss()) ? "" : data.getDiscuss());
            metBeizu.setText(TextUtils.isEmpty(data.getNote()) ? "" : data.getNote());

            if (data.getBefore_img() != null) {
                // Loaded pictures keep their server ids, which later lets the upload chain skip
                // them and lets deleting one queue it for the server delete.
                mImgPaths1.addAll(data.getBefore_img());
                mtvImageNum1.setText("(" + mImgPaths1.size() + ")");
                mAdapterImg1.notifyDataSetChanged();
            }
            if (data.getNow_img() != null) {
                mImgPaths2.addAll(data.getNow_img());
                mtvImageNum2.setText("(" + mImgPaths2.size() + ")");
                mAdapterImg2.notifyDataSetChanged();
            }
            if (data.getAfter_img() != null) {
                mImgPaths3.addAll(data.getAfter_img());
                mtvImageNum3.setText("(" + mImgPaths3.size() + ")");
                mAdapterImg3.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Switches between the base-info and picture tabs of model 2. The selected state of the
        // two labels follows the visible section.
        switch (v.getId()) {
            case R.id.btn_base_info:
                CommonMethod.hideInputMethod(mContext, v);
                mllBaseInfo.setVisibility(View.VISIBLE);
                mllImgs.setVisibility(View.GONE);
                mtvBaseInfo.setSelected(true);
                mtvImg.setSelected(false);
                break;
            case R.id.btn_img:
                CommonMethod.hideInputMethod(mContext, v);
                mllBaseInfo.setVisibility(View.GONE);
                mllImgs.setVisibility(View.VISIBLE);
                mtvBaseInfo.setSelected(false);
                mtvImg.setSelected(true);
                break;
        }
    }

    @Override
    protected OnImagesSelectedListener getOnImagesSelectedListener() {
        // Picker results go to the list chosen by mAddImgType at the moment the picker was opened.
        // New entries get id 0, which marks them as still needing upload, with the local path used
        // for both image fields and the list's type number.
        return new OnImagesSelectedListener() {
            @Override
            public void onCameraGetImage(String url, int listenerTag) {
                if (mAddImgType == 1) {
                    if (mImgPaths1 == null) {
                        mImgPaths1 = new ArrayList<>();
                    }
                    mImgPaths1.add(new ModelPostImg(0, url, url, 1));
                    mAdapterImg1.notifyDataSetChanged();
                    mtvImageNum1.setText("(" + mImgPaths1.size() + ")");
                    // Scrolls to the index one past the last picture, so the end of the strip
                    // comes into view.
                    manager1.scrollToPositionWithOffset(mImgPaths1.size(), 0);
                } else if (mAddImgType == 2) {
                    if (mImgPaths2 == null) {
                        mImgPaths2 = new ArrayList<>();
                    }
                    mImgPaths2.add(new ModelPostImg(0, url, url, 2));
                    mAdapterImg2.notifyDataSetChanged();
                    mtvImageNum2.setText("(" + mImgPaths2.size() + ")");
                    manager2.scrollToPositionWithOffset(mImgPaths2.size(), 0);
                } else if (mAddImgType == 3) {
                    if (mImgPaths3 == null) {
                        mImgPaths3 = new ArrayList<>();
                    }
                    mImgPaths3.add(new ModelPostImg(0, url, url, 3));
                    mAdapterImg3.notifyDataSetChanged();
                    mtvImageNum3.setText("(" + mImgPaths3.size() + ")");
                    manager3.scrollToPositionWithOffset(mImgPaths3.size(), 0);
                }
            }

            @Override
            public void onImagesSelected(List<String> photos, int listenerTag) {
                if (mAddImgType == 1) {
                    if (mImgPaths1 == null) {
                        mImgPaths1 = new ArrayList<>();
                    }
                    for (String photo : photos) {
                        mImgPaths1.add(new ModelPostImg(0, photo, photo, 1));
                    }
                    mAdapterImg1.notifyDataSetChanged();
                    mtvImageNum1.setText("(" + mImgPaths1.size() + ")");
                    manager1.scrollToPositionWithOffset(mImgPaths1.size(), 0);
                } else if (mAddImgType == 2) {
                    if (mImgPaths2 == null) {
                        mImgPaths2 = new ArrayList<>();
                    }
                    for (String photo : photos) {
                        mImgPaths2.add(new ModelPostImg(0, photo, photo, 2));
                    }
                    mAdapterImg2.notifyDataSetChanged();
                    mtvImageNum2.setText("(" + mImgPaths2.size() + ")");
                    manager2.scrollToPositionWithOffset(mImgPaths2.size(), 0);
                } else if (mAddImgType == 3) {
                    if (mImgPaths3 == null) {
                        mImgPaths3 = new ArrayList<>();
                    }
                    for (String photo : photos) {
                        mImgPaths3.add(new ModelPostImg(0, photo, photo, 3));
                    }
                    mAdapterImg3.notifyDataSetChanged();
                    mtvImageNum3.setText("(" + mImgPaths3.size() + ")");
                    manager3.scrollToPositionWithOffset(mImgPaths3.size(), 0);
                }
            }
        };
    }

    /**
     * Checks title, then label (type 2 only), then editor content, stopping at the first empty
     * one. It also captures the HTML into mModel1Content, which the upload step rewrites later. A
     * network check decides the result once all fields pass.
     */
    private boolean checkModel1Data() {
        String title = metTitle.getText().toString().trim();
        mModel1Content = mRichEditor.getHtml();
        if (TextUtils.isEmpty(title)) {
            metTitle.setError("标题不能为空");
            CommonMethod.showToast(mContext, "标题不能为空");
            return false;
        } else if (mType == 2 && TextUtils.isEmpty(metLabel.getText().toString().trim())) {
            CommonMethod.showToast(mContext, "标签不能为空");
            return false;
        } else if (TextUtils.isEmpty(mModel1Content)) {
            CommonMethod.showToast(mContext, "内容不能为空");
            return false;
        }
        return CommonMethod.checkNetwork(mContext);
    }

    /**
     * Same order as model 1, but the complaint field is the required content. When it is empty,
     * the base-info tab is brought forward so the error shows on a visible field.
     */
    private boolean checkModel2Data() {
        String title = metTitle.getText().toString().trim();
        String zhusu = metZhusu.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            metTitle.setError("标题不能为空");
            CommonMethod.showToast(mContext, "标题不能为空");
            return false;
        } else if (mType == 2 && TextUtils.isEmpty(metLabel.getText().toString().trim())) {
            CommonMethod.showToast(mContext, "标签不能为空");
            return false;
        } else if (TextUtils.isEmpty(zhusu)) {
            mllBaseInfo.setVisibility(View.VISIBLE);
            mllImgs.setVisibility(View.GONE);
            mtvBaseInfo.setSelected(true);
            mtvImg.setSelected(false);
            metZhusu.setError("主诉不能为空");
            CommonMethod.showToast(mContext, "主诉不能为空");
            return false;
        }
        return CommonMethod.checkNetwork(mContext);
    }

    /**
     * Posts the structured fields to the add endpoint (with room_id) or the update endpoint (with
     * post_id). patient_sex is sent as 1, 2 or 0 for none, and age goes as the raw trimmed text.
     */
    private void submitModel2() {
        showProgressDialog("正在提交...");

        String r;
        HashMap<String, String> params = new HashMap<>();
        if (mPostId == -1) {
            r = "expertstudio/addpostnew";
            params.put("room_id", "" + mRoomId);
        } else {
            r = "three_Five_Expertstudio/updatedpost";
            params.put("post_id", "" + mPostId);
        }
        params.put("type_id", "" + mType);
        params.put("title", metTitle.getText().toString().trim());
        if (rgSex.getCheckedRadioButtonId() == R.id.rb_male) {
            params.put("patient_sex", "1");
        } else if (rgSex.getCheckedRadioButtonId() == R.id.rb_female) {
            params.put("patient_sex", "2");
        } else {
            params.put("patient_sex", "0");
        }
        params.put("patient_age", metAge.getText().toString().trim());
        params.put("complaint", metZhusu.getText().toString().trim());
        params.put("inspect", metInspect.getText().toString().trim());
        params.put("discuss", metDiscuss.getText().toString().trim());
        params.put("content", metContent.getText().toString().trim());
        params.put("hpi", metXianbingshi.getText().toString().trim());
        params.put("note", metBeizu.getText().toString().trim());
        if (mType == 2) {
            params.put("label_id", CommonMethod.getStringByList(mSelectedLabelId));
        }

        new SimpleTextRequest().post(r,
                params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode modelJsonEncode) {
                        mUploading = false;
                        CommonMethod.showToast(mContext,
                                modelJsonEncode == null ?
                                        getString(R.string.submit_error) : modelJsonEncode.getMsg());
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        mUploading = false;
                        deleteImg();
                        dismissProgressDialog();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(result);
                            // Both add and update replies are read for post_id, and the picture
                            // uploads are tied to that id. If parsing fails, the exception is only
                            // logged and the screen stays open.
                            mPostId = json.getInt("post_id");
                            // With no pictures in any of the three lists, the post is finished
                            // here. Otherwise the picture chain starts, and the chain opens the
                            // post's detail screen when it ends.
                            if ((mImgPaths1 == null || mImgPaths1.size() <= 0)
                                    && (mImgPaths2 == null || mImgPaths2.size() <= 0)
                                    && (mImgPaths3 == null || mImgPaths3.size() <= 0)) {
                                ActivityPostDiscussInfo.startActivityPostInfo(mContext, mPostId, 0);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                handlerImg();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Drives both upload chains on the main thread. what 0 steps through the model 2 pictures one
     * at a time; what 1 counts model 1 picture reports until all are in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DisMessage event) {
        // Each step handles the picture at uploadedCount and then advances it. With two pictures:
        // step one shows the bar, sets progress 0/2 and handles index 0. Step two sets 1/2 and
        // handles index 1. Step three sets 2/2, sees 2 >= 2, cleans up and opens the post.
        if (event.what == 0) {
            if (uploadedCount == 0) {
                dismissProgressDialog();
                showProgressBarDialog("正在上传图片...");
            }

            setProgressBarDialogProgress(mAllImg.size(), uploadedCount);
            if (uploadedCount >= mAllImg.size()) {
                dismissProgressBarDialog();
                if (!TextUtils.isEmpty(mTempFilePath)) {
                    File file = new File(mTempFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                ActivityPostDiscussInfo.startActivityPostInfo(mContext, mPostId, 0);
                setResult(RESULT_OK);
                finish();
            } else {
                // submitImg reads mAllImg at uploadedCount, so the counter must go up only after
                // that call.
                submitImg();
                uploadedCount++;
            }
        } else if (event.what == 1) {
            ++mModel1ImgUploadedCount;
            // Every source handed to uploadModel1Img produces exactly one what 1 message, so the
            // count reaches mModel1ImgCount. The temp-file cleanup and the final submit or failure
            // toast run only if the upload dialog is still showing at that point.
            if (mModel1ImgUploadedCount >= mModel1ImgCount) {
                if (mUploadImgDialog != null && mUploadImgDialog.isShowing()) {
                    mUploadImgDialog.dismiss();
                    if (mTempFileList != null) {
                        for (String tempFilePath : mTempFileList) {
                            File file = new File(tempFilePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    if (mModel1UploadFailed) {
                        mUploading = false;
                        CommonMethod.showToast(mContext, "图片上传失败，请稍后重试");
                    } else {
                        submitModel1Data();
                    }
                }
            }
        }
    }

    /**
     * Flattens the three lists in the order 1, 2, 3 and posts the first what 0 message, which
     * starts the chain in onMessageEvent.
     */
    private void handlerImg() {
        mAllImg = new ArrayList<>();
        mAllImg.addAll(mImgPaths1);
        mAllImg.addAll(mImgPaths2);
        mAllImg.addAll(mImgPaths3);

        DisMessage disMessage = new DisMessage(0);
        EventBus.getDefault().post(disMessage);
    }

    /**
     * Handles one picture of the chain. A picture that already has a server id needs no upload and
     * just posts the next step. A new one is uploaded with its list type as type_id.
     */
    private void submitImg() {
        if (mAllImg.size() > 0) {
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("r", "expertstudio/addpostimg");
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", "" + mPostId);

            ModelPostImg img = mAllImg.get(uploadedCount);
            params.put("type_id", "" + img.getType());
            if (img.getId() > 0) {
                EventBus.getDefault().post(new DisMessage(0));
            } else {
                uploadImg(img.getSmall_img(), urlParams, params);
            }
        }
    }

    private void uploadImg(String url, HashMap<String, String> urlParams, HashMap<String, String> params) {
        String sourcePath = url;
        if (sourcePath.indexOf("file://") == 0) {
            sourcePath = sourcePath.substring(7);
        }
        // Every picture compresses into the same fixed file at quality 50, overwriting the
        // previous one. If compression returns null, the chain moves on without uploading.
        String tarPath = CommonMethod.getSDCardBaseDirectory() + "/compressPic.jpg";
        mTempFilePath = PictureUtil.compressImage(sourcePath, tarPath, 50);
        if (mTempFilePath == null) {
            EventBus.getDefault().post(new DisMessage(0));
        } else {
            File file = new File(mTempFilePath);
            if (file.exists()) {
                // Both the error and the normal reply post the next step, so one picture's failure
                // skips it and the rest continue.
                HttpUtils.uploadFile(urlParams, params, file, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        EventBus.getDefault().post(new DisMessage(0));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        EventBus.getDefault().post(new DisMessage(0));
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {

                    }
                });
            } else {
                EventBus.getDefault().post(new DisMessage(0));
                CommonMethod.showToast(mContext, "图片文件不存在");
            }
        }
    }

    /**
     * Event passed through EventBus to onMessageEvent: what 0 is a model 2 step and what 1 is one
     * model 1 picture report.
     */
    private class DisMessage {
        int what;

        public DisMessage(int what) {
            this.what = what;
        }
    }

    /**
     * Dialog positions follow mLabelList order, because the name list is built from it entry by
     * entry. Current choices are passed in through the "selected_tags" argument.
     */
    private void showSelectLabelDialog() {
        ArrayList<String> labelNameList = new ArrayList<>();
        for (ModelLabel label : mLabelList) {
            labelNameList.add(label.getLabel_name());
        }

        DialogFragmentSelectLabel dialogFragment = new DialogFragmentSelectLabel();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("tags", labelNameList);
        bundle.putIntegerArrayList("selected_tags", mSelectedLabelPositions);
        bundle.putInt("select_type", 1);
        dialogFragment.setArguments(bundle);

        dialogFragment.setOnTagSelectedListener(new DialogFragmentSelectLabel.OnTagSelectedListener() {
            @Override
            public void onTagSelected(String[] selectedTags, Integer[] selectedTagIndexs) {
                // The choice replaces everything chosen before. The names are joined with "; ", so
                // picking A and B shows "A; B" and stores both positions and both ids. An empty
                // choice clears the field.
                mSelectedLabelPositions.clear();
                mSelectedLabelId.clear();
                if (selectedTags.length == 0) {
                    metLabel.setText("");
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < selectedTagIndexs.length; i++) {
                        ModelLabel label = mLabelList.get(selectedTagIndexs[i]);
                        builder.append(selectedTags[i]).append(i == selectedTagIndexs.length - 1 ? "" : "; ");
                        mSelectedLabelPositions.add(selectedTagIndexs[i]);
                        mSelectedLabelId.add(label.getId());
                    }
                    metLabel.setText(builder.toString());
                }
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "select_label");
    }

    /**
     * Fetches the label list. The progress dialog is shown, and the picker opened after loading,
     * only when hasProgress is true. A reply without items keeps any earlier list, and a failure
     * only closes the dialog.
     */
    private void getLabels(final boolean hasProgress) {
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.loading));
        if (hasProgress) {
            progressDialog.show();
        }
        new SimpleTextRequest().execute("expertstudio/label", null,
                new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode modelJsonEncode) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ModelItems<ModelLabel> labelModelItems = ModelItems.fromJson(result, ModelLabel.class);
                        if (labelModelItems != null && labelModelItems.getItems() != null) {
                            mLabelList = labelModelItems.getItems();
                        }
                        if (hasProgress && mLabelList != null) {
                            showSelectLabelDialog();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing back clears the submit guard. The confirm dialog in onBackPressed decides
        // whether the screen really closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mUploading = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Leaves only after the user confirms, by calling the superclass's back handling;
        // cancelling keeps the screen and its data.
        CommonMethod.getAlertDialog(mContext, "提示", mCancelHint, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityPublishDiscussPost.super.onBackPressed();
                    }
                }, "取消", null).show();
    }

    /**
     * Receives the editor's picture sources for model 1 and resets the counters before any report
     * can arrive. With no sources, the content is submitted right away and no dialog or event is
     * involved.
     */
    @Override
    public void uploadimgs(String[] imgs) {
        mModel1ImgCount = imgs.length;
        mModel1ImgUploadedCount = 0;
        mModel1UploadFailed = false;
        if (mModel1ImgCount > 0) {
            mUploadImgDialog = MyProgressDialog.createDialog(mContext, "上传图片...");
            mUploadImgDialog.show();
            uploadModel1Img(imgs);
        } else {
            submitModel1Data();
        }
    }

    private void uploadModel1Img(String[] srcs) {
        HashMap<String, String> urlmap = new HashMap<>();
        urlmap.put("r", "newfbgkjsb/uploadimg");
        mTempFileList = new ArrayList<>();
        for (String src : srcs) {
            // The source is URL-decoded first, because the decoded string is both the path to read
            // and the exact text replaced in mModel1Content.
            final String decodeSrc = Uri.decode(src);
            String fileUrl = decodeSrc;
            if (decodeSrc.indexOf("file://") == 0) {
                fileUrl = decodeSrc.substring(7);
                File tempFile = CommonMethod.createNewImageFile(mContext);
                ImageUtils.compressImageToFile(fileUrl, tempFile, 50);
                mTempFileList.add(tempFile.getPath());
                if (tempFile.exists()) {
                    HttpUtils.uploadFile(urlmap, tempFile, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mModel1UploadFailed = true;
                            EventBus.getDefault().post(new DisMessage(1));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Only a reply that hands back the image's URL counts as uploaded.
                            boolean uploaded = false;
                            if (!TextUtils.isEmpty(response)) {
                                ModelJsonEncode encode = CommonMethod.getJsonEncode(response);
                                if (encode != null && encode.getError() == 0) {
                                    // A successful reply carries its payload encrypted; it is
                                    // decrypted with the reply's own iv before img_url is read.
                                    String result = ThreeDESUtil.des3DecodeCBC(encode.getIv(), encode.getCode());
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        String url = json.getString("img_url");

                                        // Replaces every occurrence of this source in the HTML, so
                                        // a picture used twice in the content gets the same URL in
                                        // both places.
                                        mModel1Content = mModel1Content.replace(decodeSrc, url);
                                        uploaded = true;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (!uploaded) {
                                mModel1UploadFailed = true;
                            }
                            EventBus.getDefault().post(new DisMessage(1));
                        }
                    });
                } else {
                    EventBus.getDefault().post(new DisMessage(1));
                }
            } else {
                EventBus.getDefault().post(new DisMessage(1));
            }
        }
    }

    /**
     * Posts the model 1 content to the add or update endpoint. room_id is always included, and
     * post_id only when editing.
     */
    private void submitModel1Data() {
        String r;
        HashMap<String, String> urlParams = new HashMap<>();
        if (mPostId == -1) {
            r = "expertstudio/addpostnew";
        } else {
            r = "three_Five_Expertstudio/updatedpost";
            urlParams.put("post_id", "" + mPostId);
        }
        urlParams.put("room_id", "" + mRoomId);
        urlParams.put("type_id", "" + mType);
        urlParams.put("title", metTitle.getText().toString().trim());
        urlParams.put("diagnose", mModel1Content);
        if (mType == 2) {
            urlParams.put("label_id", CommonMethod.getStringByList(mSelectedLabelId));
        }

        new SimpleTextRequest().post(r,
                urlParams, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode modelJsonEncode) {
                        mUploading = false;
                        CommonMethod.showToast(mContext,
                                modelJsonEncode == null ?
                                        getString(R.string.submit_error) : modelJsonEncode.getMsg());
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        mUploading = false;
                        deleteImg();
                        // A new post takes its id from the reply to open the detail screen, and a
                        // parse failure leaves the screen open. An edit reuses the known id.
                        if (mPostId == -1) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int postId = json.getInt("post_id");
                                ActivityPostDiscussInfo.startActivityPostInfo(mContext, postId, 0);
                                setResult(RESULT_OK);
                                finish();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ActivityPostDiscussInfo.startActivityPostInfo(mContext, mPostId, 0);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }
}
