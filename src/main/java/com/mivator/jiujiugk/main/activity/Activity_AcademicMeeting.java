/*
 * Shows a pull-to-refresh list of academic meetings fetched as JSON from a fixed endpoint, with
 * paging on scroll and an offline fallback. loadData resets to the first page and, on a pool
 * thread, either fetches the list and caches the raw response under the endpoint key or, with no
 * network, reads that cached text back. loadMore asks for the page after mPage. Both report
 * through mHandler messages, and only the handler changes mMeetingList, which the adapter reads by
 * reference. Tapping a row opens a detail screen, and a result of -1 from the publish screen
 * triggers a reload.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CacheUtil;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyProgressDialog;
import com.mivator.jiujiugk.comm.ThreadHelper;
import com.mivator.jiujiugk.comm.URLConnectionUtil;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.model.ModelAcademicMeeting;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_AcademicMeeting extends ActivityBase {
	/**
	 * Serves as the request URL, the cache key for the offline copy and the base to which loadMore
	 * appends its paging query.
	 */
	private final String BASE_PATH = "http://www.meeting-api.example/api/list_hyfb.php";
	
	private PullToRefreshListView mLV_meeting;
	/**
	 * The adapter holds this same list object, so it is only ever changed in place (clear/addAll)
	 * and never reassigned.
	 */
	private ArrayList<ModelAcademicMeeting> mMeetingList;
	private AdapterAcademicMeeting mAdapter;
	
	/**
	 * 
	 * 列表方式加载数据
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 replaces the list with a first page, 1 reports a failure, 2 means
			// no further pages, and 3 appends a further page.
			switch (msg.what) {
			case 0:
				ModelDataMeeting meetings = (ModelDataMeeting) msg.obj;
				// Clearing before adding makes a refresh replace the rows instead of duplicating
				// them; loadData has already set mPage back to 1.
				mMeetingList.clear();
				mMeetingList.addAll(meetings.getHyfb());
				// Ends the pull-to-refresh animation the user started; cases 1 and 2 do the same
				// so the header never stays stuck.
				mLV_meeting.onRefreshComplete();
				
				mAdapter.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(Activity_AcademicMeeting.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				mLV_meeting.onRefreshComplete();
				break;
			case 2:
				Toast.makeText(Activity_AcademicMeeting.this, "已加载完全部", Toast.LENGTH_SHORT).show();
				mLV_meeting.onRefreshComplete();
				break;
			case 3:
				ModelDataMeeting moreMeetings = (ModelDataMeeting) msg.obj;
				// The page counter advances only when a non-empty page arrives, so a failed or
				// empty request repeats the same number next time; e.g. mPage 1 asks for page 2,
				// success makes mPage 2, and the next scroll asks for page 3.
				mPage++;
				mMeetingList.addAll(moreMeetings.getHyfb());
				
				mAdapter.notifyDataSetChanged();
				break;
			}
		}

	};
	
	private MyProgressDialog mProgressDialog;
	/**
	 * Number of the last page merged into the list; starts at 1 and is reset by each full reload.
	 */
	private int mPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_academic_meeting);
		
		initView();
		
		// Shown before the first load; each branch of loadData dismisses it once that load ends.
		mProgressDialog = MyProgressDialog.createDialog(this, "正在加载...");
		mProgressDialog.show();
		
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		mLV_meeting = (PullToRefreshListView) findViewById(R.id.rv_academic_meeting);
		// Pulling works only from the top; further pages come from the last-item-visible listener
		// instead.
		mLV_meeting.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mLV_meeting.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 重新加载数据
				loadData();
			}
		});
		mLV_meeting.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});
		
		mMeetingList = new ArrayList<ModelAcademicMeeting>();
		
		mAdapter = new AdapterAcademicMeeting(this, mMeetingList);
				
		mLV_meeting.setAdapter(mAdapter);
		
		mLV_meeting.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Activity_AcademicMeeting.this, Activity_AcaMeetingInfo.class);
				// The click position is taken as one higher than the list index, so position 1
				// opens the first meeting; the cast requires ModelAcademicMeeting to be
				// Serializable.
				intent.putExtra("meeting", (Serializable) mMeetingList.get(position - 1));
				
				startActivity(intent);
			}
		});
	}
	
	private void loadData() {
		// Reset before fetching so that loadMore after this reload asks for page 2 again.
		mPage = 1;
		
		// Network state decides between a live request and the cached copy of the last response.
		if (CommonMethod.isNetworkConnections(mContext)) {
			ThreadHelper.getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					URLConnectionUtil.get(BASE_PATH, new URLConnectionUtil.RequestHandler() {
						
						@Override
						public void OnSuccess(int statusCode, String responseString) {
							ModelDataMeeting data = new Gson().fromJson(responseString, ModelDataMeeting.class);
							
							//将数据存储于缓存文件
							CacheUtil.saveCacheFile(mContext, BASE_PATH, responseString);
							
							// Only a non-empty list counts as success; a null, missing or empty
							// list takes the failure path.
							if (data != null && data.getHyfb() != null && data.getHyfb().size() > 0) {
								// 请求数据成功
								Message msg = new Message();
								msg.what = 0;
								msg.obj = data;
								
								mHandler.sendMessage(msg);
								
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							} else {
								//  加载数据失败
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								CommonMethod.showToast(Activity_AcademicMeeting.this, "加载数据失败");
							}
						}
						
						@Override
						public void OnError(int statusCode, String responseString) {
							// 请求数据出错
							mHandler.sendEmptyMessage(1);
							mProgressDialog.dismiss();
						}
					});
				}
			});
		} else {
			// 加载本地数据
			ThreadHelper.getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					String savedCacheData = CacheUtil.getCachedData(mContext, BASE_PATH);
					
					if (!TextUtils.isEmpty(savedCacheData)) {
						try {
							// Parsing with JSONObject first makes malformed cache text throw
							// JSONException, which is caught below, before Gson reads it.
							JSONObject jsonObject = new JSONObject(savedCacheData);
							
							ModelDataMeeting dataMeeting = new Gson().fromJson(jsonObject.toString(), ModelDataMeeting.class);
							
							// Unlike the network path, an empty cached list is accepted and simply
							// shows no rows.
							if (dataMeeting == null || dataMeeting.getHyfb() == null) {
								mHandler.sendEmptyMessage(1);
							} else {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = dataMeeting;
								
								mHandler.sendMessage(msg);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs after both a successful parse and a JSONException, so the
							// dialog closes either way.
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
					} else {
						// No cached copy exists, so the screen reports failure and stops the
						// refresh animation.
						mHandler.sendEmptyMessage(1);
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				}
			});
		}
	}
	
	private void loadMore() {
		// 条件：ifcheck=1&page=2
		Map<String, String> map = new HashMap<String, String>();
		map.put("ifcheck", "1");
		// Asks for the page after the last loaded one; with mPage 1 the query becomes
		// ifcheck=1&page=2.
		map.put("page", (mPage + 1) + "");
		
		final String path = HttpUtil.getURL(BASE_PATH, map);
		
		ThreadHelper.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				URLConnectionUtil.get(path, new URLConnectionUtil.RequestHandler() {
					
					@Override
					public void OnSuccess(int statusCode, String responseString) {
						ModelDataMeeting data = new Gson().fromJson(responseString, ModelDataMeeting.class);
						
						// A missing or empty list is read as the end of the data and sends code 2
						// instead of appending.
						if (data != null && data.getHyfb() != null && data.getHyfb().size() > 0) {
							Message msg = new Message();
							msg.what = 3;
							msg.obj = data;
							
							mHandler.sendMessage(msg);
						} else {
							// 全部加载完毕
							mHandler.sendEmptyMessage(2);
						}
					}
					
					@Override
					public void OnError(int statusCode, String responseString) {
						// 请求出错
						mHandler.sendEmptyMessage(1);
					}
				});
			}
		});
	}
	
	@Override
	protected void initTitle() {
		setTitleCenterText("会议架构师");
		setTitleLeftDefaultReturn();
		setTitleRightText("发布", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 0; the outcome is handled in onActivityResult.
				startActivityForResult(new Intent(Activity_AcademicMeeting.this, Activity_SendMeeting.class), 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// -1 is the value of Activity.RESULT_OK, so only a successful publish triggers a reload.
		if (resultCode == -1) {
			loadData();
		}
	}
	
	/**
	 * Renders rows straight from the activity's mMeetingList, so notifyDataSetChanged is enough
	 * after each handler update.
	 */
	private class AdapterAcademicMeeting extends BaseAdapter {
		private LayoutInflater mInfalter;
		private ArrayList<ModelAcademicMeeting> list;
		
		public AdapterAcademicMeeting(Context context, ArrayList<ModelAcademicMeeting> list) {
			mInfalter = LayoutInflater.from(context);
			this.list = list;
		}
		
		@Override
		public int getCount() {
			// A null list yields zero rows instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				// New rows get a ViewHolder stored in the tag, so recycled rows skip the
				// findViewById lookups.
				convertView = mInfalter.inflate(R.layout.item_academic_meeting, null);
				
				holder = new ViewHolder();
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_academic_meeting);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_meeting_title);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_meeting_time);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_meeting_address);
				holder.tv_dahuizhuxi = (TextView) convertView.findViewById(R.id.tv_meeting_dahuizhuxi);
				holder.tv_end = (TextView) convertView.findViewById(R.id.tv_meeting_end);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ModelAcademicMeeting meeting = list.get(position);
			
			ImageLoader.getInstance().displayImage(meeting.getHytupian(), holder.iv_img);
			holder.tv_title.setText(meeting.getHyname());
			holder.tv_time.setText(meeting.getHytime());
			holder.tv_address.setText(meeting.getHyaddress());
			holder.tv_dahuizhuxi.setText(meeting.getDahuizhuxi());
			// The end marker appears only when the field is exactly "是"; any other value, null
			// included, hides it.
			if ("是".equals(meeting.getShifoujieshu())) {
				holder.tv_end.setVisibility(View.VISIBLE);
			} else {
				holder.tv_end.setVisibility(View.GONE);	
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			ImageView iv_img;
			TextView tv_title;
			TextView tv_time;
			TextView tv_address;
			TextView tv_dahuizhuxi;
			TextView tv_end;
		}
		
	}
	
	 /**
	  * Gson target for a response; the field name hyfb must match the JSON key holding the meeting
	  * array.
	  */
	 public class ModelDataMeeting {
		 ArrayList<ModelAcademicMeeting> hyfb;

		public ArrayList<ModelAcademicMeeting> getHyfb() {
			return hyfb;
		}

		public void setHyfb(ArrayList<ModelAcademicMeeting> hyfb) {
			this.hyfb = hyfb;
		}
		
	}
}
