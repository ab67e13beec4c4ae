/*
 * Provides one page of the technology list: it inflates a WrapRecyclerView layout, creates a
 * TechnologyCenterPresenter, and gives that presenter the "type" argument and the recycler view.
 * It then loads data at once. The hosting activity calls refreshData and setCollectState, and both
 * are passed straight to the presenter.
 */
package com.mivator.jiujiugk.ui.technology.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.ui.technology.presenter.TechnologyCenterPresenter;

public class FragmentTechnologyCenter extends Fragment {

    private Context mContext;
    private WrapRecyclerView mRecyclerView;
    private TechnologyCenterPresenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.autoloadmore_recycler_view, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mContext = getContext();
        // A new presenter is built each time the view is created, and it replaces any earlier one.
        mPresenter = new TechnologyCenterPresenter(getContext());
        int type = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the type stays 0.
            type = bundle.getInt("type");
        }
        mPresenter.setType(type);
        initRecyclerView(view);
        // The first load passes null because no pull gesture started it.
        refreshData(null);
    }

    private void initRecyclerView(View view) {
        mRecyclerView = (WrapRecyclerView)view.findViewById(R.id.wrv);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mPresenter.setRecyclerViewAdapter(mRecyclerView);
    }

    public void refreshData(PullToRefreshLayout pullToRefreshLayout) {
        // Until onCreateView has run mPresenter is null, so a call that comes earlier does
        // nothing.
        if (mPresenter != null) {
            mPresenter.refreshData(pullToRefreshLayout);
        }
    }

    public void setCollectState(int id, int isCollect) {
        mPresenter.setCollectState(id, isCollect);
    }
}
