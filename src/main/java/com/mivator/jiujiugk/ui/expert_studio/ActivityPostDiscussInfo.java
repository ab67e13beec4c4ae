/*
 * Shows one case post from an expert studio together with its comments, and lets the user praise,
 * collect, share, report, comment with images, or reply to a comment. initView reads the post and
 * room ids from the intent, builds a header view for the post above a paged comment list, and
 * starts loadTopData for the header and loadCommentData for page 1; pull-to-refresh repeats both
 * calls. A top-level comment is posted first, and its picked images are then uploaded one at a
 * time, with mHandler advancing mUploadedCount until submitSuccess inserts the comment locally. A
 * reply goes to a second endpoint and updates the clicked comment in place. Share title, text and
 * thumbnail are collected while the post loads, and fall back to app resources when they are still
 * empty.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelComment;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.bean.ModelMenu;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.bean.ModelPostImg;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.common.HtmlAndNative;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.common.PictureUtil;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityPicture;
import com.mivator.jiujiugk.ui.common.ActivityReport;
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.common.GetImageBaseActivity;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.MyWrapRecyclerView;
import com.mivator.jiujiugk.widget.RecyclerViewDecoration;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病例的详情及评论
 */
public class ActivityPostDiscussInfo extends GetImageBaseActivity implements View.OnClickListener {

    /**
     * Only the pull-down refresh is used here; loading further pages is driven by the adapter's
     * own load-more listener.
     */
    private PullToRefreshLayout refreshLayout;

    /**
     * Header text views, bound in initHeaderView and initPostInfo and filled from the detail
     * response by setBaseData and setPostData.
     */
    private TextView mtvAuthor, mtvTime, mtvTitle, mtvSex, mtvAge, mtvZhusu, mtvInspect, mtvZhenduan, mtvDiscuss, mtvXianbingshi, mtvBeizhu;
    private TextView mtvReadCount, mtvDiscussCount, mtvPraise;
    private ImageView mivPraise, mivTop, mivEssence;
    private WebView mwbContent;
    /**
     * Three-column grids for the post's getBefore_img, getNow_img and getAfter_img lists, in that
     * order.
     */
    private RecyclerView mrvImgs1, mrvImgs2, mrvImgs3;

    /**
     * Section containers inside the header; initPostInfo hides them all, and setPostData shows
     * only those whose field has content.
     */
    private LinearLayout mllPatientInfo, mllZhusu, mllInspect, mllZhenduan, mllDiscuss, mllXianbingshi, mllBeizhu, mllLoading, mllAllContent;
    private LinearLayout mllShuqian, mllShuzhong, mllShuhou;

    /**
     * Backing list shared with mAdapter. Because the header is added to the recycler view, list
     * index i is adapter position i + 1, which is why every notify call below adds one.
     */
    private ArrayList<ModelComment> mComments;
    private AdapterPostComment mAdapter;

    /**
     * Holds -1 when the intent carries no post id; initView then shows an error, but loading still
     * proceeds with that value.
     */
    private int mPostId;
    /**
     * Parsed comment count, or -1 when the server text is not an integer; in that case the raw
     * string is shown and never incremented.
     */
    private int mCommentCount;
    //接口带回的评论数
    private String mCommentCountStr;
    /**
     * Parsed praise count, or -1 when the server text is not an integer; setPraise and doPraise
     * then fall back to the raw string.
     */
    private int mPraiseCount;
    //接口带回的点赞数
    private String mPraiseCountStr;
    /**
     * 1 when the current user has praised the post; any other value counts as not praised.
     */
    private int mIsPraise;
    /**
     * Author's user id from the detail response, used to open the author's profile when the name
     * is tapped.
     */
    private int mUserId;
    /**
     * Current comment page, starting at 1. Load-more raises it before the request, and a failed
     * request lowers it again.
     */
    private int mPage;
    /**
     * Increments with every comment request. Each callback compares its captured id with this
     * field, so only the newest request may change the list; a refresh started during a load-more
     * makes the older response return early.
     */
    private int mRequestId;
    /**
     * Index in mComments of the comment being replied to, or -1 when the input writes a new
     * top-level comment.
     */
    private int mClickPosition;
    /**
     * Id of the comment being replied to. -1 makes submitComment post a top-level comment; any
     * other value posts a reply.
     */
    private int replyCommentId;
    /**
     * Starts from the intent extra and is replaced by the room id in the detail response. A value
     * above 0 together with a non-member user makes the comment button ask the user to join first.
     */
    private int mRoomID;   //帖子对应的工作室的id

    /**
     * Share fields filled while the post loads. The share handlers replace empty image and content
     * values with the logo URL and slogan resources, and those replacements persist.
     */
    private String mShareTitle;
    private String mShareImg;
    private String mShareContent;
    /**
     * 1 when the post is collected, 0 otherwise. collect sends the opposite value and flips this
     * field only after the server confirms.
     */
    private int mCurrentCollectState;
    /**
     * Popup menu items with ids 0 collect, 1 share, 2 report. checkOptionMenu rewrites item 0 to
     * match the collect state.
     */
    private ArrayList<ModelMenu> menus;

    /**
     * Horizontal strip of images picked for the next top-level comment, opened by mivOpenImg and
     * hidden while the soft keyboard is up.
     */
    private RecyclerView mrvCommentImg;
    private AdapterImgPublishDiscuss mAdapterCommentImg;
    private LinearLayoutManager mCommentImgLayoutManager;
    private ImageView mivOpenImg;
    /**
     * Comment input. Its hint and the visibility of the cancel button show whether it targets the
     * post or a reply.
     */
    private EditText metComment;
    private TextView mtvCancel;
    /**
     * Overlay shown while the keyboard or image strip is open; tapping it closes them through
     * onClick.
     */
    private View mvClickHideInput;
    //软键盘弹起后，在不假如图片的情况下，点击某个view收回软键盘
    private boolean mIsShowImgLayout = false, mIsShowInputMethod = false;

    /**
     * Collect icon in the bottom bar, kept in sync with mCurrentCollectState.
     */
    private ImageView mivCollect;

