/*
 * Shows one discussion post: a list header with author, counts and an HTML body in a WebView, then
 * paged comments, plus a bottom bar for writing a comment or a reply with optional images.
 * loadTopData fills the header through setBaseData, and loadCommentData pages comments into
 * mComments, which are shown under the header, so adapter positions are list index plus one. A
 * top-level comment is sent as text first; its returned id is then used to upload the picked
 * images one by one, with submitImg and onEvent passing what-0 messages until submitSuccess runs.
 * Tapping a comment switches to reply mode until resetEditText clears it.
 */
package com.mivator.jiujiugk.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.common.HtmlAndNative;
import com.mivator.jiujiugk.common.PictureUtil;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.expert_studio.ActivitySendComment;
import com.mivator.jiujiugk.ui.expert_studio.AdapterImgPublishDiscuss;
import com.mivator.jiujiugk.ui.expert_studio.AdapterPostComment;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.MyWrapRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情
 */
public class ActivityCaseDiscussHotDiscussInfo extends GetImageBaseActivity implements View.OnClickListener {
    private PullToRefreshLayout refreshLayout;
    private View mrlRoot;
    private LinearLayout mllAllContent;
    private LinearLayout mllLoading;
    private ImageView mivCollect;
    /**
     * Post id from the "id" extra, or -1 when the extra is absent. It is sent as post_id in the
     * header, comment, collect and share requests, and as discuss_id in the praise request.
     */
    private int mPostId;
    private ArrayList<ModelComment> mComments;
    /**
     * Comment page sent with each list request. It is reset to 1 on create and on refresh, raised
     * by the adapter's load-more, and stepped back by one when a later page fails.
     */
    private int mPage;
    /**
     * Counter bumped by every loadCommentData call. Each callback compares its captured id with
     * this value and returns early if a newer request started since; for example, a refresh issued
     * while page 3 is loading makes the page-3 reply do nothing.
     */
    private int mRequestId;
    /**
     * Progress dialog shared by submitComment, submitSuccess and replySuccess; each submit creates
     * a new one, and the submit callbacks dismiss it.
     */
    private AlertDialog mProgressDialog;
    private LinearLayout mllCommentImg;
    /**
     * Local paths picked for the next top-level comment. The same list instance is given to
     * mAdapterCommentImg, uploaded in order using mUploadedCount as the index, and cleared by
     * submitSuccess.
     */
    private ArrayList<String> mCommentImgPaths;
    private RecyclerView mrvCommentImg;
    private AdapterImgPublishDiscuss mAdapterCommentImg;
    private LinearLayoutManager mCommentImgLayoutManager;
    private AdapterPostComment mAdapter;
    /**
     * -1 means there is no reply target; otherwise it is an index into mComments, not an adapter
     * position.
     */
    private int mClickPosition;//被点击回复的评论位置
    private ImageView mivOpenImg;
    private boolean mIsShowImgLayout = false;//是否展开评论图片布局
    /**
     * Set by the global layout listener from the root height gap; the overlay click reads it to
     * decide whether to close the image panel.
     */
    private boolean mIsShowInputMethod = false;
    private EditText metComment;
    private TextView mtvCancel;
    private View mvClickHideInput;
    /**
     * -1 makes submitComment send a top-level comment; any other value is the id of the comment
     * being replied to, sent as "id" to the reply endpoint.
     */
    private int replyCommentId;
    private int mCommentId;//评论后,后台返回的评论id
    private int mUploadedCount = 0;//评论时,已上传的图片数量
    /**
     * Path returned by PictureUtil.compressImage for the image being uploaded. Every compression
     * targets the same compressPic.jpg path, and onEvent deletes that file after the last image.
     */
    private String mTempFilePath;
    private TextView mtvAuthor;
    private TextView mtvTime;
    private TextView mtvTitle;
    private TextView mtvReadCount;
    private TextView mtvDiscussCount;
    private WebView mwbContent;
    private String mShareTitle;
    private String mShareImg;
    private String mShareContent;
    private ImageView mivPraise;
    private TextView mtvPraise;
    /**
     * 1 when the post is collected, otherwise 0. It is loaded from is_collect and flipped only
     * when a collect request succeeds; it picks the value sent by collect and the text of menu
     * entry 0.
     */
    private int mCurrentCollectState;
    private int mUserId;
    private String mPraiseCountStr;
    private String mCommentCountStr;
    /**
     * Parsed praise count, or -1 when the header text is not an integer. At -1, setPraise shows
     * mPraiseCountStr unchanged and doPraise leaves the number alone.
     */
    private int mPraiseCount;
    /**
     * 1 when the current user has praised the post; read by setPraise and by the praise click to
     * choose the toggled value.
     */
    private int mIsPraise;
    /**
     * Parsed comment count with the same -1 convention; it is raised by one for each comment added
     * to the top of the list.
     */
    private int mCommentCount;
    /**
     * Three title-bar entries whose ids 0, 1 and 2 are matched by the menu click switch;
     * checkOptionMenu rewrites entry 0 to show the collect state.
     */
    private ArrayList<ModelMenu> menus;

