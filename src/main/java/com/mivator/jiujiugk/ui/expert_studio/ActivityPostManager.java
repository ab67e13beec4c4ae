/*
 * Lists a studio's case posts page by page and lets the manager pin, unpin, feature, unfeature or
 * delete them. Changes can be made one post at a time from row buttons, or in bulk after a long
 * press switches on selection mode. loadData fetches "expertstudio/managepostlist" for mPage,
 * filtered by mSearchStr. Every change goes through submitData to "expertstudio/managepostupdate"
 * and then reloads page one. mRequestId numbers list requests so that only the newest reply is
 * applied. mFirstLoad and mSearchStr are protected so a subclass can skip the initial load and
 * supply its own filter. Selection state is kept both in mIsSelectedModel and in the adapter, and
 * both are reset whenever page one reloads.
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
import android.view.View;
import android.widget.LinearLayout;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 病例管理
 */
public class ActivityPostManager extends BaseActivity implements View.OnClickListener {
    protected int mRoomId;    //工作室id
    /**
     * Shared with the adapter, so changes made here followed by notifyDataChanged update the list
     * on screen.
     */
    protected ArrayList<ModelMedicalDiscuss> mDiscusses;
    protected AdapterPostManager mAdapter;
    /**
     * Page to request: set to 1 for a refresh, raised by load-more, and lowered again on failure.
     */
    protected int mPage;
    /**
     * Incremented for each list request; a callback compares its captured value with this field
     * and does nothing if a newer request has started since.
     */
    private int mRequestId;
    /**
     * Sent as "where". It is empty here so the full list loads; a subclass sets it before loading.
     */
    protected String mSearchStr;
    /**
     * Checked at the end of initView; a subclass sets it to false before super.onCreate to skip
     * the automatic first load.
     */
    protected boolean mFirstLoad = true;

    protected LinearLayout mllOperation;    //批量操作父布局
    /**
     * Mirrors the adapter's select mode so that mode can be reapplied after each successful load.
     */
    protected boolean mIsSelectedModel;   //是否展示选中框


    /**
     * Only the room id is passed; the screen reports an error when it is missing.
     */
    public static void startActivityPostManager(Context context, int roomId) {
        Intent intent = new Intent(context, ActivityPostManager.class);
        intent.putExtra("room_id", roomId);
        context.startActivity(intent);
    }