    /**
     * Container of the comment image strip; the global layout listener and the image toggle switch
     * it between visible and gone.
     */
    private LinearLayout mllCommentImg, mllHanlder;
    /**
     * Root layout whose height is compared with the window's root view height to detect the soft
     * keyboard.
     */
    private View mrlRoot;
    private ArrayList<String> mCommentImgPaths;
    /**
     * mCommentId is the server id of the comment just posted, which every image upload refers to.
     * mUploadedCount is the index of the next image to upload and is reset to 0 in submitSuccess.
     */
    private int mCommentId, mUploadedCount = 0;
    /**
     * Path of the compressed copy of the image being uploaded. The same target file is reused for
     * each image and deleted after the last upload.
     */
    private String mTempFilePath;
    /**
     * Progress dialog shared by both submit paths. It is dismissed by the failure callbacks, by
     * submitSuccess, or by replySuccess.
     */
    private AlertDialog mProgressDialog;

    /**
     * Entry point for other screens. The post id and room id are passed as extras that initView
     * reads back, with -1 as the default for each.
     */
    public static void startActivityPostInfo(Context context, int postId, int roomId) {
        Intent intent = new Intent(context, ActivityPostDiscussInfo.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("room_id", roomId);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("病例详情");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_post_discuss_info);
        initView();
    }

