/*
 * Shows a pull-to-refresh list of discussion posts for one label that loads more as the user
 * scrolls. initView reads label_id and type from the arguments, makes pull-to-refresh reload page
 * 1 and the adapter's load-more fetch the next page, then loads page 1. getData sends the
 * "expertstudio/labelpostlist" request, with the page in the URL parameters and the label and type
 * as post parameters. A counter tags each request, so only the reply to the latest one updates the
 * list. Page 1 replaces the list, later pages append, and a failed later page steps mPage back.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.adapter.AdapterCaseDiscuss;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentCaseDiscussPart extends Fragment {
    private Context mContext;


    private PullToRefreshLayout refreshLayout;
    private AdapterCaseDiscuss mAdapter;
    /**
     * The adapter holds this same list, so it is cleared and appended in place rather than
     * replaced.
     */
    private ArrayList<ModelMedicalDiscuss> mMedicals;

    /**
     * Page that the latest request asked for; it starts at 1.
     */
    private int mPage;
    /**
     * Incremented on each request; a reply whose captured id no longer matches is dropped.
     */
    private int mRequestId;
    /**
     * mLabelId and mType come from the arguments and stay 0 if the keys are missing; both are sent
     * as strings.
     */
    private int mLabelId;
    private int mType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_recycler_view, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mContext = getContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mLabelId = bundle.getInt("label_id");
            mType = bundle.getInt("type");
        }

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_refresh_layout);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mPage = 1;
                getData();
            }

            // Paging is driven by the adapter's load-more callback below, so the layout's own
            // load-more callback does nothing.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) view.findViewById(R.id.refresh_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mMedicals = new ArrayList<>();
        mAdapter = new AdapterCaseDiscuss(mContext, recyclerView, mMedicals);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The page advances before fetching and is stepped back if that page fails.
                mPage++;
                getData();
            }
        });
        recyclerView.setAdapter(mAdapter);

        mPage = 1;
        getData();
    }

    private void getData() {
        // Shows the adapter's loading state while the request is in flight.
        mAdapter.showLoading(true);

        HashMap<String, String> urlPara = new HashMap<>();
        urlPara.put("r",  "expertstudio/labelpostlist");
        urlPara.put("page",  mPage + "");

        HashMap<String, String> postPara = new HashMap<>();
        postPara.put("label_id", mLabelId + "");
        postPara.put("type", mType + "");

        // Captured so each reply is matched to its own request: if page 2 is sent as id 3 and a
        // refresh then sends page 1 as id 4, the reply to id 3 is ignored.
        final int page = mPage;
        final int requestId = ++mRequestId;
        SimpleTextRequest request = new SimpleTextRequest();
        request.get(urlPara, postPara, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode jsonEncode) {
                if (requestId != mRequestId) {
                    return;
                }
                // Passes the current mPage, before any rollback, to the shared failure handling.
                CommonMethod.autoLoadMoreHandleJsonEncode(jsonEncode, refreshLayout, mAdapter, mPage);
                // Only later pages are rolled back, so a failure on page 3 sets mPage to 2 and the
                // next load-more asks for page 3 again.
                if (page > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String jsonData) {
                if (requestId != mRequestId) {
                    return;
                }
                // Ends the refresh indicator before parsing; empty or unparsable data leaves the
                // list unchanged.
                refreshLayout.refreshFinish(0);
                if (!TextUtils.isEmpty(jsonData)) {
                    ModelItems<ModelMedicalDiscuss> modelResult =
                            ModelItems.fromJson(jsonData, ModelMedicalDiscuss.class);
                    if (modelResult != null && modelResult.getItems() != null) {
                        // Uses the captured page, so a first-page reply replaces the contents and
                        // any later page appends to them.
                        if (page == 1) {
                            mMedicals.clear();
                        }

                        mMedicals.addAll(modelResult.getItems());
                        mAdapter.notifyDataChanged();
                    }
                }
            }
        });
    }
}
