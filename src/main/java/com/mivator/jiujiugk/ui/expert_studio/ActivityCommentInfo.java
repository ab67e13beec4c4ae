/*
 * Shows one comment received through the intent as a header above a paged list of its second-level
 * replies, and lets the user reply to it, toggle its praise, and merge replies made on a send
 * screen back into the list. startActivityCommentInfo packs the comment and its list position, and
 * initView builds the header, the adapter and the pull/load-more listeners before requesting page
 * 1. loadData tags each request with an increasing id so that only the newest response touches
 * mReplys. submitComment, doThumbsUp and onActivityResult change mComment and mReplys locally
 * instead of reloading. onBackPressed hands the changed comment and the original position back to
 * the caller.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelComment;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.bean.ModelPostImg;
import com.mivator.jiujiugk.bean.ModelReply;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.common.OnUserAvatarClickListener;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;
import com.mivator.jiujiugk.widget.RecyclerViewDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论详情
 */
public class ActivityCommentInfo extends BaseActivity implements View.OnClickListener {

    /**
     * Header views, filled from mComment by initHeaderView; the praise views and the reply count
     * are rewritten later by setThumbsUp and submitComment.
     */
    private ImageView mivAvatar;
    private TextView mtvName;
    private TextView mtvTime;
    private TextView mtvContent;
    private TextView mtvPraiseNumber;
    private ImageView mivPraise;
    private TextView mtvReplyCount;
    /**
     * List shared with mAdapter. loadData clears it or appends to it, submitComment inserts at
     * index 0, and onActivityResult edits the nested replies of one element; each change is
     * followed by an adapter notify call.
     */
    private ArrayList<ModelReply> mReplys;
    private AdapterSecondReply mAdapter;
    private PullToRefreshLayout refreshLayout;
    /**
     * One-based page number: pull-to-refresh resets it to 1, the adapter's load-more increments
     * it, and a failed load of a later page steps it back.
     */
    private int mPage;
    /**
     * Incremented by every loadData; callbacks compare it with their captured copy so stale
     * responses are dropped. Example: load-more sends id 5, then a pull refresh sends id 6, and
     * the late reply for id 5 is ignored.
     */
    private int mRequestId;
    private View mviewLoading;
    private EditText metReply;
    private View mvClickHideInput;
    private View mllRoot;
    /**
     * Set by the global layout listener in initView from the root height difference.
     */
    private boolean mIsShowInputMethod;//是否显示输入法
    /**
     * Comment being shown; reply and praise results update it in place, and onBackPressed returns
     * it to the caller.
     */
    private ModelComment mComment;
    private View mViewPraise;

