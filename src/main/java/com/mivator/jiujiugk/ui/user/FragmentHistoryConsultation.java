/*
 * Shows a paged, pull-to-refresh list of consultation records fetched from the
 * medicalRecord/visitslist route. The "type" argument picks the type_id filter sent with every
 * request. mPage tracks the page to fetch: a pull refresh resets it to 1, and the adapter's
 * load-more callback increments it. Each load raises mRequestId, so only the newest response may
 * change the consultations list that the adapter shares by reference.
 */
package com.mivator.jiujiugk.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelConsultation;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentHistoryConsultation extends Fragment {
    private PullToRefreshLayout refreshLayout;

    private ArrayList<ModelConsultation> consultations;
    private AdapterHistoryConsultation mAdapter;
    /**
     * Page requested by the next load. It starts at 1 and is stepped back after a failed
     * load-more.
     */
    private int mPage;
    /**
     * Counter of issued requests. Callbacks compare against it to ignore responses that have been
     * superseded.
     */
    private int mRequestId;
    private int type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_recycler_view, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Defaults to 1 when no arguments are set. Note that a Bundle without the "type" key
        // yields 0 from getInt, not 1.
        type = 1;
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_refresh_layout);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mPage = 1;
                loadConsultations(type);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) view.findViewById(R.id.refresh_rv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // This same list instance is handed to the adapter, so later clear and addAll calls change
        // what it shows without rebinding.
        consultations = new ArrayList<>();
        mAdapter = new AdapterHistoryConsultation(getContext(), recyclerView, consultations);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage++;
                loadConsultations(type);
            }
        });

        // First load happens as soon as the views exist, before any pull gesture.
        mPage = 1;
        loadConsultations(type);
    }

    private void loadConsultations(int type) {
        mAdapter.showLoading(true);
        // The value is captured per request. If a refresh starts while a load-more is in flight,
        // the older callback sees a mismatch and returns.
        final int requestId = ++mRequestId;
        HashMap<String, String> urlParams = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        urlParams.put("page", "" + mPage);
        urlParams.put("r", "medicalRecord/visitslist");
        // Type 1 maps to type_id "0", and any other type maps to "1".
        if (type == 1) {
            params.put("type_id", "0");
        } else {
            params.put("type_id", "1");
        }

        SimpleTextRequest request = new SimpleTextRequest();
        request.get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                if (requestId != mRequestId) {
                    return;
                }
                CommonMethod.autoLoadMoreHandleJsonEncode(modelJsonEncode, refreshLayout, mAdapter, mPage);
                // Undoes the failed increment so the next load-more asks for the same page again.
                // Example: page 3 fails, mPage becomes 2, and the next scroll requests 3.
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }
                // The refresh state is ended before parsing, so it finishes even when the result
                // cannot be parsed.
                refreshLayout.refreshFinish(0);
                ModelItems<ModelConsultation> data = ModelItems.fromJson(result, ModelConsultation.class);
                // On unparseable data the list and adapter are left untouched.
                if (data == null) {
                    return;
                }
                // Page 1 replaces the list and later pages append. After a pull refresh, old rows
                // vanish only when the new page arrives.
                if (mPage == 1) {
                    consultations.clear();
                }
                consultations.addAll(data.getItems());

                mAdapter.notifyDataChanged();
            }
        });
    }

}