    @Override
    protected void initTitle() {
        setTitleCenterText("病例管理");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_manager);
        initView();
    }

    private void initView() {
        mSearchStr = "";
        mRoomId = getIntent().getIntExtra("room_id", -1);
        // -1 is the getIntExtra default, so it marks a missing room id; setup continues after the
        // error is shown.
        if (mRoomId == -1) {
            CommonMethod.showTransferParameterError(ActivityPostManager.this, "获取专家工作室信息失败，请返回重试");
        }
        mllOperation = (LinearLayout) findViewById(R.id.ll_operation);
        // All of the bulk buttons go to onClick, which maps them to operation types 0 to 4.
        findViewById(R.id.tv_top).setOnClickListener(this);   //顶到最前
        findViewById(R.id.tv_cancel_top).setOnClickListener(this);    //取消顶到最前
        findViewById(R.id.tv_essence).setOnClickListener(this);   //加精
        findViewById(R.id.tv_cancel_essence).setOnClickListener(this);    //取消加精
        findViewById(R.id.tv_delete).setOnClickListener(this);    //删除
        findViewById(R.id.tv_cancel_operation).setOnClickListener(this);  //取消批量操作


        findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPostManagerSearch.startActivityPostManagerSearch(mContext, mRoomId);
            }
        });
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        // A pull-down refresh restarts at page one. Paging comes from the adapter's load-more
        // listener, so onLoadMore here does nothing.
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
        mDiscusses = new ArrayList<>();
        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        recyclerView.setLayoutManager(new
                LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        mAdapter = new AdapterPostManager(mContext, recyclerView, mDiscusses);
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ModelMedicalDiscuss discuss = mDiscusses.get(position);
                if (discuss != null) {
                    ActivityPostDiscussInfo.startActivityPostInfo(mContext, discuss.getId(), discuss.getRoom_id());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press enters selection mode only once; further long presses while
                // selecting have no effect.
                if (!mAdapter.isSelectModel()) {
                    mllOperation.setVisibility(View.VISIBLE);
                    mAdapter.setSelectModel(true);
                    mIsSelectedModel = true;
                }
            }
        });

        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage++;
                loadData();
            }
        });

        mAdapter.setOnOptionClickListener(new AdapterPostManager.OnOptionClickListener() {
            @Override
            public void onDeleteClick(final int position) {
                // The id is read now so the dialog callback does not index the list later.
                final int discussId = mDiscusses.get(position).getId();
                CommonMethod.getAlertDialog(mContext, "提示", "确定删除所选病例吗？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Operation 3 is delete, sent for this single id.
                        submitData(discussId + "", 3, 0);
                    }
                }, "取消", null).show();
            }

            @Override
            public void onTopClick(int position) {
                final ModelMedicalDiscuss discuss = mDiscusses.get(position);
                if (discuss != null) {
                    String msg;
                    // is_up 0 means the post is not pinned, so both the prompt and the flag sent
                    // reverse the current state: is_up 0 sends is_true 1, and any other value
                    // sends 0.
                    if (discuss.getIs_up() == 0) {
                        msg = "确定置顶所选病例吗？";
                    } else {
                        msg = "确定取消置顶所选病例吗？";
                    }
                    CommonMethod.getAlertDialog(mContext, "提示", msg, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Operation 1 is the pin change for this one post.
                            submitData(discuss.getId() + "", 1, discuss.getIs_up() == 0 ? 1 : 0);
                        }
                    }, "取消", null).show();
                }
            }

            @Override
            public void onEssenceClick(int position) {
                final ModelMedicalDiscuss discuss = mDiscusses.get(position);
                if (discuss != null) {
                    String msg;
                    if (discuss.getIs_essence() == 0) {
                        msg = "确定加精所选病例吗？";
                    } else {
                        msg = "确定取消加精所选病例吗？";
                    }
                    CommonMethod.getAlertDialog(mContext, "提示", msg, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Operation 2 is the feature change, reversing is_essence by the same
                            // rule used for pinning.
                            submitData(discuss.getId() + "", 2, discuss.getIs_essence() == 0 ? 1 : 0);
                        }
                    }, "取消", null).show();
                }
            }
        });

        recyclerView.setAdapter(mAdapter);
        // Setup ends with loading page one unless a subclass has cleared mFirstLoad.
        if (mFirstLoad) {
            mPage = 1;
            loadData();
        }

    }


    private PullToRefreshLayout refreshLayout;

    @OnNetworkConnected
    protected void loadData() {
        // The blocking progress dialog appears only for page one; later pages rely on the
        // adapter's loading row.
        if (mPage == 1) {
            showProgressDialog(getString(R.string.loading));
        }
        mAdapter.showLoading(true);
        // Pre-incrementing gives each request its own number. For example, if a third load gets 3,
        // a reply that arrives afterwards for request 2 is ignored by both callbacks.
        final int requestId = ++mRequestId;
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "expertstudio/managepostlist");
        // Page travels with the URL parameters, while room_id and where go in the request
        // parameters.
        urlParams.put("page", mPage + "");

        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", mRoomId + "");
        params.put("where", mSearchStr);
        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (requestId != mRequestId) {
                    return;
                }
                // The dialog was shown only for page one, so it is dismissed only then.
                if (mPage == 1) {
                    dismissProgressDialog();
                }
                //加载出错处理
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage);
                // Undoes the load-more increment so the next attempt retries the same page; page
                // one stays at 1.
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }
                // Ends the pull-to-refresh animation here; on failure, refreshLayout is passed to
                // autoLoadMoreHandleJsonEncode instead.
                refreshLayout.refreshFinish(0);
                if (mPage == 1) {
                    dismissProgressDialog();
                }

                ModelItems<ModelMedicalDiscuss> modelResult = ModelItems.fromJson(result, ModelMedicalDiscuss.class);
                if (modelResult != null && modelResult.getItems() != null) {
                    // A fresh first page also leaves selection mode and hides the bulk bar,
                    // because the old selection referred to the replaced rows.
                    if (mPage == 1) {
                        mDiscusses.clear();
                        mllOperation.setVisibility(View.GONE);    //隐藏底部操作布局
                        mIsSelectedModel = false;
                    }
                    for (ModelMedicalDiscuss discuss : modelResult.getItems()) {
                        // Items arrive unselected, so bulk operations act only on rows ticked
                        // after they were loaded.
                        discuss.setSelected(false);
                        mDiscusses.add(discuss);
                    }
                    mAdapter.notifyDataChanged();
                    // Reapplied after the data change so the adapter's mode matches
                    // mIsSelectedModel.
                    if (mIsSelectedModel) {
                        mAdapter.setSelectModel(true);
                    } else {
                        mAdapter.setSelectModel(false);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top:
                operation(0);
                break;
            case R.id.tv_cancel_top:
                operation(1);
                break;
            case R.id.tv_essence:
                operation(2);
                break;
            case R.id.tv_cancel_essence:
                operation(3);
                break;
            case R.id.tv_delete:
                operation(4);
                break;
            case R.id.tv_cancel_operation:
                mIsSelectedModel = false;
                mAdapter.setSelectModel(false);
                mllOperation.setVisibility(View.GONE);
                break;
        }
    }


    //点击操作
    private void operation(int type) {
        // Collects the ids of selected posts whose current state allows the requested change, asks
        // for confirmation, then submits them. Each type maps to a server operation and flag: 0 to
        // (1,1), 1 to (1,0), 2 to (2,1), 3 to (2,0), and 4 to (3,1).
        ArrayList<Integer> seletedId = new ArrayList<>();
        String msg = "", errorMsg = "";
        //0：置顶；1：取消置顶；2：加精；3：取消加精；4：删除
        int operation = 0, is_true = 0;
        // Pinning takes only selected posts that are not yet pinned. For example, with one pinned
        // and two unpinned posts selected, only the two unpinned ids are sent.
        if (type == 0) {
            for (ModelMedicalDiscuss discuss : mDiscusses) {
                if (discuss.isSelected() && discuss.getIs_up() == 0) {
                    seletedId.add(discuss.getId());
                }
            }
            msg = "确定置顶所选病例吗？";
            errorMsg = "没有选择未置顶的病例";
            operation = 1;
            is_true = 1;
        } else if (type == 1) {
            for (ModelMedicalDiscuss discuss : mDiscusses) {
                if (discuss.isSelected() && discuss.getIs_up() == 1) {
                    seletedId.add(discuss.getId());
                }
            }
            msg = "确定取消置顶所选病例吗？";
            errorMsg = "没有选择已置顶的病例";
            operation = 1;
            is_true = 0;
        } else if (type == 2) {
            for (ModelMedicalDiscuss discuss : mDiscusses) {
                if (discuss.isSelected() && discuss.getIs_essence() == 0) {
                    seletedId.add(discuss.getId());
                }
            }
            msg = "确定加精所选病例吗？";
            errorMsg = "没有选择未加精的病例";
            operation = 2;
            is_true = 1;
        } else if (type == 3) {
            for (ModelMedicalDiscuss discuss : mDiscusses) {
                if (discuss.isSelected() && discuss.getIs_essence() == 1) {
                    seletedId.add(discuss.getId());
                }
            }
            msg = "确定取消加精所选病例吗？";
            errorMsg = "没有选择已加精的病例";
            operation = 2;
            is_true = 0;
        } else if (type == 4) {
            // Delete takes every selected post, whatever its pin or feature state.
            for (ModelMedicalDiscuss discuss : mDiscusses) {
                if (discuss.isSelected()) {
                    seletedId.add(discuss.getId());
                }
            }
            msg = "确定删除所选病例吗？";
            errorMsg = "没有选择病例";
            operation = 3;
            is_true = 1;
        }
        // Copied into final locals so the dialog listener can capture them.
        final int finalIsTrue = is_true;
        final int finalOperation = operation;
        // When no post qualifies, a toast explains why and no dialog is shown.
        if (seletedId.size() > 0) {
            // CommonMethod.getStringByList turns the ids into the single string that submitData
            // sends as "ids".
            final String seletedStr = CommonMethod.getStringByList(seletedId);
            CommonMethod.getAlertDialog(mContext, "提示", msg, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitData(seletedStr, finalOperation, finalIsTrue);
                }
            }, "取消", null).show();
        } else {
            CommonMethod.showToast(mContext, errorMsg);
        }
    }

    //请求接口进行处理
    //operation：1：置顶；2：加精；3：删除
    private void submitData(String selectStr, int operation, int is_true) {
        // An empty id string shows a toast and sends nothing.
        if (!TextUtils.isEmpty(selectStr)) {
            final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, "处理中...");
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("ids", selectStr);
            params.put("type", operation + "");
            params.put("is_true", is_true + "");
            // Unlike the list fetch, this call passes the route name directly to execute.
            new SimpleTextRequest().execute("expertstudio/managepostupdate", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode encode) {
                    progressDialog.dismiss();
                    // A fallback message is used when the failure carries no decoded reply.
                    CommonMethod.showToast(mContext, encode == null ? "操作失败，请稍后再试" : encode.getMsg());
                }

                @Override
                public void onResultSuccess(String result) {
                    progressDialog.dismiss();
                    CommonMethod.showToast(mContext, "操作成功");
                    // Any successful change reloads from page one, which also leaves selection
                    // mode and shows the server's updated flags.
                    mPage = 1;
                    loadData();
                }
            });
        } else {
            CommonMethod.showToast(mContext, "没有符合条件的病例");
        }
    }
}
