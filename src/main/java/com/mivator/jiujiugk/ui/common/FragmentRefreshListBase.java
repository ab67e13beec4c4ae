/*
 * Base fragment for a pull-to-refresh vertical list. onCreateView reads the type and room
 * arguments, makes pull-down reload page 1, and lets the subclass install its adapter. Except for
 * type 4, it then starts the first load. Subclasses supply setAdapter and loadData, which read the
 * shared mPage, mType, mSearchStr, mRoomId and refreshLayout fields to build their requests. A
 * type 4 list stays empty until search is called with a new, non-empty string.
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
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

public abstract class FragmentRefreshListBase extends Fragment {
    protected Context mContext;

    protected PullToRefreshLayout refreshLayout;

    protected int mPage; // 数据页数
    protected int mType; // 列表类型

    /**
     * Kept as a field so setCanPullDown can be called before the view exists; initView applies the
     * stored value to the layout later.
     */
    private boolean canPullDown = true;

    protected String mSearchStr;

    // 会议：研究室编号
    protected int mRoomId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        View view = inflater.inflate(R.layout.refresh_recycler_view, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("type");
            mRoomId = bundle.getInt("room_id");
        }

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_refresh_layout);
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

        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) view.findViewById(R.id.refresh_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter must be installed before the first loadData, because subclasses use it
        // inside loadData.
        setAdapter(recyclerView);

        // Type 4 is the search list and has no query yet, so it waits for search to start loading.
        if (mType != 4) {
            mPage = 1;
            loadData();
        }

        refreshLayout.setPullDownEnable(canPullDown);
        refreshLayout.setPullUpEnable(false);
        mPage = 1;
    }

    public void setCanPullDown(boolean canRefresh) {
        canPullDown = canRefresh;
        if (refreshLayout != null) {
            refreshLayout.setPullDownEnable(canRefresh);
        }
    }


    /**
     * 搜索
     *
     * @param searchStr New string to search
     */
    public void search(String searchStr) {
        // A null, empty or repeated query does nothing; a new query restarts from page 1.
        if (!TextUtils.isEmpty(searchStr) && !searchStr.equals(mSearchStr)) {
            mSearchStr = searchStr;
            mPage = 1;
            loadData();
        }
    }


    protected abstract void setAdapter(MyPullableRecyclerView recyclerView);

    protected abstract void loadData();
}