    /**
     * Puts the post id under the "id" extra, which initView reads back with -1 as the default.
     */
    public static void startActivityHotDisInfo(Context conetxt, int discussId) {
        Intent intent = new Intent(conetxt, ActivityCaseDiscussHotDiscussInfo.class);
        intent.putExtra("id", discussId);
        conetxt.startActivity(intent);
    }

    /**
     * The title-bar share icon shares only once a post id has been read. Unlike the menu share, it
     * fills in no default image, so before the header arrives the title and image are whatever the
     * fields hold at that moment.
     */
    @Override
    protected void initTitle() {
        setTitleCenterText("详情");
        setTitleRightIcon0(R.mipmap.navibar_share_b, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPostId > -1) {
                    CommonMethod.share(ActivityCaseDiscussHotDiscussInfo.this, mShareTitle, getShareUrl(), mShareImg);
                }
            }
        });
    }

    /**
     * Advances the sequential image upload. Each what-0 message counts one finished upload
     * attempt, whether it succeeded or failed. While images remain, it starts the next one; after
     * the last, it deletes the compressed temp file and completes the comment. With three images,
     * the messages move mUploadedCount to 1, 2 and 3, and only the third calls submitSuccess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyEventMsg msg) {
        switch (msg.what) {
            case 0:
                mUploadedCount++;
                if (mUploadedCount < mCommentImgPaths.size()) {
                    submitImg();
                } else {
                    //压缩后的临时图片
                    File file = mTempFilePath == null ? null : new File(mTempFilePath);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    submitSuccess();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Both callbacks append to the shared path list, refresh the thumbnail strip and scroll to
     * position size, which is the slot after the last image that onImgClick treats as the add
     * item. listenerTag is not used.
     */
    @Override
    protected OnImagesSelectedListener getOnImagesSelectedListener() {
        return new OnImagesSelectedListener() {
            @Override
            public void onCameraGetImage(String path, int listenerTag) {
                if (mCommentImgPaths == null) {
                    mCommentImgPaths = new ArrayList<>();
                }
                mCommentImgPaths.add(path);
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
     * initView starts the first loads before registration. onDestroy unregisters so this instance
     * no longer receives bus messages.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_discuss_info);
        initView();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Wires the list, its header, the input bar and the image strip, then starts the header load
     * and the page-1 comment load. A missing id is reported through CommonMethod, and setup still
     * continues here with post_id -1.
     */
    private void initView() {
        replyCommentId = -1;
        mClickPosition = -1;
        mPostId = getIntent().getIntExtra("id", -1);
        if (mPostId == -1) {
            CommonMethod.showTransferParameterError(this, "获取详情信息失败，请返回重试");
        }
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrl_post);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh reloads both the header and page 1. The layout's own load-more is left
                // empty because later pages come from the adapter's load-more listener.
                mPage = 1;
                loadTopData();
                loadCommentData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_hot_discuss_info, null);
        initHeaderView(headerView);
        MyWrapRecyclerView recyclerView = (MyWrapRecyclerView) findViewById(R.id.rv_discuss_comment);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mComments = new ArrayList<>();
        mAdapter = new AdapterPostComment(mContext, recyclerView, mComments);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The page is advanced before loading; loadCommentData's failure path steps it
                // back for pages above 1.
                mPage++;
                loadCommentData();
            }
        });
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ModelComment comment = mComments.get(position);
                if (comment != null) {
                    // Tapping the comment that is already the target keeps the typed text. A new
                    // target clears it, hides the image button because replies send no images, and
                    // shows cancel.
                    if (position != mClickPosition) {
                        metComment.setText("");
                        mClickPosition = position;//评论列表中的
                        replyCommentId = comment.getId();
                        mivOpenImg.setVisibility(View.GONE);
                        metComment.setHint("回复" + comment.getIssuer());
                        mtvCancel.setVisibility(View.VISIBLE);
                    }
                    // Focus and the soft keyboard are requested on every tap, including a repeat
                    // tap on the current target.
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
        // The header is shown before the comments, which is why later notifications pass list
        // index plus one, such as 1 for a comment inserted at index 0.
        recyclerView.addHeaderView(headerView);

        mvClickHideInput = findViewById(R.id.v_click_hide);
        mvClickHideInput.setOnClickListener(this);

        mrlRoot = findViewById(R.id.rl_root);
        mrlRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // A gap above 500 raw pixels between the root view and this layout is treated as
                // the keyboard being open: the image panel hides and the tap overlay shows. When
                // the gap closes, the panel returns only if the user had opened it, and otherwise
                // the overlay is hidden.
                int heightDiff = mrlRoot.getRootView().getHeight() - mrlRoot.getHeight();
                if (heightDiff > 500) {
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

        // The adapter below receives this same list instance, so paths added by the image listener
        // appear after notifyDataSetChanged.
        mCommentImgPaths = new ArrayList<>();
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

        mAdapterCommentImg = new AdapterImgPublishDiscuss(mContext, mCommentImgPaths);
        mAdapterCommentImg.setOnImgClickListener(new AdapterImgPublishDiscuss.OnImgClickListener() {
            @Override
            public void onImgClick(int position) {
                // A position inside the list previews that image; the slot after the last image
                // opens the picker.
                if (position < mCommentImgPaths.size()) {
                    ActivityPicture.startActivityPicture(mContext, mCommentImgPaths.get(position), false);
                } else {//点击添加更多
                    showSelectionImgDialog(10, 0);
                }
            }

            @Override
            public void onDeleteClick(int position) {
                mCommentImgPaths.remove(position);
                mAdapterCommentImg.notifyDataSetChanged();
            }

            @Override
            public void onAddImgClick() {
                showSelectionImgDialog(10, 0);
            }
        });
        mrvCommentImg.setAdapter(mAdapterCommentImg);

        // initMenu runs before the loads so the menu list already exists when setBaseData calls
        // checkOptionMenu.
        initMenu();

        // Page 1 makes the first comment reply replace the list rather than append to it.
        mPage = 1;
        loadTopData();
        loadCommentData();

        mivCollect = (ImageView) findViewById(R.id.iv_collect);
        findViewById(R.id.ll_collect).setOnClickListener(this);
        findViewById(R.id.ll_comment_click).setOnClickListener(this);
    }

    //初始化头布局
    private void initHeaderView(View header) {
        mtvAuthor = (TextView) header.findViewById(R.id.tv_author);
        mtvTime = (TextView) header.findViewById(R.id.tv_time);
        mtvTitle = (TextView) header.findViewById(R.id.tv_title);
        mtvReadCount = (TextView) header.findViewById(R.id.tv_read);
        mtvDiscussCount = (TextView) header.findViewById(R.id.tv_discuss_number);
        mllAllContent = (LinearLayout) header.findViewById(R.id.ll_all_content);
        mllLoading = (LinearLayout) header.findViewById(R.id.ll_loading);

        header.findViewById(R.id.ll_share_wx).setOnClickListener(this);
        header.findViewById(R.id.ll_share_pyq).setOnClickListener(this);
        header.findViewById(R.id.ll_share_qq).setOnClickListener(this);
        header.findViewById(R.id.ll_share_more).setOnClickListener(this);
        header.findViewById(R.id.ll_praise).setOnClickListener(this);
        mtvAuthor.setOnClickListener(this);
        mivPraise = (ImageView) header.findViewById(R.id.iv_praise);
        mtvPraise = (TextView) header.findViewById(R.id.tv_praise_number);
        mwbContent = (WebView) header.findViewById(R.id.wb_content);
        HtmlAndNative.setJsInterface(mContext, mwbContent);
    }

    /**
     * Builds the collect, share and report entries. The share entry fills a missing image with the
     * logo_url string and a missing description with the slogan before sharing. Every choice
     * closes the popup.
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

        setTitleRightMenu(menus, CompatUtils.dp2px(mContext, 120f), new OnMenuClickListener() {
            @Override
            public void onMenuClick(ModelMenu menu, PopupWindow popupWindow) {
                switch (menu.getId()) {
                    case 0:
                        collect();
                        break;
                    case 1:
                        if (TextUtils.isEmpty(mShareImg)) {
                            mShareImg = getString(R.string.logo_url);
                        }
                        if (TextUtils.isEmpty(mShareContent)) {
                            mShareContent = getString(R.string.slogan);
                        }
                        CommonMethod.share(ActivityCaseDiscussHotDiscussInfo.this, mShareTitle, getShareUrl(), mShareImg, mShareContent);
                        break;
                    case 2:
                        ActivityReport.startActivityReport(mContext, mPostId);
                        break;
                    default:
                        break;
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Keeps menu entry 0 in step with mCurrentCollectState: 1 shows the green icon with the
     * cancel-collect text, and any other value shows the gray collect entry. Only item 0 of the
     * popup adapter is refreshed.
     */
    private void checkOptionMenu() {
        if (menus != null && mAdapterCommentImg != null) {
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
    }

    /**
     * Copies the header reply into the views and into the counters and share fields that later
     * actions read. Counts are kept both as text and as parsed ints. The body is loaded as HTML,
     * and a plain-text copy becomes the share description.
     */
    private void setBaseData(ModelMedicalDiscuss result) {
        mtvAuthor.setText(result.getUser_name());
        mtvTime.setText(result.getTime());
        mUserId = result.getUser_id();
        mPraiseCountStr = result.getPraise();
        mCommentCountStr = result.getDiscuss_count();
        if (result.getIs_collect() == 1) {
            mivCollect.setImageResource(R.mipmap.icon_collected_white);
        } else {
            mivCollect.setImageResource(R.mipmap.icon_collect_s);
        }
        // For example, "12" gives 12, while text such as "1.2k" throws and gives -1.
        try {
            mPraiseCount = Integer.parseInt(result.getPraise());
        } catch (Exception e) {
            mPraiseCount = -1;
        }
        mIsPraise = result.getIs_praise();
        setPraise();
        mtvReadCount.setText(result.getReading());

        try {
            mCommentCount = Integer.parseInt(result.getDiscuss_count());
        } catch (Exception e) {
            mCommentCount = -1;
        }
        mtvDiscussCount.setText(result.getDiscuss_count());
        mtvTitle.setText(result.getTitle());
        mShareTitle = result.getTitle();
        // The small image of the first before_img entry becomes the share thumbnail; with no
        // entries, mShareImg keeps its previous value.
        if (result.getBefore_img().size() > 0) {
            mShareImg = result.getBefore_img().get(0).getSmall_img();
        }
        this.mCurrentCollectState = result.getIs_collect();

        // Looks the view up in the activity layout if the header lookup left the field null.
        if (mwbContent == null) {
            mwbContent = (WebView) findViewById(R.id.wb_content);
        }
        // Not focusable, so the body does not take focus from the list or the comment box.
        mwbContent.setFocusable(false);
        mwbContent.setFocusableInTouchMode(false);
        // 给内容中的图片添加点击事件，点击后查看大图
        mwbContent.loadDataWithBaseURL(null, result.getContent()
                + "<script>var imgs = document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){var url = imgs[i].src;(function(u){imgs[i].addEventListener('click', function(){window.htmlAndNative.showBig(u);},false);})(url);};</script>",
                "text/html", "UTF-8", null);
        // Once the page finishes, the WebView is measured with unspecified width and height so it
        // reports its full content size inside the header.
        mwbContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                mwbContent.measure(w, h);
            }
        });


        // Matches whole img tags; for example, <img src="a.jpg"> becomes [图片], and Html.fromHtml
        // then drops the remaining markup to give plain text.
        String regMatchTag = "<img\\b[^>]*>";
        Pattern p = Pattern.compile(regMatchTag);
        String content = p.matcher(result.getContent()).replaceAll("[图片]");
        mShareContent = Html.fromHtml(content).toString();

        checkOptionMenu();
    }

    /**
     * Praised state shows the active icon in the theme colour and attaches a 200 ms scale to 1.5x
     * about the centre that plays once and reverses (repeat count 1). Otherwise the icon and text
     * are gray. The number shows the parsed count, or the raw text when the count is -1.
     */
    private void setPraise() {
        if (mIsPraise == 1) {
            mivPraise.setImageResource(R.mipmap.ic_praise_a);
            ScaleAnimation animation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(1);
            mivPraise.setAnimation(animation);
            mtvPraise.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
        } else {
            mivPraise.setImageResource(R.mipmap.ic_praise_u);
            mtvPraise.setTextColor(CommonMethod.getColor(mContext, R.color.color_text_gray));
        }
        if (mPraiseCount > -1) {
            mtvPraise.setText("" + mPraiseCount);
        } else {
            mtvPraise.setText(mPraiseCountStr);
        }
    }

    /**
     * Fetches the header for mPostId behind a progress dialog. On success it hides the header's
     * loading view and passes the parsed ModelMedicalDiscuss to setBaseData; a null parse changes
     * nothing. Failure only closes the dialog.
     */
    private void loadTopData() {
        final AlertDialog progress = MyProgressDialog.createDialog(mContext, getString(R.string.loading));
        progress.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", mPostId + "");
        new SimpleTextRequest().execute("three_Five_Expertstudio/postapphead", params, new SimpleTextRequest.RequestCallback() {

            @Override
            public void onResultFail(ModelJsonEncode result) {
                progress.dismiss();
            }

            @Override
            public void onResultSuccess(String result) {
                progress.dismiss();
                mllLoading.setVisibility(View.GONE);

                ModelMedicalDiscuss test = new Gson().fromJson(result, ModelMedicalDiscuss.class);
                if (test != null) {
                    setBaseData(test);
                }
            }
        });
    }

    /**
     * Requests page mPage of comments. A reply for page 1 replaces the list, and later pages
     * append to it. Only the newest request, by mRequestId, is applied.
     */
    private void loadCommentData() {
        mAdapter.showLoading(true);
        // The id is captured per call, so each callback compares its own request against the
        // latest one.
        final int requestId = ++mRequestId;
        final HashMap<String, String> l_params = new HashMap<>();
        l_params.put("r", "expertstudiodiscuss/listone");
        l_params.put("page", mPage + "");

        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", mPostId + "");
        new SimpleTextRequest().get(l_params, params, new SimpleTextRequest.RequestCallback() {

            @Override
            public void onResultFail(ModelJsonEncode result) {
                if (requestId != mRequestId) {
                    return;
                }
                // CommonMethod shows the empty, end or error state, using the hint text for an
                // empty list. The page is then stepped back: a failed page 3 leaves mPage at 2, so
                // the next load-more asks for page 3 again.
                CommonMethod.autoLoadMoreHandleJsonEncode(result, refreshLayout, mAdapter, mPage, "快来写第一条评论");
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }
                // The refresh state is finished on every current reply, even when no pull is in
                // progress.
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                ModelItems<ModelComment> modelResult = ModelItems.fromJson(result, ModelComment.class);
                if (modelResult == null) {
                    return;
                }

                // Page 1 clears old rows so that a refresh does not duplicate comments.
                if (mPage == 1) {
                    mComments.clear();
                }
                mComments.addAll(modelResult.getItems());
                mAdapter.notifyDataChanged();
            }
        });
    }

    /**
     * The keyboard is hidden first for every click, then the action is chosen by view id.
     */
    @Override
    public void onClick(View v) {
        CommonMethod.hideInputMethod(mContext, v);
        switch (v.getId()) {
            case R.id.iv_open_img: //选择图片
                // The open-image button is rotated 45 degrees while the panel is open and set back
                // to 0 when it closes.
                if (!mIsShowImgLayout) {
                    mivOpenImg.setRotation(45);
                    mIsShowImgLayout = true;
                    mvClickHideInput.setVisibility(View.VISIBLE);
                    mllCommentImg.setVisibility(View.VISIBLE);
                } else {
                    hideImgLayout();
                }
                break;
            case R.id.tv_cancel:// 取消评论
                resetEditText();
                break;
            case R.id.tv_submit://发表评论
                submitComment();
                break;
            // Overlay tap: with the keyboard already down and the panel open, it closes the panel.
            // With the keyboard up, the panel stays marked open, so the overlay is shown again to
            // keep catching taps.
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
            case R.id.ll_collect:
                collect();
                break;
            // The three fixed platforms share the web card from getShareWeb; the "more" entry uses
            // CommonMethod.share without a description.
            case R.id.ll_share_wx:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(getShareWeb()).share();
                break;
            case R.id.ll_share_pyq:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(getShareWeb()).share();
                break;
            case R.id.ll_share_qq:
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).withMedia(getShareWeb()).share();
                break;
            case R.id.ll_share_more:
                CommonMethod.share(this, mShareTitle, getShareUrl(), mShareImg);
                break;
            // doPraise receives the opposite of the current state, so each tap toggles.
            case R.id.ll_praise:
                //mIsPraise为原来的值
                if (mIsPraise == 1) {
                    doPraise(0);
                } else {
                    doPraise(1);
                }
                break;
            case R.id.ll_comment_click:
                ActivitySendComment.startActivitySendComment(mContext, 0, 1, mPostId, "评论", 1);
                break;
            case R.id.tv_author://进入作者的个人信息
                // Only a positive user id from the header opens the profile; before the header
                // arrives, mUserId is 0.
                if (mUserId > 0) {
                    ModelOtherUser otherUser = new ModelOtherUser(mUserId, 0, mtvAuthor.getText().toString(), "", "");
                    ActivityUserInfo.startActivityUserInfo(mContext, otherUser, v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the image panel and overlay and resets the button rotation; the picked paths stay in
     * the list.
     */
    private void hideImgLayout() {
        mivOpenImg.setRotation(0);
        mIsShowImgLayout = false;
        mllCommentImg.setVisibility(View.GONE);
        mvClickHideInput.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves reply mode: clearing the target makes the next submit a top-level comment, the image
     * button hidden for replies comes back, and the text and hint are reset.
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
     * Builds the shared web card from the share URL, title, image and description, filling an
     * empty description with the slogan string.
     */
    private UMWeb getShareWeb() {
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
     * The post id goes into the URL only in encoded form: a small JSON with post_id and type 1 is
     * passed through ThreeDESUtil.des3EncodeCBC with the key from getKeyIV. The key itself is sent
     * as iv and the result as code, and HttpUtils.getURL assembles the link.
     */
    private String getShareUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("r", "expertstudio/postshare");

        String key = CommonMethod.getKeyIV();
        String data = "{\"post_id\":" + mPostId + ",\"type\":1}";
        String code = ThreeDESUtil.des3EncodeCBC(key, data);
        params.put("iv", key);
        params.put("code", code);
        return HttpUtils.getURL(params);
    }

    /**
     * @param isPraise 0取消点赞 1点赞
     */
    private void doPraise(int isPraise) {
        this.mIsPraise = isPraise;
        if (isPraise == 1) {
            if (mPraiseCount > -1) {
                mPraiseCount++;
            }
        } else {
            if (mPraiseCount > 0) {
                mPraiseCount--;
                if (mPraiseCount < 0) {
                    mPraiseCount = 0;
                }
            }
        }
        setPraise();
        HashMap<String, String> params = new HashMap<>();
        params.put("discuss_id", mPostId + "");
        new SimpleTextRequest().execute("expertstudiodiscuss/praisepost", params, new SimpleTextRequest.RequestCallback() {
        });
    }

    /**
     * Runs only when the network check passes. It sends is_collect 1 when the post is not
     * collected and 0 when it is. The state, bottom icon, toast and menu entry change only on
     * success; failure shows the server message, or a default when there is none.
     */
    private void collect() {
        if (CommonMethod.checkNetwork(mContext)) {
            showProgressDialog(getString(R.string.str_handing));

            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", mPostId + "");
            params.put("is_collect", mCurrentCollectState == 0 ? "1" : "0");
            new SimpleTextRequest().execute("expertstudio/collect", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode result) {
                    dismissProgressDialog();
                    CommonMethod.showToast(mContext, result == null ? "收藏失败,请稍后再试" : result.getMsg());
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
     * Merges results from the comment screens. Code 1 inserts a new comment at the top and raises
     * the count. Code 2 makes the returned reply the preview on the comment at the returned
     * position and adds one to its reply count, as replySuccess does. Code 0 replaces that
     * comment. Positions are list indexes, so notifications add one for the header.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            ModelComment comment;
            if (requestCode == 1) {//新增评论
                if (data != null) {
                    comment = data.getParcelableExtra("comment");
                    if (comment != null) {
                        mComments.add(0, comment);
                        mAdapter.notifyOneItemInserted(1);
                        if (mCommentCount > -1) {
                            mCommentCount++;
                            mtvDiscussCount.setText("" + mCommentCount);
                        }
                    }
                }
            } else if (requestCode == 2) {//回复评论
                if (data != null) {
                    int position = data.getIntExtra("position", -1);
                    if (position > -1) {
                        comment = data.getParcelableExtra("comment");
                        if (comment != null) {
                            mComments.get(position).setIssuer_two(comment.getIssuer());
                            mComments.get(position).setContent_two(comment.getContent());
                            mComments.get(position).setReply_count(mComments.get(position).getReply_count() + 1);
                            mAdapter.notifyOneItemChanged(position + 1);
                        }
                    }
                }
            } else if (requestCode == 0) {//替换更新后的评论
                if (data != null) {
                    comment = data.getParcelableExtra("comment");
                    int position = data.getIntExtra("position", -1);
                    if (comment != null && position > -1) {
                        mComments.set(position, comment);
                        mAdapter.notifyOneItemChanged(position + 1);
                    }
                }
            }
        }
    }

    /**
     * 发表评论
     */
    private void submitComment() {
        // Text is trimmed, so input made only of spaces is rejected as empty.
        final String comment = metComment.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            CommonMethod.showToast(mContext, "请先输入评论");
            return;
        }
        if (CommonMethod.checkNetwork(mContext)) {
            mProgressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.submiting));
            mProgressDialog.show();
            HashMap<String, String> params = new HashMap<>();

            String r = "";
            if (replyCommentId == -1) {//一级评论
                r = "expertstudiodiscuss/stairone";
                params.put("post_id", mPostId + "");
                params.put("content", comment);

                new SimpleTextRequest().execute(r, params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode result) {
                        mProgressDialog.dismiss();
                        CommonMethod.showToast(mContext, result == null ? "评论失败，请稍后再试" : result.getMsg());
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            mCommentId = object.getInt("id");
                            if (mCommentId > 0) {
                                // With no picked images, the comment completes at once; otherwise
                                // uploading starts again from index 0.
                                if (mCommentImgPaths != null && mCommentImgPaths.size() == 0) {
                                    submitSuccess();
                                } else {
                                    mUploadedCount = 0;
                                    submitImg();
                                }
                            } else {
                                mProgressDialog.dismiss();
                                CommonMethod.showToast(mContext, "评论失败，请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressDialog.dismiss();
                            CommonMethod.showToast(mContext, "评论失败，请稍后再试");
                        }
                    }
                });
            } else {//二级评论
                r = "expertstudiodiscuss/stairtwo";
                params.put("id", replyCommentId + "");
                params.put("content", comment);

                new SimpleTextRequest().execute(r, params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode result) {
                        mProgressDialog.dismiss();
                        CommonMethod.showToast(mContext, result == null ? "评论失败，请稍后再试" : result.getMsg());
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        try {
                            int id = new JSONObject(result).getInt("id");
                            if (id > 0) {
                                ModelComment comment1 = new ModelComment();
                                // The local reply's issuer is the real name if there is one;
                                // otherwise it is the mobile number with characters 4 to 7 masked,
                                // so an 11-digit number keeps its first three and last four
                                // digits. With neither, the issuer stays unset.
                                if (TextUtils.isEmpty(CommonField.user.getRealname())) {
                                    if(!TextUtils.isEmpty(CommonField.user.getMobile())){
                                        comment1.setIssuer(CommonField.user.getMobile().substring(0, 3) + "****" + CommonField.user.getMobile().substring(7));
                                    }
                                } else {
                                    comment1.setIssuer(CommonField.user.getRealname());
                                }
                                comment1.setContent(comment);
                                replySuccess(comment1);
                            } else {
                                mProgressDialog.dismiss();
                                CommonMethod.showToast(mContext, "回复失败，请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressDialog.dismiss();
                            CommonMethod.showToast(mContext, "回复失败，请稍后再试");
                        }
                    }
                });
            }
        }
    }

    /**
     * 上传图片
     */
    private void submitImg() {
        HashMap<String, String> params = new HashMap<>();
        params.put("r", "expertstudiodiscuss/staironeimg");
        HashMap<String, String> fileParams = new HashMap<>();
        fileParams.put("id", mCommentId + "");

        // Does nothing once the index has reached the list size.
        if (mUploadedCount < mCommentImgPaths.size()) {
            String path = mCommentImgPaths.get(mUploadedCount);
            if (path.indexOf("file://") == 0) {
                path = path.substring("file://".length());
            }
            File file;
            String resultPath = CommonMethod.getSDCardBaseDirectory() + "/compressPic.jpg";
            mTempFilePath = PictureUtil.compressImage(path, resultPath, 50);
            file = mTempFilePath == null ? null : new File(mTempFilePath);
            if (file != null && file.exists()) {
                HttpUtils.uploadFile(params, fileParams, file, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        //失败也要post，使得上传能向下进行
                        EventBus.getDefault().post(new MyEventMsg(0));
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        EventBus.getDefault().post(new MyEventMsg(0));
                    }
                });
            } else {
                EventBus.getDefault().post(new MyEventMsg(0));
            }
        }
    }

    /**
     * 上传文本、图片都成功以后，弹出Toast，更新列表，清空输入框，隐藏多余View
     */
    private void submitSuccess() {
        mProgressDialog.dismiss();
        CommonMethod.showToast(mContext, "评论成功");

        // Copied so that clearing mCommentImgPaths below cannot empty the image list the new
        // comment holds.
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
        // The header count is raised only when it was parsed; at -1 the original text stays.
        if (mCommentCount > -1) {
            mCommentCount++;
            mtvDiscussCount.setText("" + mCommentCount);
        }
        metComment.setText("");
        mCommentImgPaths.clear();
        mAdapterCommentImg.notifyDataSetChanged();

        hideImgLayout();
    }

    /**
     * 评论成功后重置控件
     *
     * @param comment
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
     * Bus message between the upload callbacks and onEvent; only what 0 is posted and handled.
     */
    private class MyEventMsg {
        int what;

        MyEventMsg(int what) {
            this.what = what;
        }
    }
}
