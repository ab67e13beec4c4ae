/*
 * Lets the user search expert studios by keyword and pages through the results in the same
 * auto-loading list used by the centre screen. Nothing is fetched when the screen opens. The
 * header's search button, or a pull to refresh, resets to page 1 and calls loadExpertStudio, which
 * sends the current text of the search box as kw. Load-more raises mPage and fetches the next page
 * under the same query generation. Responses from an older generation are discarded.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelExpertStudio;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityExpertStudioSearch extends BaseActivity implements View.OnClickListener{

    private EditText metSearch;
    private PullToRefreshLayout refreshLayout;
    private ArrayList<ModelExpertStudio> mList;
    private AdapterExpertStudioAutoLoad mAdapter;
    private int mPage;
    /**
     * Generation of the current query; it is raised only for page-1 requests, so all pages of one
     * search share the same value.
     */
    private int mQueryGen;

    @Override
    protected void initTitle() {
        setTitleCenterText("专家工作室搜索");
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
                // Refresh reruns the keyword currently in the box from the first page.
                mPage = 1;
                loadExpertStudio();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage++;
                loadExpertStudio();
            }
        });

        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ModelExpertStudio studio = mList.get(position);
                if (studio!=null){
                    ActivityExpertStudioInfo.startActivityExpertStudioInfo(mContext,
                            studio.getRoom_name(),studio.getRoom_id());
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        recyclerView.setAdapter(mAdapter);

        View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_search,null);
        metSearch = (EditText) headerView.findViewById(R.id.et_search);
        //显示专家工作室搜索按钮
        headerView.findViewById(R.id.tv_search).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.tv_search).setOnClickListener(this);
        //防止recyclerView自动获取焦点，这样会自动键盘弹出
        headerView.findViewById(R.id.ll_top).setFocusable(false);
        headerView.findViewById(R.id.ll_top).setFocusableInTouchMode(false);
        recyclerView.addHeaderView(headerView);
        // Only the counter is set here; the first request waits for the search button or a
        // refresh.
        mPage = 1;
    }

    private void loadExpertStudio() {
        mAdapter.showLoading(true);
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "three_Four_Homepage/expertstudio");
        urlParams.put("page", mPage + "");
        // A page-1 request starts a new generation. For example, keyword a is generation 1, and
        // its page 2 also carries 1; searching b raises the generation to 2, so the late page-2
        // answer for a is ignored.
        if (mPage == 1) {
            mQueryGen++;
        }
        final int gen = mQueryGen;
        // The callbacks use this captured page rather than mPage, which later searches or
        // load-mores may have changed.
        final int page = mPage;
        HashMap<String, String> params = new HashMap<>();
        // kw is read when the request is built, so the keyword always matches the generation and
        // page captured above.
        params.put("kw",metSearch.getText().toString());

        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (gen != mQueryGen) {
                    return;
                }
                // Passes this screen's own no-result message to the shared failure handler.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, page,"没有您要找的内容");
                // A failed later page rolls mPage back, so the next load-more retries that same
                // page.
                if (page > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (gen != mQueryGen) {
                    return;
                }
                refreshLayout.refreshFinish(0);
                ModelItems<ModelExpertStudio> modelResult = ModelItems.fromJson(result, ModelExpertStudio.class);
                if (modelResult != null && modelResult.getItems() != null) {
                    if (page == 1) {
                        mList.clear();
                    }
                    mList.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();
                } else {
                    if (page == 1) {
                        mAdapter.onNothing();
                    } else {
                        mAdapter.noMore();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // Hides the keyboard, then starts a fresh search from page 1 with the box's
                // current text.
                CommonMethod.hideInputMethod(mContext,v);
                mPage = 1;
                loadExpertStudio();
                break;
        }
    }

}
