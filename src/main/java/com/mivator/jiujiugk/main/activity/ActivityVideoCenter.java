/*
 * Builds a screen with three video sections: academic, meeting, and an optional "other" section.
 * On creation it shows a progress dialog and resets the completion counter. It then starts the
 * academic and meeting loaders, which fetch from the server on a thread pool, or read a cached
 * copy when offline. Loader results reach mHandler as messages: what=2 and 3 carry data, what=0
 * marks a finished loader, and what=1 marks a failure. The "other" section is first gated by a
 * server setting, and only then built and filled through HttpUtil. Pull-to-refresh reruns the same
 * loaders.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.Adapter_PolyvVideos;
import com.mivator.jiujiugk.adapter.Adapter_VideosRecylerView;
import com.mivator.jiujiugk.comm.CacheUtil;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyProgressDialog;
import com.mivator.jiujiugk.comm.ThreadHelper;
import com.mivator.jiujiugk.comm.URLConnectionUtil;
import com.mivator.jiujiugk.comm.http.TextHttpResponseHandler;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.model.ModelListVideo;
import com.mivator.jiujiugk.model.ModelPolyvVideo;
import com.mivator.jiujiugk.model.ModelVideo;
import com.mivator.jiujiugk.view.common.RecyclerViewDecoration;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshScrollView;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频秀工坊
 */
public class ActivityVideoCenter extends ActivityBase implements PullToRefreshBase.OnRefreshListener, View.OnClickListener {
	
	public static final String BASE_VIDEO_PATH = "http://www.medvideo.example/api/list_videos.php";

	/**
	 * Guards onRefresh against re-entry. It is cleared as soon as the loaders are started, not
	 * when their results arrive, so it only spans the synchronous part of a refresh.
	 */
	private Boolean mIsRefreshing = false;
	private PullToRefreshScrollView mRSV_videos;
	private Adapter_VideosRecylerView mAdapterAcademic;
	private Adapter_VideosRecylerView mAdapterMeeting;
	private Adapter_PolyvVideos mAdapterOther;
	private RecyclerView mRV_academic;
	private RecyclerView mRV_meeting;
	private RecyclerView mRV_other;
	
	private LinearLayout mll_other;

	/**
	 * Created only when the server enables the "other" section, so it stays null otherwise.
	 */
	private ArrayList<ModelPolyvVideo> mOtherList;
	private ArrayList<ModelVideo> mAcademicList;
	private ArrayList<ModelVideo> mMeetingList;

