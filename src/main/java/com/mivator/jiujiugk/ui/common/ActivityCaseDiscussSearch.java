/*
 * Searches case discussions by keyword and lists the matches page by page. Nothing loads when the
 * screen opens. The search button in the list header stores the trimmed keyword, empties the list
 * and calls doSearch for page 1. Pull-to-refresh and auto load-more reuse the stored keyword,
 * resetting or advancing mPage. doSearch tags each request with a rising mRequestId, and only the
 * latest reply updates mMedicals, the list the adapter shows.
 */
package com.mivator.jiujiugk.ui.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.expert_studio.AdapterMedicalDiscuss;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类说明：病例研讨-搜索
 */
public class ActivityCaseDiscussSearch extends BaseActivity implements View.OnClickListener{
	
	private PullToRefreshLayout refreshLayout;
	private AdapterMedicalDiscuss mAdapter;
	private EditText metSearch;
	private ArrayList<ModelMedicalDiscuss> mMedicals;
	private int mPage;
	private int mRequestId;
	/**
	 * Last keyword submitted by the search button; refresh and load-more send it again.
	 */
	private String mSearchStr;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_recycler_view);
		initView();
	}
	
	@Override
	protected void initTitle() {
		setTitleCenterText("搜索");
	}
	
	private void initView() {
		// The header is inflated without a parent and becomes the list's header view once the
		// adapter is set.
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_case_search, null);
		metSearch = (EditText) headerView.findViewById(R.id.et_search);
		headerView.findViewById(R.id.tv_search).setOnClickListener(this);
		getWindow().setBackgroundDrawableResource(R.color.bg_color);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
		refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				mPage = 1;
				doSearch();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			}
		});
		MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		mMedicals = new ArrayList<>();
		mAdapter = new AdapterMedicalDiscuss(mContext,recyclerView,mMedicals);
		mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
				mPage++;
				doSearch();
			}
		});
		recyclerView.setAdapter(mAdapter);
		recyclerView.addHeaderView(headerView);
		// Only the page is set here; the first request waits for the search button.
		mPage = 1;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			CommonMethod.hideInputMethod(mContext, v);// 隐藏键盘
			// Trimming makes a blank or whitespace-only entry count as empty, so it starts no
			// search.
			mSearchStr = metSearch.getText().toString().trim();
			if(!TextUtils.isEmpty(mSearchStr)){
				mPage = 1;
				// The old results are removed before the request, so they disappear even if the
				// new search fails.
				mMedicals.clear();
				mAdapter.notifyDataChanged();
				doSearch();
			}
			break;

		default:
			break;
		}
	}
	
	private void doSearch(){
		mAdapter.showLoading(true);
		// Each request gets a new id, so a reply to an older keyword or page that arrives late is
		// discarded.
		final int requestId = ++mRequestId;
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("r", "expertstudio/search");
		// The page is captured so that the reply decides between clear and append from the page it
		// asked for.
		final int requestPage = mPage;
		urlParams.put("page", requestPage+"");
		HashMap<String, String> params = new HashMap<>();
		params.put("kw", mSearchStr);
		new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
			@Override
			public void onResultSuccess(String result) {
				if (requestId != mRequestId) {
					return;
				}
				refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				ModelItems<ModelMedicalDiscuss> modelResult = ModelItems.fromJson(result, ModelMedicalDiscuss.class);
				if(modelResult == null || modelResult.getItems() == null)
					return;
				else{
					// A first-page reply replaces the list; later pages are appended.
					if(requestPage == 1)
						mMedicals.clear();
					mMedicals.addAll(modelResult.getItems());
					mAdapter.notifyDataChanged();
				}
			}
			
			@Override
			public void onResultFail(ModelJsonEncode modelJsonEncode) {
				if (requestId != mRequestId) {
					return;
				}
				CommonMethod.autoLoadMoreHandleJsonEncode(modelJsonEncode, refreshLayout, mAdapter, mPage);
				// A failed later page lowers mPage, so the next load-more asks for the same page
				// again.
				if (requestPage > 1) {
					mPage--;
				}
			}
		});
	}

}
