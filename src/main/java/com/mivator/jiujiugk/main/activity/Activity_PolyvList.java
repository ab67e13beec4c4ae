/*
 * Lists videos fetched from a web service and opens the detail screen for a tapped one. An
 * AsyncTask loads the full list into mVideos in the background, and only the first 10 entries are
 * copied into mCurrentVideos, the list the adapter shows. When scrolling stops with the last row
 * visible, loadMore appends up to 5 more from mVideos. A tap passes the chosen video to
 * Activity_PolyvInfo as the "polyv" extra.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.Adapter_PolyvVideos;
import com.mivator.jiujiugk.comm.MyProgressDialog;
import com.mivator.jiujiugk.comm.XmlUtil;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.model.ModelPolyvVideo;
import com.mivator.jiujiugk.view.common.RecyclerViewDecoration;

import java.io.Serializable;
import java.util.ArrayList;

public class Activity_PolyvList extends ActivityBase {
	private static final String KEY = "YOUR_API_KEY";
	private static final String URL_PATH = "http://api.example/api/committee.asmx/GetVideo?key=";
	private MyProgressDialog mProgressDialog;
	private RecyclerView mRV_polyvVideos;
	private Adapter_PolyvVideos mAdapter;
	/**
	 * Rows shown on screen; the adapter holds this same list, so adding to it and notifying the
	 * adapter shows new rows.
	 */
	private ArrayList<ModelPolyvVideo> mCurrentVideos;
	/**
	 * Full list from the service, set on the background thread and read by loadMore; null until
	 * loading finishes or if it returned nothing.
	 */
	private ArrayList<ModelPolyvVideo> mVideos;
	private LinearLayoutManager mLayoutManager;
	private LinearLayout mDragLinearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_polyv_list);
		initView();
	}
	private void initView() {
		mProgressDialog = MyProgressDialog.createDialog(this,"正在加载...");
		// The dialog stays up until onPostExecute dismisses it, whether or not data arrived.
		mProgressDialog.show();
		mRV_polyvVideos = (RecyclerView) findViewById(R.id.rv_polyv_video);
		mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);// 设置为垂直布局，这也是默认的
		mRV_polyvVideos.setLayoutManager(mLayoutManager);// 设置布局管理器
		mRV_polyvVideos.setItemAnimator(new DefaultItemAnimator());
		mRV_polyvVideos.addItemDecoration(new RecyclerViewDecoration(this, LinearLayoutManager.VERTICAL));
		mRV_polyvVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// More rows load only once scrolling has stopped with the last row visible.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && mLayoutManager.findLastVisibleItemPosition()
						== mLayoutManager.getItemCount() - 1) {
					loadMore();
				}
			}
		});
		mCurrentVideos = new ArrayList<ModelPolyvVideo>();
		mAdapter = new Adapter_PolyvVideos(this, mCurrentVideos);
		mAdapter.setOnItemClickListener(new Adapter_PolyvVideos.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(mContext,Activity_PolyvInfo.class);
				// Position indexes mCurrentVideos, the same list the adapter draws from.
				intent.putExtra("polyv", (Serializable) mCurrentVideos.get(position));
				mContext.startActivity(intent);
			}
		});
		mRV_polyvVideos.setAdapter(mAdapter);
		
		GetVideoListTask getVideoListTask = new GetVideoListTask();
		getVideoListTask.execute(URL_PATH+KEY);
		
		mDragLinearLayout = (LinearLayout) findViewById(R.id.dll_polyv);
		View contentView = LayoutInflater.from(this).inflate(R.layout.view_hide_head, null, true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
		contentView.setLayoutParams(params);
	}
	@Override
	protected void initTitle() {
		setTitleCenterText("其他视频");
		setTitleLeftDefaultReturn();
	}
	private class GetVideoListTask extends AsyncTask<String, Void, ArrayList<ModelPolyvVideo>>{
		@Override
		protected ArrayList<ModelPolyvVideo> doInBackground(String... params) {
			mVideos = XmlUtil.getPolyvVideoList(params[0]);
			return mVideos;
		}
		@Override
		protected void onPostExecute(ArrayList<ModelPolyvVideo> results) {
			super.onPostExecute(results);
			// A null result leaves the list empty. For example, 23 results show indices 0 to 9,
			// and 4 results show all 4.
			if(results != null){
				// show the first page
				for(int i=0;i<10 && i<results.size();i++){
					mCurrentVideos.add(results.get(i));
				}
				mAdapter.notifyDataSetChanged();
			}
			mProgressDialog.dismiss();
		}
	}
	private void loadMore(){
		mProgressDialog.show();
		// The count is taken once before the loop, so the indices stay fixed as rows are added.
		int curitemcount = mAdapter.getItemCount();
		for(int i=0;i<5;i++){
			// With 10 items shown, this reads indices 10 to 14. The loop stops at the end of the
			// full list, or at once if the list never loaded.
			int index = curitemcount+i;
			if(mVideos == null || index >= mVideos.size()){
				break;
			}
			mCurrentVideos.add(mVideos.get(index));
			mAdapter.notifyDataSetChanged();
		}
		mProgressDialog.dismiss();
	}
}