	private MyProgressDialog mProgressDialog;
	/**
	 * Set to true only after the "other" section has been built. onRefresh reads it to decide
	 * whether loadOtherData may run, because mOtherList and mAdapterOther exist only then.
	 */
	private boolean misShowOther = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_center);
		initView();
		initData();
		
		// The dialog must exist before either loader starts, because their callbacks and mHandler
		// call isShowing and dismiss on it.
		mProgressDialog = MyProgressDialog.createDialog(this, "正在加载...");
		mProgressDialog.show();
		
		// Resets the count of what=0 messages, so the dialog and refresh indicator close only
		// after this round's two loaders report.
		flag = 0;
		loadAcademicData();//加载学术视频内容
		loadMeetingData();//加载会议视频内容
		initOtherVideo();//初始化其它视频内容
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 初始化view
	private void initView() {
		mRSV_videos = (PullToRefreshScrollView) findViewById(R.id.prsv_videos);
		// With PULL_FROM_START, only pulling down from the top triggers onRefresh.
		mRSV_videos.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRSV_videos.setOnRefreshListener(this);
		mll_other = (LinearLayout) findViewById(R.id.ll_videos_other);
		findViewById(R.id.tv_videos_more_academic).setOnClickListener(this);
		findViewById(R.id.tv_videos_more_meeting).setOnClickListener(this);
		findViewById(R.id.tv_videos_more_other).setOnClickListener(this);

		mRV_academic = (RecyclerView) findViewById(R.id.rv_videos_academic);
		mRV_meeting = (RecyclerView) findViewById(R.id.rv_videos_meeting);
		mRV_academic.setFocusable(false);
		mRV_meeting.setFocusable(false);

		LinearLayoutManager manager1 = new LinearLayoutManager(this);
		manager1.setOrientation(LinearLayoutManager.VERTICAL);
		mRV_academic.setLayoutManager(manager1);
		mRV_academic.setItemAnimator(new DefaultItemAnimator());
		mRV_academic.addItemDecoration(new RecyclerViewDecoration(this, LinearLayoutManager.VERTICAL));

		LinearLayoutManager manager2 = new LinearLayoutManager(this);
		manager2.setOrientation(LinearLayoutManager.VERTICAL);
		mRV_meeting.setLayoutManager(manager2);
		mRV_meeting.setItemAnimator(new DefaultItemAnimator());
		mRV_meeting.addItemDecoration(new RecyclerViewDecoration(this, LinearLayoutManager.VERTICAL));
	}

	// 初始化数据
	private void initData() {
		mAcademicList = new ArrayList<ModelVideo>();
		mMeetingList = new ArrayList<ModelVideo>();
		// Each adapter is given the same list object that mHandler later clears and refills. The
		// lists must therefore be changed in place, never replaced, or the adapters would keep
		// showing the old data.
		mAdapterAcademic = new Adapter_VideosRecylerView(this, mAcademicList);
		mAdapterAcademic.setOnItemClickListener(new Adapter_VideosRecylerView.OnVideoClickListener() {

			@Override
			public void onVideoClick(View view, int position) {
				// The position indexes mAcademicList directly, because that list is the one the
				// adapter displays.
				ModelVideo video = mAcademicList.get(position);
				Intent intent = new Intent(ActivityVideoCenter.this, ActivityWebView.class);
				intent.putExtra("url", video.getNrurl());
				startActivity(intent);
			}
		});
		mAdapterMeeting = new Adapter_VideosRecylerView(this, mMeetingList);
		mAdapterMeeting.setOnItemClickListener(new Adapter_VideosRecylerView.OnVideoClickListener() {

			@Override
			public void onVideoClick(View view, int position) {
				ModelVideo video = mMeetingList.get(position);
				Intent intent = new Intent(ActivityVideoCenter.this, ActivityWebView.class);
				intent.putExtra("url", video.getNrurl());
				startActivity(intent);
			}
		});

		mRV_academic.setAdapter(mAdapterAcademic);
		mRV_meeting.setAdapter(mAdapterMeeting);
	}
	
	
	private void initOtherVideo() {
		String path = "http://www.medvideo.example/api/list_mdkvideoxs.php";
		// Fetches the setting that decides whether the "other" section appears. onFailure is
		// empty, so on a network error the layout is left as it is.
		HttpUtil.getFromUrl(path, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
               Log.d("test", responseString);
               try {
				JSONObject JsonObject = new JSONObject(responseString);
				JSONArray jsonArray = JsonObject.getJSONArray("mdkvideoxs");
				// Only the first array element is read. An empty array or a missing key throws
				// JSONException, which is caught and only printed.
				JSONObject obj = jsonArray.getJSONObject(0);
				String isShowOther = obj.getString("shifouxianshi");
				if(TextUtils.equals("是", isShowOther)) {
					mll_other.setVisibility(View.VISIBLE);
					// The "other" list view is set up only on this branch, so none of it is
					// touched when the section is hidden.
					mRV_other = (RecyclerView) findViewById(R.id.rv_videos_other);
					LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
					mRV_other.setLayoutManager(manager);
					mRV_other.addItemDecoration(new RecyclerViewDecoration(mContext, LinearLayoutManager.VERTICAL));
					// The list and adapter are created before loadOtherData runs, because its
					// callback fills mOtherList and notifies mAdapterOther.
					mOtherList = new ArrayList<ModelPolyvVideo>();
					mAdapterOther = new Adapter_PolyvVideos(mContext, mOtherList);
					mRV_other.setAdapter(mAdapterOther);
					mRV_other.setFocusable(false);
					mAdapterOther.setOnItemClickListener(new Adapter_PolyvVideos.OnItemClickListener() {
						
						@Override
						public void onItemClick(View v, int position) {
							Intent intent = new Intent(mContext, Activity_PolyvInfo.class);
							// The cast needs ModelPolyvVideo to implement Serializable; otherwise
							// it throws ClassCastException when the item is tapped.
							intent.putExtra("polyv", (Serializable) mOtherList.get(position));
							mContext.startActivity(intent);
						}
					});
					misShowOther = true;
					loadOtherData();
				} else {
					mll_other.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				
			}
		});
	}
	
	/**
	 * 加载学术视频聚
	 */
	private void loadAcademicData() {
		// Network availability picks the source: a live request, or the cached copy of the last
		// good response stored under the same URL key.
		if(CommonMethod.isNetworkConnections(mContext)) {
			ThreadHelper.getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					String path = "http://www.medvideo.example/api/list_videosxstj.php";
					URLConnectionUtil.get(path, new URLConnectionUtil.RequestHandler() {
						
						@Override
						public void OnSuccess(int code, String string) {
							Log.d("test", string);
							Gson gson = new Gson();
							// Gson returns null for an empty body, and the null check below then
							// routes that case to the else branch.
							ModelListVideo videos = gson.fromJson(string, ModelListVideo.class);
							if(videos != null && videos.getVideo() != null) {
								// The raw response is cached once it is checked. The same URL string
								// is the cache key read back in the offline branch below, so the two
								// must stay identical.
								CacheUtil.saveCacheFile(mContext, "http://www.medvideo.example/api/list_videosxstj.php", string);
								Message msg = new Message();
								msg.what = 2;
								msg.obj = videos;
								// The data message is queued before the completion message. The
								// handler therefore refills the list before the completion count
								// can close the dialog.
								mHandler.sendMessage(msg);
								mHandler.sendEmptyMessage(0);
							} else {
								// When the body yields no video list, the loader still counts as
								// finished, and the dialog is closed here.
								mHandler.sendEmptyMessage(0);
								if(mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}
						}
						
						@Override
						public void OnError(int code, String string) {
							// A request error sends what=1, which closes the dialog and refresh
							// indicator at once and shows a toast, without touching the counter.
							mHandler.sendEmptyMessage(1);
						}
					});
				}
			});
		} else {
			ThreadHelper.getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					String strdata = CacheUtil.getCachedData(mContext, "http://www.medvideo.example/api/list_videosxstj.php");
					if(!TextUtils.isEmpty(strdata)) {
						try {
							JSONObject jsonObject = new JSONObject(strdata);
							Gson gson = new Gson();
							// Parsing into a JSONObject first checks that the cached text is valid
							// JSON; invalid text throws and skips posting any data.
							ModelListVideo videos = gson.fromJson(jsonObject.toString(), ModelListVideo.class);
							if(videos != null && videos.getVideo() != null) {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = videos;
								mHandler.sendMessage(msg);
								mHandler.sendEmptyMessage(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Whatever the parse outcome, the dialog is closed once cached data
							// was found. With no cached data, failure is reported instead.
							if(mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
					} else {
						mHandler.sendEmptyMessage(1);
					}
				}
			});
		}
	}
	
	/**
	 * Counts finished loaders for the current round. Only mHandler increments it, and onCreate and
	 * onRefresh reset it before starting loaders.
	 */
	private int flag = 0;

	/**
	 * 加载会议视频聚
	 */
	private void loadMeetingData() {
		// Mirrors loadAcademicData. It uses what=3 for its data and its own URL as the cache key.
		if(CommonMethod.isNetworkConnections(mContext)) {
			ThreadHelper.getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					String path = "http://www.medvideo.example/api/list_videoshytj.php";
					URLConnectionUtil.get(path, new URLConnectionUtil.RequestHandler() {
						
						@Override
						public void OnSuccess(int code, String string) {
							Gson gson = new Gson();
							ModelListVideo videos = gson.fromJson(string, ModelListVideo.class);
							if(videos != null && videos.getVideo() != null) {
								// The cache key must match the URL read in the offline branch at
								// 323.
								CacheUtil.saveCacheFile(mContext, "http://www.medvideo.example/api/list_videoshytj.php", string);
								Message msg = new Message();
								msg.what = 3;
								msg.obj = videos;
								mHandler.sendMessage(msg);
								mHandler.sendEmptyMessage(0);
							} else {
								mHandler.sendEmptyMessage(0);
								if(mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}
						}
						
						@Override
						public void OnError(int code, String string) {
							mHandler.sendEmptyMessage(1);
						}
					});
				}
			});
		} else {
			ThreadHelper.getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					String strdata = CacheUtil.getCachedData(mContext, "http://www.medvideo.example/api/list_videoshytj.php");
					if(!TextUtils.isEmpty(strdata)) {
						try {
							JSONObject jsonObject = new JSONObject(strdata);
							Gson gson = new Gson();
							ModelListVideo videos = gson.fromJson(jsonObject.toString(), ModelListVideo.class);
							if(videos != null && videos.getVideo() != null) {
								Message msg = new Message();
								msg.what = 3;
								msg.obj = videos;
								mHandler.sendMessage(msg);
								mHandler.sendEmptyMessage(0);
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							if(mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
					}
				}
			});
		}
	}
	
	
	/**
	 * Fills the "other" list. It sends no messages to mHandler, so it never affects the counter or
	 * the dialog.
	 */
	private void loadOtherData() {
		String path = "http://www.medvideo.example/api/list_mdkvideo.php";
		HttpUtil.getFromUrl(path, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
               Log.d("test", responseString);
               if(!TextUtils.isEmpty(responseString)) {
            	   Gson gson = new Gson();
            	   // Gson fills ModelPolvList by field name, so the JSON array must sit under the
            	   // key "mdkvideo".
            	   ModelPolvList list = gson.fromJson(responseString, ModelPolvList.class);
            	   if(list != null && list.mdkvideo != null) {
            		   // The list is cleared and refilled in place, because mAdapterOther holds
            		   // this same list object.
            		   mOtherList.clear();
            		   mOtherList.addAll(list.mdkvideo);
            		   mAdapterOther.notifyDataSetChanged();
            	   }
               }
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				
			}
		});
	}
	
	@SuppressWarnings("unused")
	private class ModelPolvList {
		private ArrayList<ModelPolyvVideo> mdkvideo;
	}

	@Override
	protected void initTitle() {
		setTitleCenterText("视频秀工坊");
		setTitleLeftDefaultReturn();
		setTitleRightText("发布", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, Activity_SendVideo.class);
				// Passes type 0 to the publish screen.
				i.putExtra("type", 0);
				startActivity(i);
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Resets the counter before any loader runs, so the what=0 messages from this refresh are
		// counted from zero.
		flag = 0;
		if (!mIsRefreshing) {
			mIsRefreshing = true;
			// When the header is not shown, nothing loads and mIsRefreshing stays true. The next
			// pull then takes the else branch and only completes the refresh.
			if (mRSV_videos.isHeadShown()) {
				loadAcademicData();
				loadMeetingData();
                // The "other" reload runs only if the section was enabled, and it does not count
                // toward the two completions the handler waits for.
                if(misShowOther) loadOtherData();
                mIsRefreshing = false;
			}
		} else {
			mRSV_videos.onRefreshComplete();
		}
	}

	// 点击“更多”进入对应的视频列表
	@Override
	public void onClick(View v) {
		// The "more" links pass part 0 for academic and part 1 for meeting. The "other" link opens
		// its own list activity, so this intent goes unused in that case.
		Intent intent = new Intent(this, ActivityVideo_Part.class);

		switch (v.getId()) {
		case R.id.tv_videos_more_academic:
			intent.putExtra("part", 0);
			startActivity(intent);
			break;
		case R.id.tv_videos_more_meeting:
			intent.putExtra("part", 1);
			startActivity(intent);
			break;
		case R.id.tv_videos_more_other:
			Intent i = new Intent(this, Activity_PolyvList.class);
			startActivity(i);
			break;
		}
	}

	
	@SuppressWarnings("rawtypes")
	private Handler mHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Example: the academic loader reports first, so flag becomes 1 and nothing
				// closes. When the meeting loader reports, flag becomes 2, and the refresh
				// indicator and dialog close. Any extra message only raises flag further.
				flag++;
				if(flag >= 2){
				mRSV_videos.onRefreshComplete();
				mProgressDialog.dismiss();
				}
				break;
			case 1:
				mProgressDialog.dismiss();
				mRSV_videos.onRefreshComplete();
				Toast.makeText(ActivityVideoCenter.this, "获取视频数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 2://加载学术视频
				// The cast holds because only the loaders send what=2 or 3, each with a
				// ModelListVideo they have already checked.
				ModelListVideo videos = (ModelListVideo) msg.obj;
				mAcademicList.clear();
				mAcademicList.addAll(videos.getVideo());
				mAdapterAcademic.notifyDataSetChanged();
				break;
			case 3://加载会议视频
				ModelListVideo videos_m = (ModelListVideo) msg.obj;
				mMeetingList.clear();
				mMeetingList.addAll(videos_m.getVideo());
				mAdapterMeeting.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
}
