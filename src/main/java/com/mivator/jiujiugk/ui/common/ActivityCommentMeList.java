/*
 * Lists replies to the current user's comments, one page at a time. Opening the screen sets the
 * unread comment count to 0 and loads page 1. Pull-to-refresh resets to page 1 and auto load-more
 * advances the page, and both go through loadData. loadData sends a GET to
 * "expertstudiodiscuss/newbereply" and clears or appends to mList, the list the adapter shows. A
 * rising mRequestId lets only the newest request's reply change the screen.
 */
package com.mivator.jiujiugk.ui.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMyComment;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.UnreadMsgUtil;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.adapter.AdapterMyComment;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 回复我的评论
 *
 */
public class ActivityCommentMeList extends BaseActivity{
	
	private PullToRefreshLayout refreshLayout;
	private AdapterMyComment mAdapter;
	private ArrayList<ModelMyComment> mList;
	/**
	 * Page to request next: 1 on open and on refresh, raised by load-more, and lowered again when
	 * a load-more fails.
	 */
	private int mPage;
	private int mRequestId;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_recycler_view);
		// The unread count is reset as soon as the screen is created, before any data arrives.
		UnreadMsgUtil.setUnreadNumComment(mContext, 0);
		initView();
	}

	@Override
	protected void initTitle() {
		setTitleCenterText("评论");
	}
	
	private void initView() {
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
		MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		mList = new ArrayList<>();
		mAdapter = new AdapterMyComment(mContext, recyclerView, mList);
		mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
				mPage++;
				loadData();
			}
		});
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
		recyclerView.setAdapter(mAdapter);
		mPage = 1;
		loadData();
	}
	
	private void loadData(){
		mAdapter.showLoading(true);
		// Any change to mPage is followed by a new request, so a reply that passes this id check
		// still sees the page it was sent with.
		final int requestId = ++mRequestId;
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("r", "expertstudiodiscuss/newbereply");
		urlParams.put("page", mPage + "");
		// Only URL parameters are sent; this request has no body parameters.
		new SimpleTextRequest().get(urlParams, null, new SimpleTextRequest.RequestCallback() {
			@Override
			public void onResultSuccess(String result) {
				if (requestId != mRequestId) {
					return;
				}
				refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				ModelItems<ModelMyComment> modelResult = ModelItems.fromJson(result, ModelMyComment.class);
				// An unparsable reply or one without items leaves the current list as it was.
				if(modelResult == null || modelResult.getItems() == null)
					return;
				else{
					// Page 1 replaces the list, and any later page is appended to it.
					if(mPage == 1)
						mList.clear();
					mList.addAll(modelResult.getItems());
					mAdapter.notifyDataChanged();
				}
			}
			
			@Override
			public void onResultFail(ModelJsonEncode modelJsonEncode) {
				if (requestId != mRequestId) {
					return;
				}
				CommonMethod.autoLoadMoreHandleJsonEncode(modelJsonEncode, refreshLayout, mAdapter, mPage);
				// After a failed page above 1, the page is lowered so the next load-more asks for
				// the same page again; page 1 stays at 1.
				if (mPage > 1) {
					mPage--;
				}
			}
		});
	}
	
}