    /**
     * The context is cast to Activity, so only an Activity may call this. The position extra is
     * echoed back unchanged in onBackPressed so the caller can find which item to update.
     */
    public static void startActivityCommentInfo(Context context, int position, ModelComment comment,int requstCode) {
        Intent intent = new Intent(context, ActivityCommentInfo.class);
        intent.putExtra("position", position);
        intent.putExtra("comment", comment);
        ((Activity) context).startActivityForResult(intent, requstCode);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("评论详情");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initView, which looks up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_info);
        initView();
    }

    private void initView() {
        //获取评论
        mComment = getIntent().getParcelableExtra("comment");
        // After the error is shown the method carries on; initHeaderView then leaves the header
        // unfilled.
        if (mComment == null) {
            CommonMethod.showTransferParameterError(this, "获取评论信息失败，请返回重试");
        }
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        // Pull refresh restarts at page 1; loading further pages is driven by the adapter's
        // load-more listener, so onLoadMore here does nothing.
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        //添加头布局
        View headerView = getLayoutInflater().inflate(R.layout.header_discuss_info, null);
        // The header is bound before the first loadData, so the header fields exist before any
        // callback runs.
        initHeaderView(headerView);
        //初始化评论列表
        mReplys = new ArrayList<>();
        // The adapter holds mReplys itself, not a copy made here, so edits to the list show after
        // a notify call.
        mAdapter = new AdapterSecondReply(mContext, recyclerView, mReplys);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage++;
                loadData();
            }
        });
        // The header takes list position 0, which is why later notify calls pass the data index
        // plus one.
        recyclerView.addHeaderView(headerView);
        metReply = (EditText) findViewById(R.id.et_reply);
        findViewById(R.id.tv_reply_ok).setOnClickListener(this);

        mPage = 1;
        loadData();
        mvClickHideInput = findViewById(R.id.v_click_hide);
        mvClickHideInput.setOnClickListener(this);
        mllRoot = findViewById(R.id.ll_root);
        mllRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Height lost by the root layout versus the window; more than 500 pixels
                        // is treated as the soft keyboard being open. Example: window 1920 and
                        // layout 1100 give 820, so the overlay becomes visible, and tapping it
                        // hides the keyboard through onClick.
                        int heightDiff = mllRoot.getRootView().getHeight() - mllRoot.getHeight();
                        if (heightDiff > 500) {
                            mIsShowInputMethod = true;
                            mvClickHideInput.setVisibility(View.VISIBLE);
                        } else {
                            mIsShowInputMethod = false;
                            mvClickHideInput.setVisibility(View.INVISIBLE);
                        }
                    }
                });


    }

    /**
     * Finds the header views and fills them only when mComment is present; the loading view is
     * then hidden.
     */
    private void initHeaderView(View headerView) {
        mivAvatar = (ImageView) headerView.findViewById(R.id.iv_avatar);
        mtvName = (TextView) headerView.findViewById(R.id.tv_name);
        mtvTime = (TextView) headerView.findViewById(R.id.tv_time);
        mtvContent = (TextView) headerView.findViewById(R.id.tv_comment);
        mviewLoading = headerView.findViewById(R.id.ll_loading);
        mtvPraiseNumber = (TextView) headerView.findViewById(R.id.tv_praise_number);
        mViewPraise = headerView.findViewById(R.id.ll_praise);

        mivPraise = (ImageView) headerView.findViewById(R.id.iv_praise);
        mtvReplyCount = (TextView) headerView.findViewById(R.id.tv_discuss_number);

        RecyclerView recyclerView = (RecyclerView) headerView.findViewById(R.id.rv_imgs);
        if (mComment != null) {
            mviewLoading.setVisibility(View.GONE);
            GlideImageLoader.getInstance().displayCircleImage(mContext, mComment.getIssuer_img
                    (), mivAvatar);
            mtvName.setText(mComment.getIssuer());
            mtvTime.setText(mComment.getTime());
            mtvContent.setText(mComment.getContent());
            setThumbsUp(mComment.getPraise(), mComment.getIs_praise());
            mViewPraise.setOnClickListener(this);
            mtvReplyCount.setText("(" + mComment.getReply_count() + ")");
            // Images use a four-column grid. getBig_img must hold at least as many entries as
            // getImg, because both are read at the same index i.
            if (mComment.getImg() != null && mComment.getImg().size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 4));
                recyclerView.addItemDecoration(new RecyclerViewDecoration(6, CommonMethod.getColor
                        (mContext, R.color.white), 2));
                recyclerView.setFocusable(false);
                ArrayList<ModelPostImg> list = new ArrayList<>();
                for (int i = 0; i < mComment.getImg().size(); i++) {
                    ModelPostImg img = new ModelPostImg();
                    img.setBig_img(mComment.getBig_img().get(i));
                    img.setSmall_img(mComment.getImg().get(i));
                    list.add(img);
                }
                AdapterCommentImg adapter = new AdapterCommentImg(mContext, list, 8, 8);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }


    }

    /**
     * A positive count is shown as a number, otherwise the label 赞 is shown. isPraise 0 means not
     * praised (grey, unselected); any other value means praised (theme colour, selected). Example:
     * count 0 and isPraise 1 show 赞 in the theme colour.
     */
    private void setThumbsUp(int praiseCount, int isPraise) {
        if (praiseCount > 0) {
            mtvPraiseNumber.setText(praiseCount + "");
        } else {
            mtvPraiseNumber.setText("赞");
        }

        if (isPraise == 0) {
            //未点赞
            mViewPraise.setSelected(false);
            mivPraise.setImageResource(R.mipmap.ic_praise_u);
            mtvPraiseNumber.setTextColor(CommonMethod.getColor(mContext, R.color.color_text_gray));
        } else {
            //已点赞
            mViewPraise.setSelected(true);
            mivPraise.setImageResource(R.mipmap.ic_praise_a);
            mtvPraiseNumber.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
        }
    }

    /**
     * 获取二级回复
     */
    private void loadData() {
        mAdapter.showLoading(true);
        // The id is captured before the request so the callbacks can tell whether a newer load has
        // started.
        final int requestId = ++mRequestId;
        HashMap<String, String> urlParam = new HashMap<>();
        String r = "expertstudiodiscuss/listtwo";
        urlParam.put("r", r);
        urlParam.put("page", mPage + "");
        HashMap<String, String> params = new HashMap<>();
        // Replies are requested by the comment's id, with the page number sent as a URL parameter.
        params.put("post_discuss_id", mComment.getId() + "");
        new SimpleTextRequest().get(urlParam, params, new SimpleTextRequest
                .RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (requestId != mRequestId) {
                    return;
                }
                // CommonMethod ends the refresh or load-more state and shows the empty text
                // according to the current page.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter,
                        mPage, "暂无回复");
                // Stepping back lets the next load-more request the same page again. Example: page
                // 3 fails, mPage becomes 2, and the next load-more asks for 3.
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                ModelItems<ModelReply> modelResult = ModelItems.fromJson(result,
                        ModelReply.class);
                if (modelResult != null) {
                    // Page 1 replaces the whole list and later pages append to it. An unparsable
                    // result changes nothing beyond ending the refresh.
                    if (mPage == 1) {
                        mReplys.clear();
                    }
                    mReplys.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before handling any of the clicks below.
        CommonMethod.hideInputMethod(mContext, v);
        switch (v.getId()) {
            case R.id.v_click_hide:
                mvClickHideInput.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_reply_ok:
                submitComment();
                break;
            case R.id.ll_praise:
                //点赞
                doThumbsUp();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are merged; a cancelled send screen leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 3 comes from the reply button in AdapterSecondReply. Position is the index
                // in mReplys, and the returned comment becomes a third-level entry in that reply's
                // nested data, which is created when absent.
                case 3:
                    //回复列表项
                    if (data != null) {
                        int position = data.getIntExtra("position", -1);
                        if (position > -1) {
                            ModelComment comment = data.getParcelableExtra("comment");
                            if (comment != null) {
                                ModelReply modelReply = new ModelReply();
                                modelReply.setId(comment.getId());
                                modelReply.setIssuer_three(comment.getIssuer());
                                modelReply.setIssuer_three_img(comment.getIssuer_img());
                                modelReply.setContent(comment.getContent());
                                modelReply.setTime(comment.getTime());
                                if (mReplys.get(position).getData() != null) {
                                    mReplys.get(position).getData().add(modelReply);
                                } else {
                                    ArrayList<ModelReply> commentReplies = new ArrayList<>();
                                    commentReplies.add(modelReply);
                                    mReplys.get(position).setData(commentReplies);
                                }
                                // Plus one skips the header row.
                                mAdapter.notifyOneItemChanged(position + 1);
                            }
                        }
                    }
                    break;
                // Like code 3, but replyTwo names the person being answered.
                case 4:
                    //回复二级回复
                    if (data != null) {
                        int position = data.getIntExtra("position", -1);
                        if (position > -1) {
                            String replyTwo = data.getStringExtra("replyTwo");
                            ModelComment comment = data.getParcelableExtra("comment");
                            if (comment != null) {
                                ModelReply modelReply = new ModelReply();
                                modelReply.setId(comment.getId());
                                modelReply.setIssuer_three(comment.getIssuer());
                                modelReply.setIssuer_three_img(comment.getIssuer_img());
                                // Requires CommonField.user to be set. When the target is the
                                // current user, the issuer is blanked.
                                if (CommonField.user.getRealname().equals(replyTwo)) {
                                    modelReply.setIssuer("");
                                } else {
                                    modelReply.setIssuer(replyTwo);
                                }
                                modelReply.setContent(comment.getContent());
                                modelReply.setTime(comment.getTime());
                                if (mReplys.get(position).getData() != null) {
                                    mReplys.get(position).getData().add(modelReply);
                                } else {
                                    ArrayList<ModelReply> commentReplies = new ArrayList<>();
                                    commentReplies.add(modelReply);
                                    mReplys.get(position).setData(commentReplies);
                                }
                                mAdapter.notifyOneItemChanged(position + 1);
                            }
                        }
                    }
                    break;

            }

        }
    }

    @Override
    public void onBackPressed() {
        // The result is RESULT_OK even when nothing changed, so the caller gets the current
        // comment state on every back press.
        Intent intent = new Intent();
        intent.putExtra("comment", mComment);
        intent.putExtra("position", getIntent().getIntExtra("position", -1));
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        // Trimmed input; a blank reply only shows a toast, and without network nothing is sent.
        final String discussContent = metReply.getText().toString().trim();
        if (TextUtils.isEmpty(discussContent)) {
            CommonMethod.showToast(mContext, "请先输入评论");
        } else if (CommonMethod.checkNetwork(mContext)) {
            showProgressDialog(getString(R.string.submiting));
            String r = "expertstudiodiscuss/stairtwo";
            HashMap<String, String> params = new HashMap<>();
            // The reply is attached to this comment's id.
            params.put("id", mComment.getId() + "");
            params.put("content", discussContent);
            //回复
            new SimpleTextRequest().execute(r, params, new SimpleTextRequest
                    .RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode encode) {
                    dismissProgressDialog();
                    CommonMethod.showToast(mContext, encode == null ? "评论失败，请稍后再试" :
                            encode.getMsg());
                }

                @Override
                public void onResultSuccess(String result) {
                    dismissProgressDialog();
                    try {
                        JSONObject jsonData = new JSONObject(result);
                        // A positive id means the reply was created. A missing or non-numeric
                        // field throws JSONException, which is only printed; the dialog is already
                        // dismissed by then.
                        int id = jsonData.getInt("id");
                        if (id > 0) {
                            mvClickHideInput.setVisibility(View.INVISIBLE);
                            metReply.setText("");
                            // mComment records the new count and the latest reply's author and
                            // text, and these reach the caller through onBackPressed.
                            mComment.setReply_count(mComment.getReply_count() + 1);
                            mComment.setIssuer_two(CommonField.user.getRealname());
                            mComment.setContent_two(discussContent);
                            mtvReplyCount.setText("(" + mComment.getReply_count() + ")");
                            ModelReply modelReply = new ModelReply();
                            modelReply.setId(id);
                            modelReply.setContent(discussContent);
                            modelReply.setIssuer(CommonField.user.getRealname());
                            modelReply.setIssuer_img(CommonField.user.getAvatar());
                            // A local label is used instead of a server time, since the response
                            // is read only for its id.
                            modelReply.setTime("刚刚");
                            // The newest reply goes to the top; adapter position 1 is index 0
                            // after the header.
                            mReplys.add(0, modelReply);
                            mAdapter.notifyOneItemInserted(1);
                            CommonMethod.showToast(mContext, "评论成功");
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
     * 执行点赞
     */
    private void doThumbsUp() {
        // A modal progress dialog stays until either callback dismisses it.
        final AlertDialog dialog = MyProgressDialog.createDialog(mContext, "处理中...");
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("discuss_id", mComment.getId() + "");
        new SimpleTextRequest().execute("expertstudiodiscuss/praise", params,
                new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode encode) {
                        dialog.dismiss();
                        CommonMethod.showToast(mContext, encode == null ? "处理失败，请稍后再试" :
                                encode.getMsg());
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        dialog.dismiss();
                        try {
                            JSONObject jsonData = new JSONObject(result);
                            // The server toggles praise and reports the new state; the count is
                            // adjusted locally and never reloaded.
                            int isPraise = jsonData.getInt("is_praise");
                            int praiseNumber;
                            // Praising adds one and un-praising subtracts one, with a floor of 0.
                            // Example: praise 0 with is_praise 0 stays 0.
                            if (isPraise == 1) {
                                praiseNumber = mComment.getPraise() + 1;
                                CommonMethod.showToast(mContext, "已点赞");
                            } else {
                                praiseNumber = mComment.getPraise() - 1 < 0 ? 0 : mComment
                                        .getPraise() - 1;
                                CommonMethod.showToast(mContext, "已取消点赞");
                            }
                            // Stored on mComment so the new state is returned by onBackPressed.
                            mComment.setIs_praise(isPraise);
                            mComment.setPraise(praiseNumber);
                            setThumbsUp(praiseNumber, isPraise);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Binds each second-level reply row, including its author link, reply button and nested list
     * of third-level replies.
     */
    private class AdapterSecondReply extends BaseAutoLoadMoreAdapter<ModelReply> {
        public AdapterSecondReply(Context context, WrapRecyclerView recyclerView, ArrayList<ModelReply>
                data) {
            super(context, recyclerView, data);
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            return new ReplyViewHolder(LayoutInflater.from(mContext).inflate(R.layout
                    .item_reply, parent, false));
        }

        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            return 0;
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
            final ReplyViewHolder replyViewHolder = (ReplyViewHolder) holder;
            final ModelReply comment = mData.get(position);
            if (comment != null) {
                GlideImageLoader.getInstance().displayCircleImage(mContext, comment
                        .getIssuer_img(), replyViewHolder.ivAvatar);
                replyViewHolder.tvName.setText(comment.getIssuer());

                // ivRenzheng is shown only for certi_id 1 and hidden for every other value.
                if (comment.getCerti_id() == 1) {
                    replyViewHolder.ivRenzheng.setVisibility(View.VISIBLE);
                } else {
                    replyViewHolder.ivRenzheng.setVisibility(View.GONE);
                }
                //设置用户头像等监听事件
                ModelOtherUser otherUser = new ModelOtherUser(comment.getUser_id(),
                        comment.getCerti_id(), comment.getIssuer(), comment.getIssuer_img(), "");
                // Avatar and name share one listener built from the reply's user fields.
                OnUserAvatarClickListener onUserAvatarClickListener = new OnUserAvatarClickListener
                        (mContext, otherUser);
                replyViewHolder.ivAvatar.setOnClickListener(onUserAvatarClickListener);
                replyViewHolder.tvName.setOnClickListener(onUserAvatarClickListener);

                replyViewHolder.tvTime.setText(comment.getTime());
                replyViewHolder.tvComment.setText(comment.getContent());
                // The index is looked up when the button is clicked, not taken from the bound
                // position, so it stays correct after submitComment inserts rows at the top.
                // Request code 3 is handled in onActivityResult.
                replyViewHolder.tvReply.setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //回复
                        ActivitySendComment.startActivitySendComment(mContext, mData.indexOf(comment), 3,
                                comment.getId(), "回复" + comment.getIssuer(), 3);
                    }
                });

                // A new layout manager and adapter are created on every bind. The nested list is
                // hidden when the reply has no nested data.
                replyViewHolder.rvReply.setFocusable(false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                        LinearLayoutManager.VERTICAL, false);
                replyViewHolder.rvReply.setLayoutManager(layoutManager);
                if (comment.getData() != null && comment.getData().size() > 0) {
                    AdapterReply adapterReply = new AdapterReply(mContext, comment.getData(),
                            position);
                    replyViewHolder.rvReply.setAdapter(adapterReply);
                    replyViewHolder.rvReply.setVisibility(View.VISIBLE);
                } else {
                    replyViewHolder.rvReply.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Holds the views of one item_reply row, looked up once when the holder is created.
         */
        class ReplyViewHolder extends BaseViewHolder {
            ImageView ivAvatar;
            TextView tvName;
            TextView tvTime;
            TextView tvComment;
            TextView tvReply;
            RecyclerView rvReply;
            ImageView ivRenzheng;

            ReplyViewHolder(View itemView) {
                super(itemView);
                ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
                ivRenzheng = (ImageView) itemView.findViewById(R.id.iv_renzheng);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
                tvReply = (TextView) itemView.findViewById(R.id.tv_reply);
                rvReply = (RecyclerView) itemView.findViewById(R.id.rv_reply);
            }
        }
    }
}
