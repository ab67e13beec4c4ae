/*
 * Shows one expert studio: a header with the studio's details and action buttons, then its posts
 * in a paging list. The studio is fetched on every onResume; setStudio fills the header and copies
 * membership, manager, expert id and gag state into CommonField, which other screens and
 * showJoinState read. Posts load a page at a time: pull-to-refresh reloads page 1, the adapter's
 * load-more asks for the next one, and a request counter drops any reply that a newer request has
 * replaced. Joining goes through submitApply, which updates the shared membership state and
 * reloads the header.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelExpertStudio;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 专家工作室详情：工作室的头部信息、加入入口、聊天室/免费会诊/技术学习/发帖入口（管理员另有帖子管理和申请列表），
 * 以及工作室的帖子列表。进入时把当前工作室的成员状态、管理员身份和专家ID记在 CommonField，供成员等页面判断权限。
 */
public class ActivityExpertStudioInfo extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys, written by startActivityExpertStudioInfo and read in initTitle and
     * initView.
     */
    private static final String extraName = "room_name";
    private static final String extraId = "room_id";
    private static final int REQUEST_PUBLISH = 1;

    /**
     * -1 when the extra is missing; onResume then skips the studio request.
     */
    private int mRoomId;
    /**
     * Null until the first roominfo reply arrives; roomName and roomImg fall back while it is
     * null.
     */
    private ModelExpertStudio mStudio;

    private ImageView mivBigImg;
    private TextView mtvExpertName, mtvHospital, mtvCounts, mtvDescription, mtvJoin;
    private View mllManage;

    private PullToRefreshLayout refreshLayout;
    private ArrayList<ModelMedicalDiscuss> mPosts;
    private AdapterMedicalDiscuss mAdapter;
    /**
     * 1-based page of the post list.
     */
    private int mPage;
    /**
     * Raised by each loadPosts; a reply is handled only if its captured id still equals this
     * value.
     */
    private int mRequestId;

    public static void startActivityExpertStudioInfo(Context context, String roomName, int roomId) {
        Intent intent = new Intent(context, ActivityExpertStudioInfo.class);
        intent.putExtra(extraName, roomName);
        intent.putExtra(extraId, roomId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_studio_info);
        initView();
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText(getIntent().getStringExtra(extraName));
    }

    private void initView() {
        mRoomId = getIntent().getIntExtra(extraId, -1);
        if (mRoomId == -1) {
            CommonMethod.showTransferParameterError(this, "获取专家工作室信息失败，请返回重试");
        }

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrl_studio);
        // Pull-to-refresh reloads both header and first page; paging comes from the adapter's own
        // load-more listener, so this onLoadMore is left empty.
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadStudio();
                mPage = 1;
                loadPosts();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });

        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.rv_post);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // The header is added as the recycler's header view, so it scrolls together with the
        // posts.
        View header = LayoutInflater.from(mContext).inflate(R.layout.header_expert_studio_info, null);
        mivBigImg = (ImageView) header.findViewById(R.id.iv_big_img);
        mtvExpertName = (TextView) header.findViewById(R.id.tv_expert_name);
        mtvHospital = (TextView) header.findViewById(R.id.tv_hospital);
        mtvCounts = (TextView) header.findViewById(R.id.tv_counts);
        mtvDescription = (TextView) header.findViewById(R.id.tv_description);
        mtvJoin = (TextView) header.findViewById(R.id.tv_join);
        mllManage = header.findViewById(R.id.ll_manage);
        mtvJoin.setOnClickListener(this);
        header.findViewById(R.id.tv_chat_room).setOnClickListener(this);
        header.findViewById(R.id.tv_free_consultation).setOnClickListener(this);
        header.findViewById(R.id.tv_technology_learn).setOnClickListener(this);
        header.findViewById(R.id.tv_publish).setOnClickListener(this);
        header.findViewById(R.id.tv_post_manager).setOnClickListener(this);
        header.findViewById(R.id.tv_apply_list).setOnClickListener(this);
        recyclerView.addHeaderView(header);

        mPosts = new ArrayList<>();
        // The adapter holds mPosts itself; loadPosts changes that list in place and then calls
        // notifyDataChanged.
        mAdapter = new AdapterMedicalDiscuss(mContext, recyclerView, mPosts);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The page is raised before the request; a failed reply lowers it again.
                mPage++;
                loadPosts();
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Only the posts load here; the studio loads in onResume, which follows onCreate, so both
        // start when the screen opens.
        mPage = 1;
        loadPosts();
    }

    /**
     * The studio is read again each time the screen comes back, so a join or a change of rights
     * made on another screen shows here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mRoomId != -1) {
            loadStudio();
        }
    }

    private void loadStudio() {
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", mRoomId + "");
        new SimpleTextRequest().execute("expertstudio/roominfo", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                CommonMethod.showToast(mContext, encode == null ? getString(R.string.get_data_error) : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                // A reply that parses to null leaves the header as it was.
                ModelExpertStudio studio = new Gson().fromJson(result, ModelExpertStudio.class);
                if (studio != null) {
                    setStudio(studio);
                }
            }
        });
    }

    private void setStudio(ModelExpertStudio studio) {
        mStudio = studio;
        // These CommonField values are global, so they always describe the studio whose details
        // arrived last.
        CommonField.UserIsEsMember = studio.getUser_is_member();
        // A manage flag of 1 makes the user a manager; any other value does not.
        CommonField.UserIsEsManager = studio.getUser_is_manage() == 1;
        CommonField.CurrentExpertStudioExpertId = studio.getExpert_id();
        // A banned flag of 1 gags the user in the chat room.
        CommonField.EsChatRoomGag = studio.getBanned() == 1;

        setTitleCenterText(studio.getRoom_name());
        GlideImageLoader.getInstance().displayImage(mContext, studio.getBig_img(), mivBigImg);
        mtvExpertName.setText(studio.getExpert_name());
        // An empty department shows the hospital alone; otherwise the two are joined by a space.
        mtvHospital.setText(TextUtils.isEmpty(studio.getDepartment()) ? studio.getHospital()
                : studio.getHospital() + " " + studio.getDepartment());
        mtvCounts.setText("成员 " + studio.getMember_count() + "   帖子 " + studio.getPost_num()
                + "   关注 " + studio.getConcern_num());
        mtvDescription.setText(studio.getRoom_description());
        showJoinState();
        // The post-manager and apply-list buttons sit in this row, so only managers can reach
        // them.
        mllManage.setVisibility(isManager() ? View.VISIBLE : View.GONE);
    }

    /**
     * 0 未加入：显示申请加入；1 已是成员：不显示；2 已申请（等待审核）：显示申请中，不可点。
     */
    private void showJoinState() {
        // Reads the global state, so submitApply writes CommonField.UserIsEsMember first and then
        // calls this.
        switch (CommonField.UserIsEsMember) {
            case 1:
                mtvJoin.setVisibility(View.GONE);
                break;
            case 2:
                mtvJoin.setVisibility(View.VISIBLE);
                mtvJoin.setText("申请中");
                mtvJoin.setActivated(true);
                mtvJoin.setEnabled(false);
                break;
            default:
                mtvJoin.setVisibility(View.VISIBLE);
                mtvJoin.setText("申请加入");
                mtvJoin.setActivated(false);
                mtvJoin.setEnabled(true);
                break;
        }
    }

    /** The studio's expert (群主) or one of its managers. */
    private boolean isManager() {
        // Either the manage flag from the server or being the studio's own expert is enough.
        return CommonField.UserIsEsManager || CommonField.CurrentExpertStudioExpertId == CommonField.user.getUser_id();
    }

    private String roomName() {
        // Before the studio arrives, the name passed in the intent is used.
        return mStudio != null ? mStudio.getRoom_name() : getIntent().getStringExtra(extraName);
    }

    private String roomImg() {
        // Null until the studio has loaded.
        return mStudio != null ? mStudio.getSmall_img() : null;
    }

    private void loadPosts() {
        mAdapter.showLoading(true);
        // For example, a load-more for page 3 gets id 4, then a pull-to-refresh gets id 5; when
        // the page 3 reply arrives, 4 ≠ 5, so it is dropped and cannot append to the fresh list.
        final int requestId = ++mRequestId;
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "expertstudio/postlist");
        urlParams.put("page", mPage + "");
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", mRoomId + "");
        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (requestId != mRequestId) {
                    return;
                }
                // The shared handler is given the refresh layout, the adapter and the page, with
                // the text for an empty studio.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage, "工作室暂无帖子");
                // The page is rolled back so the next load-more asks for the same page again; page
                // 1 is never lowered.
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }
                // Ends any pull-to-refresh animation.
                refreshLayout.refreshFinish(0);
                ModelItems<ModelMedicalDiscuss> modelResult = ModelItems.fromJson(result, ModelMedicalDiscuss.class);
                if (modelResult != null) {
                    // Page 1 replaces the list; later pages append to it.
                    if (mPage == 1) {
                        mPosts.clear();
                    }
                    mPosts.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_join:
                CommonMethod.getAlertDialog(mContext, "提示", "确定要加入 " + roomName() + " 吗?", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitApply();
                            }
                        }, "取消", null).show();
                break;
            case R.id.tv_chat_room:
                // Only state 1 opens the chat room; state 0 (not joined) and state 2 (pending)
                // both get the join prompt.
                if (CommonField.UserIsEsMember == 1) {
                    ActivityChatRoom.startActivityChatRoom(mContext, mRoomId + "", mRoomId, roomName(), roomImg());
                } else {
                    askJoin();
                }
                break;
            case R.id.tv_publish:
                if (CommonField.UserIsEsMember == 1) {
                    // Publishing is started for a result, so onActivityResult can reload the posts
                    // after a successful publish.
                    ActivityPublishDiscussPost.startPublishPost(this, mRoomId, 0, REQUEST_PUBLISH);
                } else {
                    askJoin();
                }
                break;
            case R.id.tv_free_consultation:
                // Free consultation and technology learning open for everyone, member or not.
                ActivityFreeConsultationList.startFreeConsultationList(mContext, mRoomId, roomName(), roomImg());
                break;
            case R.id.tv_technology_learn:
                ActivityTechnologyLearn.startActivityLearn(mContext, mRoomId);
                break;
            case R.id.tv_post_manager:
                // These two buttons check no rights themselves; they are reached only because the
                // manage row is hidden from other users.
                ActivityPostManager.startActivityPostManager(mContext, mRoomId);
                break;
            case R.id.tv_apply_list:
                ActivityApplyList.startActivityApplyList(mContext, mRoomId);
                break;
            default:
                break;
        }
    }

    /** As a post of the studio asks: only members take part. */
    private void askJoin() {
        CommonMethod.getAlertDialog(mContext, "提示", "您还未加入专家工作室，加入后即可参与讨论，是否申请加入?",
                "是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitApply();
                    }
                }, "否", null).show();
    }

    /**
     * Success joins the studio (state 1); error 1003 means an application waits for review (state
     * 2); 1004 asks for the physician authentication first.
     */
    private void submitApply() {
        // The dialog is dismissed in both callbacks.
        final AlertDialog progress = MyProgressDialog.createDialog(mContext, "处理中...");
        progress.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", mRoomId + "");
        new SimpleTextRequest().execute("expertstudio/roomjoin", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                progress.dismiss();
                if (encode != null) {
                    if (encode.getError() == 1003) {
                        CommonField.UserIsEsMember = 2;
                        showJoinState();
                    } else if (encode.getError() == 1004) {
                        CommonMethod.checkUserAuth(mContext, true);
                    }
                    // The server's message is shown for every error code, including 1003 and 1004.
                    CommonMethod.showToast(mContext, encode.getMsg());
                } else {
                    // A null result gives only this generic message.
                    CommonMethod.showToast(mContext, "提交申请失败，请稍后再试");
                }
            }

            @Override
            public void onResultSuccess(String result) {
                progress.dismiss();
                CommonMethod.showToast(mContext, "提交申请成功，已加入工作室");
                CommonField.UserIsEsMember = 1;
                showJoinState();
                // The studio is reloaded so the member count and rights reflect the join.
                loadStudio();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a publish that returns RESULT_OK reloads the posts, starting again from page 1.
        if (requestCode == REQUEST_PUBLISH && resultCode == RESULT_OK) {
            mPage = 1;
            loadPosts();
        }
    }
}
