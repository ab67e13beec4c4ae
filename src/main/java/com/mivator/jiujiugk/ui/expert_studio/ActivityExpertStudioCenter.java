/*
 * Shows the expert studio centre: a vertically paged list of all studios, under a header that
 * holds a search entry and a horizontally paged strip of the studios the user has joined. initView
 * wires the views and loads the first page of both lists. Pull-to-refresh resets both page
 * counters to 1 and reloads both lists. Scrolling to the end of either list advances only that
 * list's counter and fetches its next page. A separate switch request decides whether a right-hand
 * title link to a web page appears.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelExpertStudio;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.CommonRecyclerViewAdapter;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityExpertStudioCenter extends BaseActivity implements View.OnClickListener {

    private PullToRefreshLayout refreshLayout;
    private ArrayList<ModelExpertStudio> mList;
    private AdapterExpertStudioAutoLoad mAdapter;
    /**
     * Page of the main list to request next; starts at 1, is raised by load-more and rolled back
     * when a later page fails.
     */
    private int mPage;
    /**
     * Number of the latest main-list request; each load increments it so that only the newest
     * response is applied.
     */
    private int mRequestId;

    private ArrayList<ModelExpertStudio> mMyList;
    private CommonRecyclerViewAdapter mMyExpertAdaper;
    /**
     * Page counter for the joined-studios strip, advanced by that strip's own scroll listener and
     * independent of mPage.
     */
    private int mMyPage;
    /**
     * Header container of the joined-studios strip, shown or hidden according to the outcome of
     * loadMyExpertStudio.
     */
    private View mVMyExpertStu;

    @Override
    protected void initTitle() {
        setTitleCenterText("专家工作室");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_recycler_view);
        initView();
    }

    private void initView() {

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);

        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mList = new ArrayList<>();
        mAdapter = new AdapterExpertStudioAutoLoad(mContext, recyclerView, mList);

        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh restarts both lists from their first page, so the page-1 checks in the
                // callbacks clear old items instead of appending to them.
                mPage = 1;
                mMyPage = 1;
                loadMyExpertStudio();
                loadExpertStudio();
            }

            // Pull-up load-more does nothing here; paging of the main list goes through the
            // adapter's load-more listener instead.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });

        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // Advance before loading so the request carries the new page number; a failed
                // request rolls it back.
                mPage++;
                loadExpertStudio();
            }
        });

        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ModelExpertStudio studio = mList.get(position);
                if (studio!=null){
                    ActivityExpertStudioInfo.startActivityExpertStudioInfo(mContext,studio.getRoom_name(),studio.getRoom_id());
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        recyclerView.setAdapter(mAdapter);

        View headerView = LayoutInflater.from(mContext).inflate(R.layout.view_header_expert_studio_center, null);
        initHeaderView(headerView);
        recyclerView.addHeaderView(headerView);

        // The first loads run after the header is built, because the joined-studios callbacks use
        // mVMyExpertStu and mMyList, which initHeaderView creates.
        showRightButton();

        mPage = 1;
        mMyPage = 1;
        loadExpertStudio();
        loadMyExpertStudio();
    }

    private void initHeaderView(View headerView) {
        mVMyExpertStu = headerView.findViewById(R.id.fl_my_expert_studio);
        //搜索框
        headerView.findViewById(R.id.ll_search).setOnClickListener(this);

        //我的专家工作室，横向列表，滑到末尾时加载下一页
        RecyclerView rvMyExpert = (RecyclerView) headerView.findViewById(R.id.rv_my_expert_studio);
        rvMyExpert.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mMyList = new ArrayList<>();
        mMyExpertAdaper = new CommonRecyclerViewAdapter(mContext, mMyList, R.layout.item_my_expert_studio, 8);
        rvMyExpert.setAdapter(mMyExpertAdaper);
        rvMyExpert.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                // Loads the next page only when scrolling has stopped, the last item is visible
                // and the strip has children. For example, with 5 items the last visible position
                // 4 equals 5 - 1, so mMyPage goes to 2. With no items, both sides are -1, so the
                // child-count check is what prevents a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == totalItemCount - 1
                        && visibleItemCount > 0) {
                    mMyPage++;
                    loadMyExpertStudio();
                }
            }
        });
    }

    private void loadExpertStudio() {
        mAdapter.showLoading(true);
        // Captures this request's number. If another load starts before this one returns,
        // mRequestId has moved on and both callbacks return early. For example, refresh sends
        // request 3 and load-more sends 4; when 3 answers, 3 != 4 and it is ignored.
        final int requestId = ++mRequestId;
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "three_Six_Expertstudio/expertstudio");
        urlParams.put("page", mPage + "");
        // Remembers which page this request asked for, so a failure can tell whether there is a
        // page to roll back.
        final int requestPage = mPage;

        new SimpleTextRequest().get(urlParams, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (requestId != mRequestId) {
                    return;
                }
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage);
                // Only pages after the first are rolled back. If page 3 fails, mPage returns to 2
                // and the next load-more asks for 3 again.
                if (requestPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }
                refreshLayout.refreshFinish(0);
                ModelItems<ModelExpertStudio> modelResult = ModelItems.fromJson(result, ModelExpertStudio.class);
                if (modelResult != null && modelResult.getItems() != null) {
                    // Page 1 replaces the list (first load or refresh); later pages are appended.
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();
                } else {
                    if (mPage == 1) {
                        mAdapter.onNothing();
                    } else {
                        mAdapter.noMore();
                    }
                }
            }
        });
    }

    private void loadMyExpertStudio() {
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "three_Six_Expertstudio/i_join");
        urlParams.put("page", mMyPage + "");

        new SimpleTextRequest().get(urlParams, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // A failure decides the header's visibility. A null result or error 2001 hides it.
                // Any error other than 2000 hides it only on page 1, so a failed later page keeps
                // the studios already shown. Error 2000 leaves the header unchanged.
                if (encode != null) {
                    if (encode.getError() == 2001) {
                        mVMyExpertStu.setVisibility(View.GONE);
                    } else if (encode.getError() != 2000) {
                        if (mMyPage == 1) {
                            mVMyExpertStu.setVisibility(View.GONE);
                        }
                    }
                } else {
                    mVMyExpertStu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultSuccess(String result) {
                // Any successful response shows the header, before its items are checked.
                mVMyExpertStu.setVisibility(View.VISIBLE);
                ModelItems<ModelExpertStudio> modelResult = ModelItems.fromJson(result, ModelExpertStudio.class);
                if (modelResult != null && modelResult.getItems() != null) {
                    // The first page replaces the strip's items and later pages append to it.
                    if (mMyPage == 1) {
                        mMyList.clear();
                    }
                    mMyList.addAll(modelResult.getItems());
                    mMyExpertAdaper.notifyDataSetChanged();
                } else {
                    if (mMyPage == 1) {
                    }
                }
            }
        });
    }


    /**
     * Asks the function-switch service, with type_id 14, whether to add a right-hand title link.
     */
    private void showRightButton() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type_id", "14");
        new SimpleTextRequest().execute("functionswitch/switch", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int isShow = jsonObject.getInt("switch");
                    // A switch value of 0 means the link is shown, and only when both text and url
                    // are non-empty; tapping it opens the url in the web view screen.
                    if (isShow == 0) {
                        String text = jsonObject.getString("text");
                        final String url = jsonObject.getString("url");
                        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(url)) {
                            setTitleRightText(text, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    ActivityWebView.startActivityWebView(mContext, url);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key throws here, so no title link is added.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The header search box is the only view registered with this listener; tapping it opens
        // the search screen.
        switch (v.getId()) {
            case R.id.ll_search:
                startActivity(new Intent(mContext, ActivityExpertStudioSearch.class));
                break;
            default:
                break;
        }
    }

}