    private void initView() {
        // Starts in top-level comment mode, with no comment selected for a reply.
        replyCommentId = -1;
        mClickPosition = -1;
        mPostId = getIntent().getIntExtra("post_id", -1);
        mRoomID = getIntent().getIntExtra("room_id", -1);
        if (mPostId == -1) {
            CommonMethod.showTransferParameterError(this, "获取病例信息失败，请返回重试");
        }

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrl_post);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Resetting to page 1 makes the comment success callback clear the list before
                // adding the fresh items.
                mPage = 1;
                loadTopData();
                loadCommentData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });

        // Inflated without a parent and added below as the recycler header, which moves every
        // comment one adapter position down.
        View header = LayoutInflater.from(mContext).inflate(R.layout.header_post_top, null);
        initHeaderView(header);

        MyWrapRecyclerView recyclerView = (MyWrapRecyclerView) findViewById(R.id.rv_discuss_comment);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mComments = new ArrayList<>();
        mAdapter = new AdapterPostComment(mContext, recyclerView, mComments);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The page is raised before the request. The failure callback lowers it again so
                // the next load-more retries the same page.
                mPage++;
                loadCommentData();
            }
        });
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position indexes mComments directly, unlike the notify calls, which add one for
                // the header.
                ModelComment comment = mComments.get(position);
                if (comment != null) {
                    // Tapping the same comment again keeps the typed text. Tapping a different one
                    // clears the text, retargets the reply, and hides the image button because
                    // replies carry no images.
                    if (position != mClickPosition) {
                        metComment.setText("");
                        mClickPosition = position;
                        replyCommentId = comment.getId();
                        mivOpenImg.setVisibility(View.GONE);
                        metComment.setHint("回复" + comment.getIssuer());
                        mtvCancel.setVisibility(View.VISIBLE);
                    }
                    // Focus is forced and the keyboard is requested, so tapping a comment goes
                    // straight to typing the reply.
                    metComment.setFocusable(true);
                    metComment.setFocusableInTouchMode(true);
                    metComment.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) metComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(metComment, 0);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.addHeaderView(header);

        initMenu();

        // Both loads start here, before the comment bar views below are looked up.
        mPage = 1;
        loadTopData();
        loadCommentData();

        mvClickHideInput = findViewById(R.id.v_click_hide);
        mvClickHideInput.setOnClickListener(this);
        mrlRoot = findViewById(R.id.rl_root);
        // Treats a height gap above 500 px between the window root view and mrlRoot as an open
        // keyboard. For example, 1920 minus 1100 is 820, so the strip is hidden and the overlay
        // shown; a gap of 0 restores the strip only if the user had opened it.
        mrlRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int changeHeight = mrlRoot.getRootView().getHeight() - mrlRoot.getHeight();
                if (changeHeight > 500) {
                    mIsShowInputMethod = true;
                    mllCommentImg.setVisibility(View.GONE);
                    mvClickHideInput.setVisibility(View.VISIBLE);
                } else {
                    mIsShowInputMethod = false;
                    if (mIsShowImgLayout) {
                        mvClickHideInput.setVisibility(View.VISIBLE);
                        mllCommentImg.setVisibility(View.VISIBLE);
                    } else {
                        mvClickHideInput.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Horizontal layout manager kept in a field so the picker callbacks can scroll to the end
        // of the strip.
        mCommentImgLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mllCommentImg = (LinearLayout) findViewById(R.id.ll_img);
        mrvCommentImg = (RecyclerView) findViewById(R.id.rv_comment_img);
        mrvCommentImg.setLayoutManager(mCommentImgLayoutManager);
        mivOpenImg = (ImageView) findViewById(R.id.iv_open_img);
        mivOpenImg.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        metComment = (EditText) findViewById(R.id.et_comment);
        mtvCancel = (TextView) findViewById(R.id.tv_cancel);
        mtvCancel.setOnClickListener(this);
        mCommentImgPaths = new ArrayList<>();
        mAdapterCommentImg = new AdapterImgPublishDiscuss(mContext, mCommentImgPaths);
        mAdapterCommentImg.setOnImgClickListener(new AdapterImgPublishDiscuss.OnImgClickListener() {
            @Override
            public void onImgClick(int position) {
                // Positions past the last path belong to the add cell, which opens the picker with
                // the same arguments as onAddImgClick; a real image opens the full-screen viewer.
                if (position < mCommentImgPaths.size()) {
                    ActivityPicture.startActivityPicture(mContext, mCommentImgPaths.get(position), false);
                } else {
                    showSelectionImgDialog(10, 0);
                }
            }

            @Override
            public void onDeleteClick(int position) {
                // Only the path list changes; the adapter is fully refreshed because it reads from
                // the same list.
                mCommentImgPaths.remove(position);
                mAdapterCommentImg.notifyDataSetChanged();
            }

            @Override
            public void onAddImgClick() {
                showSelectionImgDialog(10, 0);
            }
        });
        mrvCommentImg.setAdapter(mAdapterCommentImg);

        mivCollect = (ImageView) findViewById(R.id.iv_collect);
        findViewById(R.id.ll_collect).setOnClickListener(this);
        findViewById(R.id.ll_comment_click).setOnClickListener(this);

        mllHanlder = (LinearLayout) findViewById(R.id.ll_handler);
    }

    /**
     * Builds the three title-bar popup items, 120 dp wide. The switch below dispatches on each
     * item's id, not on its position.
     */
    private void initMenu() {
        menus = new ArrayList<>();
        ModelMenu menu0 = new ModelMenu();
        menu0.setId(0);
        menu0.setImg(R.mipmap.ic_collect_gray);
        menu0.setText("收藏");
        menus.add(menu0);
        ModelMenu menu1 = new ModelMenu();
        menu1.setId(1);
        menu1.setImg(R.mipmap.navibar_share_b);
        menu1.setText("分享");
        menus.add(menu1);
        ModelMenu menu2 = new ModelMenu();
        menu2.setId(2);
        menu2.setImg(R.mipmap.ic_report);
        menu2.setText("举报");
        menus.add(menu2);
        setTitleRightMenu(menus, CompatUtils.dp2px(mContext, 120), new BaseActivity.OnMenuClickListener() {
            @Override
            public void onMenuClick(ModelMenu menu, PopupWindow popupWindow) {
                switch (menu.getId()) {
                    case 0:
                        collect();
                        break;
                    case 1:
                        // Defaults are written back into the share fields, so later share actions
                        // reuse them.
                        if (TextUtils.isEmpty(mShareImg)) {
                            mShareImg = getString(R.string.logo_url);
                        }
                        if (TextUtils.isEmpty(mShareContent)) {
                            mShareContent = getString(R.string.slogan);
                        }
                        CommonMethod.share(ActivityPostDiscussInfo.this, mShareTitle, getShareUrl(), mShareImg, mShareContent);
                        break;
                    case 2:
                        ActivityReport.startActivityReport(mContext, mPostId);
                        break;
                }
                // The popup closes after any item is chosen, whichever branch ran.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 详情接口中有返回是否收藏，则需要在获取成功后检查下
     */
    private void checkOptionMenu() {
        // Returns early if called before the menu list and the comment image adapter exist.
        // Otherwise item 0's icon, text and activated flag follow mCurrentCollectState, and only
        // that popup row is redrawn.
        if (menus == null || mAdapterCommentImg == null) return;
        if (mCurrentCollectState == 1) {
            menus.get(0).setImg(R.mipmap.ic_collect_green);
            menus.get(0).setText("取消收藏");
            menus.get(0).setActivated(true);
            mAdapterPopupMenu.notifyItemChanged(0);
        } else {
            menus.get(0).setImg(R.mipmap.ic_collect_gray);
            menus.get(0).setText("收藏");
            menus.get(0).setActivated(false);
            mAdapterPopupMenu.notifyItemChanged(0);
        }
    }

    /**
     * Camera and gallery results are both appended to mCommentImgPaths. Scrolling to position size
     * brings the trailing add cell into view; with 2 paths it scrolls to position 2.
     */
    @Override
    protected OnImagesSelectedListener getOnImagesSelectedListener() {
        return new OnImagesSelectedListener() {
            @Override
            public void onCameraGetImage(String imagePath, int listenerTag) {
                if (mCommentImgPaths == null) {
                    mCommentImgPaths = new ArrayList<>();
                }
                mCommentImgPaths.add(imagePath);
                mAdapterCommentImg.notifyDataSetChanged();
                mCommentImgLayoutManager.scrollToPositionWithOffset(mCommentImgPaths.size(), 0);
            }

            @Override
            public void onImagesSelected(List<String> paths, int listenerTag) {
                if (mCommentImgPaths == null) {
                    mCommentImgPaths = new ArrayList<>();
                }
                mCommentImgPaths.addAll(paths);
                mAdapterCommentImg.notifyDataSetChanged();
                mCommentImgLayoutManager.scrollToPositionWithOffset(mCommentImgPaths.size(), 0);
            }
        };
    }

    /**
     * Binds the header views and routes taps on the author name, the praise area and the four
     * share buttons to onClick.
     */
    private void initHeaderView(View header) {
        mtvAuthor = (TextView) header.findViewById(R.id.tv_author);
        mivTop = (ImageView) header.findViewById(R.id.iv_top);
        mivEssence = (ImageView) header.findViewById(R.id.iv_fine);
        mtvTime = (TextView) header.findViewById(R.id.tv_time);
        mtvTitle = (TextView) header.findViewById(R.id.tv_title);

        // Binds the post-body sections, which start hidden until setPostData fills them.
        initPostInfo(header);

        mtvReadCount = (TextView) header.findViewById(R.id.tv_read);
        mtvDiscussCount = (TextView) header.findViewById(R.id.tv_discuss_number);
        mivPraise = (ImageView) header.findViewById(R.id.iv_praise);
        mtvPraise = (TextView) header.findViewById(R.id.tv_praise_number);

        header.findViewById(R.id.ll_praise).setOnClickListener(this);

        mllAllContent = (LinearLayout) header.findViewById(R.id.ll_all_content);
        mllLoading = (LinearLayout) header.findViewById(R.id.ll_loading);

        mtvAuthor.setOnClickListener(this);
        header.findViewById(R.id.ll_share_wx).setOnClickListener(this);
        header.findViewById(R.id.ll_share_pyq).setOnClickListener(this);
        header.findViewById(R.id.ll_share_qq).setOnClickListener(this);
        header.findViewById(R.id.ll_share_more).setOnClickListener(this);
    }

    /**
     * Every section and the WebView start hidden, so a post only shows the parts its detail
     * response fills.
     */
    private void initPostInfo(View header) {
        mllPatientInfo = (LinearLayout) header.findViewById(R.id.ll_patient_info);
        mllZhusu = (LinearLayout) header.findViewById(R.id.ll_zhusu);
        mllInspect = (LinearLayout) header.findViewById(R.id.ll_inspect);
        mllShuqian = (LinearLayout) header.findViewById(R.id.ll_shuqian);
        mllZhenduan = (LinearLayout) header.findViewById(R.id.ll_zhenduan);
        mllShuzhong = (LinearLayout) header.findViewById(R.id.ll_shuzhong);
        mllShuhou = (LinearLayout) header.findViewById(R.id.ll_shuhou);
        mllDiscuss = (LinearLayout) header.findViewById(R.id.ll_discuss);
        mllXianbingshi = (LinearLayout) header.findViewById(R.id.ll_xianbingshi);
        mllBeizhu = (LinearLayout) header.findViewById(R.id.ll_beizhu);

        mllPatientInfo.setVisibility(View.GONE);
        mllZhusu.setVisibility(View.GONE);
        mllInspect.setVisibility(View.GONE);
        mllShuqian.setVisibility(View.GONE);
        mllZhenduan.setVisibility(View.GONE);
        mllShuzhong.setVisibility(View.GONE);
        mllShuhou.setVisibility(View.GONE);
        mllDiscuss.setVisibility(View.GONE);
        mllXianbingshi.setVisibility(View.GONE);
        mllBeizhu.setVisibility(View.GONE);

        mtvSex = (TextView) header.findViewById(R.id.tv_patient_sex);
        mtvAge = (TextView) header.findViewById(R.id.tv_patient_age);
        mtvZhusu = (TextView) header.findViewById(R.id.tv_zhusu);
        mtvInspect = (TextView) header.findViewById(R.id.tv_inspect);
        mtvZhenduan = (TextView) header.findViewById(R.id.tv_zhenduan);
        mtvDiscuss = (TextView) header.findViewById(R.id.tv_discuss);
        mtvXianbingshi = (TextView) header.findViewById(R.id.tv_xianbingshi);
        mtvBeizhu = (TextView) header.findViewById(R.id.tv_beizhu);

        mrvImgs1 = (RecyclerView) header.findViewById(R.id.rv_imgs1);
        // Three-column grids wrapped in ForbidScrollGridLayoutManager, with focus disabled so the
        // grids do not take focus inside the outer list.
        mrvImgs1.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 3));
        mrvImgs1.addItemDecoration(new RecyclerViewDecoration(6, CommonMethod.getColor(mContext, R.color.white), 2));
        mrvImgs1.setFocusable(false);
        mrvImgs2 = (RecyclerView) header.findViewById(R.id.rv_imgs2);
        mrvImgs2.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 3));
        mrvImgs2.addItemDecoration(new RecyclerViewDecoration(6, CommonMethod.getColor(mContext, R.color.white), 2));
        mrvImgs2.setFocusable(false);
        mrvImgs3 = (RecyclerView) header.findViewById(R.id.rv_imgs3);
        mrvImgs3.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 3));
        mrvImgs3.addItemDecoration(new RecyclerViewDecoration(1, CommonMethod.getColor(mContext, R.color.white), 2));
        mrvImgs3.setFocusable(false);

        mwbContent = (WebView) header.findViewById(R.id.wb_content);
        // The WebView stays hidden unless the detail has HTML diagnose content. The bridge is
        // registered before any content loads; the script that setPostData appends calls
        // window.htmlAndNative.showBig when an image is tapped.
        mwbContent.setVisibility(View.GONE);
        //注入JS
        HtmlAndNative.setJsInterface(mContext, mwbContent);
    }

    /**
     * Fills the header's author, time, badges, counts, title and collect state, and keeps the raw
     * count strings as fallbacks when they cannot be parsed.
     */
    private void setBaseData(ModelMedicalDiscuss discuss) {
        mUserId = discuss.getUser_id();
        mtvAuthor.setText(discuss.getUser_name());
        mtvTime.setText(discuss.getTime());
        mPraiseCountStr = discuss.getPraise();
        mCommentCountStr = discuss.getDiscuss_count();
        if (discuss.getIs_essence() == 1) {
            mivEssence.setVisibility(View.VISIBLE);
        } else {
            mivEssence.setVisibility(View.GONE);
        }
        if (discuss.getIs_up() == 1) {
            mivTop.setVisibility(View.VISIBLE);
        } else {
            mivTop.setVisibility(View.GONE);
        }
        if (discuss.getIs_collect() == 1) {
            mivCollect.setImageResource(R.mipmap.icon_collected_white);
        } else {
            mivCollect.setImageResource(R.mipmap.icon_collect_s);
        }
        // A count that is not a plain integer becomes -1. setPraise then shows the raw string, and
        // doPraise leaves the count unchanged.
        try {
            mPraiseCount = Integer.parseInt(discuss.getPraise());
        } catch (Exception e) {
            mPraiseCount = -1;
        }
        mIsPraise = discuss.getIs_praise();
        setPraise();
        mtvReadCount.setText(discuss.getReading());
        try {
            mCommentCount = Integer.parseInt(discuss.getDiscuss_count());
        } catch (Exception e) {
            mCommentCount = -1;
        }
        mtvDiscussCount.setText(discuss.getDiscuss_count());
        mtvTitle.setText(discuss.getTitle());
        mShareTitle = discuss.getTitle();

        // The collect state from the detail drives both the bottom-bar icon set above and the
        // popup menu's first item.
        mCurrentCollectState = discuss.getIs_collect();
        checkOptionMenu();
    }

    /**
     * Applies the praise state to the icon and the text color, then shows the count. The praised
     * branch plays a 200 ms scale to 1.5x around the icon center and reverses once, so the icon
     * grows and returns over about 400 ms.
     */
    private void setPraise() {
        if (mIsPraise == 1) {
            mivPraise.setImageResource(R.mipmap.ic_praise_a);
            ScaleAnimation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(1);
            mivPraise.setAnimation(animation);
            mtvPraise.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
        } else {
            mivPraise.setImageResource(R.mipmap.ic_praise_u);
            mtvPraise.setTextColor(CommonMethod.getColor(mContext, R.color.color_text_gray));
        }
        // Prefers the parsed count, which doPraise keeps current; -1 means only the server's raw
        // text can be shown.
        if (mPraiseCount > -1) {
            mtvPraise.setText(mPraiseCount + "");
        } else {
            mtvPraise.setText(mPraiseCountStr);
        }
    }

    /**
     * Chooses between two layouts. Non-empty HTML diagnose goes into the WebView; otherwise each
     * non-empty structured field shows its section. Share text and thumbnail are picked along the
     * way.
     */
    private void setPostData(ModelMedicalDiscuss discuss) {
        // Patient info is hidden only when both sex and age are 0. Sex 1 and 2 get labels and any
        // other value hides the sex view; age 0 leaves the age text unset.
        if (discuss.getPatient_age() == 0 && discuss.getPatient_sex() == 0) {
            mllPatientInfo.setVisibility(View.GONE);
        } else {
            mllPatientInfo.setVisibility(View.VISIBLE);
            if (discuss.getPatient_sex() == 1) {
                mtvSex.setText("男");
            } else if (discuss.getPatient_sex() == 2) {
                mtvSex.setText("女");
            } else {
                mtvSex.setVisibility(View.GONE);
            }
            if (discuss.getPatient_age() != 0) {
                mtvAge.setText(discuss.getPatient_age() + "岁");
            }
        }
        // The room id in the detail replaces the intent extra, so the join check in onClick uses
        // the post's own room.
        mRoomID = discuss.getRoom_id();

        // Falls back to a lookup by id if initPostInfo has not bound the WebView.
        if (mwbContent == null) {
            mwbContent = (WebView) findViewById(R.id.wb_content);
        }
        //默认分享
        mShareContent = discuss.getComplaint();
        if (discuss.getBefore_img() != null && discuss.getBefore_img().size() > 0) {
            mShareImg = discuss.getBefore_img().get(0).getSmall_img();
        }
        // With HTML diagnose content, only the WebView is shown and the structured sections stay
        // hidden.
        if (!TextUtils.isEmpty(discuss.getDiagnose())) {
            //取消html获取焦点
            mwbContent.setFocusable(false);
            mwbContent.setFocusableInTouchMode(false);
            // The appended script attaches a click handler to every img tag. The inner function
            // captures each src, so each tap passes its own image URL to showBig rather than the
            // last one in the loop.
            mwbContent.loadDataWithBaseURL(null, discuss.getDiagnose() + "<script>var imgs = document.getElementsByTagName('img');" +
                    "for(var i=0;i<imgs.length;i++){var url = imgs[i].src;" +
                    "(function(u){imgs[i].addEventListener('click', function(){" +
                    "window.htmlAndNative.showBig(u);},false);" +
                    "})(url);};</script>", "text/html", "UTF-8", null);
            //页面加载完成后重新测量WebView
            mwbContent.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Measures with unspecified width and height after load so the WebView takes
                    // the height of its content inside the list header.
                    int w = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    mwbContent.measure(w, h);
                }
            });
            mwbContent.setVisibility(View.VISIBLE);
            // Without a complaint, the share text comes from getContent: img tags become a
            // placeholder and the rest is converted from HTML to plain text. For example, a<img
            // src=x>b becomes a[图片]b.
            if (TextUtils.isEmpty(mShareContent)) {
                String regMatchTag = "<img\\b[^>]*>";
                Pattern p = Pattern.compile(regMatchTag);
                String content = p.matcher(discuss.getContent()).replaceAll("[图片]");
                mShareContent = Html.fromHtml(content).toString();
            }
        } else {
            mwbContent.setVisibility(View.GONE);
            // Each non-empty field shows its section and becomes the share text only if nothing
            // earlier set it. The order of preference is complaint, getHpi, inspect, content,
            // getDiscuss, note.
            if (!TextUtils.isEmpty(discuss.getComplaint())) {
                mllZhusu.setVisibility(View.VISIBLE);
                mtvZhusu.setText(discuss.getComplaint());
                mShareContent = discuss.getComplaint();
            }
            if (!TextUtils.isEmpty(discuss.getHpi())) {
                mtvXianbingshi.setText(discuss.getHpi());
                mllXianbingshi.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mShareContent)) {
                    mShareContent = discuss.getHpi();
                }
            }
            if (!TextUtils.isEmpty(discuss.getInspect())) {
                mllInspect.setVisibility(View.VISIBLE);
                mtvInspect.setText(discuss.getInspect());
                if (TextUtils.isEmpty(mShareContent)) {
                    mShareContent = discuss.getInspect();
                }
            }
            // The first image of the first non-empty list, checked as before, now, then after,
            // becomes the share thumbnail if none was set.
            if (discuss.getBefore_img() != null && discuss.getBefore_img().size() > 0) {
                mllShuqian.setVisibility(View.VISIBLE);
                AdapterPostImage adapter = new AdapterPostImage(mContext, discuss.getBefore_img());
                mrvImgs1.setAdapter(adapter);
                if (TextUtils.isEmpty(mShareImg)) {
                    mShareImg = discuss.getBefore_img().get(0).getSmall_img();
                }
            } else {
                mllShuqian.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(discuss.getContent())) {
                mllZhenduan.setVisibility(View.VISIBLE);
                mtvZhenduan.setText(discuss.getContent());
                if (TextUtils.isEmpty(mShareContent)) {
                    mShareContent = discuss.getContent();
                }
            }

            if (discuss.getNow_img() != null && discuss.getNow_img().size() > 0) {
                mllShuzhong.setVisibility(View.VISIBLE);
                AdapterPostImage adapter = new AdapterPostImage(mContext, discuss.getNow_img());
                mrvImgs2.setAdapter(adapter);
                if (TextUtils.isEmpty(mShareImg)) {
                    mShareImg = discuss.getNow_img().get(0).getSmall_img();
                }
            } else {
                mllShuzhong.setVisibility(View.GONE);
            }

            if (discuss.getAfter_img() != null && discuss.getAfter_img().size() > 0) {
                mllShuhou.setVisibility(View.VISIBLE);
                AdapterPostImage adapter = new AdapterPostImage(mContext, discuss.getAfter_img());
                mrvImgs3.setAdapter(adapter);
                if (TextUtils.isEmpty(mShareImg)) {
                    mShareImg = discuss.getAfter_img().get(0).getSmall_img();
                }
            } else {
                mllShuhou.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(discuss.getDiscuss())) {
                mllDiscuss.setVisibility(View.VISIBLE);
                mtvDiscuss.setText(discuss.getDiscuss());
                if (TextUtils.isEmpty(mShareContent)) {
                    mShareContent = discuss.getDiscuss();
                }
            }

            if (!TextUtils.isEmpty(discuss.getNote())) {
                mtvBeizhu.setText(discuss.getNote());
                mllBeizhu.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mShareContent)) {
                    mShareContent = discuss.getNote();
                }
            }
        }
        // Removes tabs, line breaks and all other whitespace from the share text; for example "a
        // b\n c" becomes "abc".
        if (!TextUtils.isEmpty(mShareContent)) {
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            mShareContent = p.matcher(mShareContent).replaceAll("");
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the soft keyboard. The layout listener then reacts to the height
        // change by restoring the image strip if it was open.
        CommonMethod.hideInputMethod(mContext, v);
        switch (v.getId()) {
            case R.id.iv_open_img:
                // Toggles the image strip. Rotating the button by 45 degrees marks it as open, and
                // hideImgLayout rotates it back.
                if (!mIsShowImgLayout) {
                    mivOpenImg.setRotation(45);
                    mIsShowImgLayout = true;
                    mvClickHideInput.setVisibility(View.VISIBLE);
                    mllCommentImg.setVisibility(View.VISIBLE);
                } else {
                    hideImgLayout();
                }
                break;
            case R.id.ll_collect:
                collect();
                break;
            case R.id.ll_comment_click:
                // A post in a room (room id above 0) by a user whose member flag is not 1 asks the
                // user to join first. Otherwise the separate comment screen opens.
                if (mRoomID > 0 && CommonField.UserIsEsMember != 1) {
                    CommonMethod.getAlertDialog(mContext, "提示", "您还未加入专家工作室，加入后即可参与讨论，是否申请加入?",
                            "是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitApply();
                                }
                            }, "否", null).show();
                } else {
                    ActivitySendComment.startActivitySendComment(mContext, 0, 1, mPostId, "评论", 1);
                }
                break;
            case R.id.ll_praise:
                // Sends the opposite of the current praise state, so each tap toggles it.
                if (mIsPraise == 1) {
                    doPraise(0);
                } else {
                    doPraise(1);
                }
                break;
            case R.id.ll_share_more:
                if (TextUtils.isEmpty(mShareImg)) {
                    mShareImg = getString(R.string.logo_url);
                }
                if (TextUtils.isEmpty(mShareContent)) {
                    mShareContent = getString(R.string.slogan);
                }
                CommonMethod.share(this, mShareTitle, getShareUrl(), mShareImg, mShareContent);
                break;
            case R.id.ll_share_pyq:
                // The three direct-share buttons send the same web card from getShareWeb, each to
                // one fixed platform. The more button uses CommonMethod.share with the same title,
                // URL, image and text.
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(getShareWeb())
                        .share();
                break;
            case R.id.ll_share_qq:
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(getShareWeb())
                        .share();
                break;
            case R.id.ll_share_wx:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(getShareWeb())
                        .share();
                break;
            case R.id.tv_author:
                // Builds a minimal user model from the author's id and displayed name to open the
                // profile screen.
                ModelOtherUser otherUser = new ModelOtherUser(mUserId, 0, mtvAuthor.getText().toString(), "", "");
                ActivityUserInfo.startActivityUserInfo(mContext, otherUser, v);
                break;
            case R.id.tv_cancel:
                resetEditText();
                break;
            case R.id.tv_submit:
                submitComment();
                break;
            // Overlay tap. The overlay is hidden first. If the keyboard is already down and the
            // strip is open, the strip closes too; if the strip is still open, the overlay is
            // shown again so the next tap can close it.
            case R.id.v_click_hide:
                mvClickHideInput.setVisibility(View.INVISIBLE);
                if (!mIsShowInputMethod && mIsShowImgLayout) {
                    mivOpenImg.setRotation(0);
                    mIsShowImgLayout = false;
                    mllCommentImg.setVisibility(View.GONE);
                }
                if (mIsShowImgLayout) {
                    mvClickHideInput.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Closes the image strip and its overlay, and rotates the toggle button back to 0 degrees.
     */
    private void hideImgLayout() {
        mivOpenImg.setRotation(0);
        mIsShowImgLayout = false;
        mllCommentImg.setVisibility(View.GONE);
        mvClickHideInput.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the input to top-level comment mode: no reply target, cancel hidden, image button
     * restored, text cleared, default hint.
     */
    private void resetEditText() {
        replyCommentId = -1;
        mClickPosition = -1;
        mtvCancel.setVisibility(View.GONE);
        mivOpenImg.setVisibility(View.VISIBLE);
        mvClickHideInput.setVisibility(View.INVISIBLE);
        metComment.setText("");
        metComment.setHint("我也说一句...");
    }

    /**
     * 友盟分享的网页内容
     */
    private UMWeb getShareWeb() {
        if (TextUtils.isEmpty(mShareImg)) {
            mShareImg = getString(R.string.logo_url);
        }
        UMImage image = new UMImage(this, mShareImg);
        UMWeb web = new UMWeb(getShareUrl());
        web.setTitle(mShareTitle);
        web.setThumb(image);
        if (TextUtils.isEmpty(mShareContent)) {
            mShareContent = getString(R.string.slogan);
        }
        web.setDescription(mShareContent);
        return web;
    }

    /**
     * 获取分享的URL
     *
     * @return 拼接后完成URL
     */
    private String getShareUrl() {
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "expertstudio/postshare");
        String iv = CommonMethod.getKeyIV();
        String code = ThreeDESUtil.des3EncodeCBC(iv, "{\"post_id\":" + mPostId + "}");
        urlParams.put("iv", iv);
        urlParams.put("code", code);
        return HttpUtils.getURL(urlParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    ModelComment comment = data.getParcelableExtra("comment");
                    if (comment != null) {
                        mComments.add(0, comment);
                        mAdapter.notifyOneItemInserted(1);
                        // The comment count grows only when it was parsed; otherwise the raw
                        // server string is shown again.
                        if (mCommentCount > -1) {
                            mCommentCount++;
                            mtvDiscussCount.setText(mCommentCount + "");
                        } else {
                            mtvDiscussCount.setText(mCommentCountStr);
                        }
                    }
                }
            } else if (requestCode == 2) {
                if (data != null) {
                    int position = data.getIntExtra("position", -1);
                    if (position > -1) {
                        ModelComment comment = data.getParcelableExtra("comment");
                        if (comment != null) {
                            mComments.get(position).setIssuer_two(comment.getIssuer());
                            mComments.get(position).setContent_two(comment.getContent());
                            // Mirrors replySuccess: the latest reply's author and text are stored
                            // on the parent comment, and its reply count rises by one.
                            mComments.get(position).setReply_count(mComments.get(position).getReply_count() + 1);
                            mAdapter.notifyOneItemChanged(position + 1);
                        }
                    }
                }
            } else if (requestCode == 0) {
                if (data != null) {
                    ModelComment comment = data.getParcelableExtra("comment");
                    int position = data.getIntExtra("position", -1);
                    if (comment != null && position > -1) {
                        mComments.set(position, comment);
                        mAdapter.notifyOneItemChanged(position + 1);
                    }
                }
            }
        }
    }

    @OnNetworkConnected
    private void loadTopData() {

        // Shows a blocking progress dialog until the header request returns. On failure only the
        // dialog closes, so the loading placeholder stays on screen.
        final AlertDialog progress = MyProgressDialog.createDialog(mContext, getString(R.string.loading));
        progress.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", mPostId + "");
        new SimpleTextRequest().execute("three_Five_Expertstudio/postapphead", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                progress.dismiss();
            }

            @Override
            public void onResultSuccess(String result) {
                progress.dismiss();
                // The loading placeholder is swapped for the content before parsing, so it is gone
                // even if Gson returns null.
                mllLoading.setVisibility(View.GONE);
                mllAllContent.setVisibility(View.VISIBLE);
                ModelMedicalDiscuss discuss = new Gson().fromJson(result, ModelMedicalDiscuss.class);
                if (discuss != null) {
                    // setBaseData runs before setPostData. Both read the same parsed model, and
                    // setPostData may replace mRoomID from it.
                    setBaseData(discuss);
                    setPostData(discuss);
                }
            }
        });
    }

    @OnNetworkConnected
    private void loadCommentData() {
        // Shows the adapter's loading footer and captures the new request id, which both callbacks
        // check before changing anything.
        mAdapter.showLoading(true);
        final int requestId = ++mRequestId;
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "expertstudiodiscuss/listone");
        urlParams.put("page", mPage + "");
        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", mPostId + "");
        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (requestId != mRequestId) {
                    return;
                }
                // Failure handling, including the empty-list hint and the refresh state, is
                // delegated to CommonMethod with the current page. The page is then lowered so
                // load-more retries it; for example, a failed page 3 leaves mPage at 2.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage, "快来写第一条评论");
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }
                // Ends the pull-to-refresh animation whichever page was loaded.
                refreshLayout.refreshFinish(0);
                ModelItems<ModelComment> modelResult = ModelItems.fromJson(result, ModelComment.class);
                if (modelResult == null) {
                    return;
                }
                // Page 1 replaces the list and later pages append, so a refresh never duplicates
                // comments.
                if (mPage == 1) {
                    mComments.clear();
                }
                mComments.addAll(modelResult.getItems());
                mAdapter.notifyDataChanged();
            }
        });
    }

    /**
     * 操作点赞数
     */
    private void doPraise(int setPraise) {
        // Updates the UI optimistically before the request. An unparsed count (-1) stays
        // untouched, and an unpraise never takes the count below 0.
        mIsPraise = setPraise;
        if (setPraise == 1) {
            if (mPraiseCount > -1) {
                mPraiseCount++;
            }
            setPraise();
        } else {
            if (mPraiseCount > -1) {
                mPraiseCount--;
                if (mPraiseCount < 0) {
                    mPraiseCount = 0;
                }
            }
            setPraise();
        }
        HashMap<String, String> params = new HashMap<>();
        // The post id is sent as discuss_id. The callback overrides nothing, so the server's
        // answer does not change the state already shown.
        params.put("discuss_id", mPostId + "");
        new SimpleTextRequest().execute("expertstudiodiscuss/praisepost", params, new SimpleTextRequest.RequestCallback() {
        });
    }

    /**
     * 收藏/取消收藏
     */
    private void collect() {
        // Runs only when CommonMethod reports a network. It sends the opposite of the current
        // state and, on success, flips the state, the icon and the popup menu together.
        if (CommonMethod.checkNetwork(mContext)) {
            showProgressDialog(getString(R.string.str_handing));
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", mPostId + "");
            params.put("is_collect", (mCurrentCollectState == 0 ? "1" : "0"));
            new SimpleTextRequest().execute("expertstudio/collect", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode encode) {
                    dismissProgressDialog();
                    CommonMethod.showToast(mContext, encode == null ? "收藏失败,请稍后再试" : encode.getMsg());
                }

                @Override
                public void onResultSuccess(String result) {
                    dismissProgressDialog();
                    if (mCurrentCollectState == 0) {
                        mCurrentCollectState = 1;
                        mivCollect.setImageResource(R.mipmap.icon_collected_white);
                        CommonMethod.showToast(mContext, "已收藏");
                    } else {
                        mCurrentCollectState = 0;
                        mivCollect.setImageResource(R.mipmap.icon_collect_s);
                        CommonMethod.showToast(mContext, "已取消收藏");
                    }
                    checkOptionMenu();
                }
            });
        }
    }

    /**
     * 发表评论
     */
    private void submitComment() {
        // Blank text after trimming shows a toast and sends nothing. Otherwise replyCommentId
        // chooses between a new top-level comment (-1) and a reply to the selected comment.
        final String comment = metComment.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            CommonMethod.showToast(mContext, "请先输入评论");
        } else if (CommonMethod.checkNetwork(mContext)) {
            mProgressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.submiting));
            mProgressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            String r;
            if (replyCommentId == -1) {
                r = "expertstudiodiscuss/stairone";
                params.put("post_id", mPostId + "");
                params.put("content", comment);
                new SimpleTextRequest().execute(r, params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode encode) {
                        mProgressDialog.dismiss();
                        CommonMethod.showToast(mContext, encode == null ? "评论失败，请稍后再试" : encode.getMsg());
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // An id above 0 means the comment was created. With no picked images
                            // it finishes at once; with images it starts the upload chain, whose
                            // uploads all refer to this id.
                            mCommentId = object.getInt("id");
                            if (mCommentId > 0) {
                                if (mCommentImgPaths != null && mCommentImgPaths.size() == 0) {
                                    submitSuccess();
                                } else {
                                    submitImg();
                                }
                            } else {
                                CommonMethod.showToast(mContext, "评论失败，请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                r = "expertstudiodiscuss/stairtwo";
                params.put("id", replyCommentId + "");
                params.put("content", comment);
                new SimpleTextRequest().execute(r, params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode encode) {
                        mProgressDialog.dismiss();
                        CommonMethod.showToast(mContext, encode == null ? "评论失败，请稍后再试" : encode.getMsg());
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int replyId = object.getInt("id");
                            if (replyId > 0) {
                                ModelComment modelComment = new ModelComment();
                                // The local reply model takes the user's real name, or, when that
                                // is empty, the mobile number with its middle masked: the first 3
                                // characters, four asterisks, then everything from index 7, so
                                // 12345678901 becomes 123****8901.
                                if (TextUtils.isEmpty(CommonField.user.getRealname())) {
                                    if (!TextUtils.isEmpty(CommonField.user.getMobile())) {
                                        modelComment.setIssuer(CommonField.user.getMobile().substring(0, 3) +
                                                "****" + CommonField.user.getMobile().substring(7));
                                    }
                                } else {
                                    modelComment.setIssuer(CommonField.user.getRealname());
                                }
                                modelComment.setContent(comment);
                                replySuccess(modelComment);
                            } else {
                                CommonMethod.showToast(mContext, "回复失败，请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void submitImg() {
        final HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "expertstudiodiscuss/staironeimg");

        HashMap<String, String> params = new HashMap<>();
        params.put("id", mCommentId + "");
        if (mUploadedCount < mCommentImgPaths.size()) {
            String imgPath = mCommentImgPaths.get(mUploadedCount);
            if (imgPath.indexOf("file://") == 0) {
                imgPath = imgPath.substring(7);
            }
            String targetPath = CommonMethod.getSDCardBaseDirectory() + "/compressPic.jpg";
            mTempFilePath = PictureUtil.compressImage(imgPath, targetPath, 50);
            File compressedPic = mTempFilePath == null ? null : new File(mTempFilePath);
            // Success, error, and a missing compressed file all send message 0, so one bad image
            // is skipped and the chain still reaches submitSuccess.
            if (compressedPic != null && compressedPic.exists()) {
                HttpUtils.uploadFile(urlParams, params, compressedPic, new StringCallback() {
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
     * Drives the image upload chain on the main thread. Each message 0 advances mUploadedCount and
     * uploads the next image; after the last one it deletes the shared compressed file and calls
     * submitSuccess. With 3 images, counts 1 and 2 call submitImg and count 3 finishes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mUploadedCount++;
                    if (mUploadedCount < mCommentImgPaths.size()) {
                        submitImg();
                    } else {
                        File file = mTempFilePath == null ? null : new File(mTempFilePath);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        submitSuccess();
                    }
                    break;
            }
        }
    };

    /**
     * Inserts the just-posted comment at the top with the current user's name and avatar. The text
     * is read from the input before it is cleared further down.
     */
    private void submitSuccess() {
        mProgressDialog.dismiss();
        CommonMethod.showToast(mContext, "评论成功");
        // The image paths are copied into a new list because mCommentImgPaths is cleared below,
        // and that would also empty the images of the inserted comment.
        ArrayList<String> mImgs = new ArrayList<>();
        mImgs.addAll(mCommentImgPaths);
        ModelComment comment = new ModelComment();
        comment.setId(mCommentId);
        comment.setIssuer(CommonField.user.getRealname());
        comment.setIssuer_img(CommonField.user.getAvatar());
        comment.setContent(metComment.getText().toString().trim());
        comment.setTime("刚刚");
        comment.setImg(mImgs);
        comment.setBig_img(mImgs);
        comment.setIs_praise(0);
        mComments.add(0, comment);
        mAdapter.notifyOneItemInserted(1);
        // The count is incremented only when the server value parsed as an integer; otherwise the
        // raw string is shown again.
        if (mCommentCount > -1) {
            mCommentCount++;
            mtvDiscussCount.setText(mCommentCount + "");
        } else {
            mtvDiscussCount.setText(mCommentCountStr);
        }
        metComment.setText("");
        mCommentImgPaths.clear();
        //下一条评论的图片从头开始上传
        mUploadedCount = 0;
        mAdapterCommentImg.notifyDataSetChanged();
        hideImgLayout();
    }

    /**
     * Updates the parent comment at mClickPosition with the new reply's author, text and reply
     * count. Adapter position is mClickPosition + 1 because of the header. resetEditText then
     * returns the input to top-level mode.
     */
    private void replySuccess(ModelComment comment) {
        mProgressDialog.dismiss();
        CommonMethod.showToast(mContext, "评论成功");

        if (mClickPosition > -1 && comment != null) {
            mComments.get(mClickPosition).setIssuer_two(comment.getIssuer());
            mComments.get(mClickPosition).setContent_two(comment.getContent());
            mComments.get(mClickPosition).setReply_count(mComments.get(mClickPosition).getReply_count() + 1);
            mAdapter.notifyOneItemChanged(mClickPosition + 1);
        }
        metComment.setText("");
        resetEditText();
    }

    /**
     * Sends a room join request for mRoomID and updates the global member flag. Success sets it to
     * 1, so the next comment tap opens the comment screen directly. Error 1003 sets the flag to 2,
     * and error 1004 runs the auth check; either way the server message is shown.
     */
    private void submitApply() {

        final AlertDialog progress = MyProgressDialog.createDialog(mContext, "处理中...");
        progress.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", mRoomID + "");
        new SimpleTextRequest().execute("expertstudio/roomjoin", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                progress.dismiss();
                if (encode != null) {
                    if (encode.getError() == 1003) {
                        CommonField.UserIsEsMember = 2;
                    } else if (encode.getError() == 1004) {
                        CommonMethod.checkUserAuth(mContext, true);
                    }
                    CommonMethod.showToast(mContext, encode.getMsg());
                } else {
                    CommonMethod.showToast(mContext, "提交申请失败，请稍后再试");
                }

            }

            @Override
            public void onResultSuccess(String result) {
                progress.dismiss();
                CommonMethod.showToast(mContext, "提交申请成功，已加入工作室");
                CommonField.UserIsEsMember = 1;
            }
        });
    }
}
