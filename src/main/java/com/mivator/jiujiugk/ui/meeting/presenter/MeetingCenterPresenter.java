/*
 * Drives a meeting list screen whose rows come from one of three server lists chosen by mType, per
 * the field's note: plain list, collected or applied-for. setType and then setRecyclerViewAdapter
 * must run before any load, since the adapter and loadData read the type and every load path uses
 * mAdapter. refreshData resets to page 1 and replaces mMeetings, while loadMore, fired by the
 * adapter, appends the next page. Both share loadData for the request and decode the same
 * encrypted response wrapper. Collect toggling and setCollectState edit rows in place and redraw
 * only that item.
 */
package com.mivator.jiujiugk.ui.meeting.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelCollectResult;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMeeting;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.SnackbarUtils;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.ui.meeting.adapter.MeetingListAdapter;
import com.mivator.jiujiugk.ui.meeting.view.ActivityMeetingCenter;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.MyWrapRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class MeetingCenterPresenter {
    private int mType; // 0列表 1收藏 2报名
    private Context mContext;
    private MeetingListAdapter mAdapter;
    /**
     * Last page requested: refreshData sets it to 1, and loadMore advances it before requesting
     * and rolls it back on failure.
     */
    private int mPage;
    /**
     * Counter bumped by every refresh and load-more. A load-more callback compares the value it
     * captured against this field and drops itself if a newer request has started, so pages
     * arriving late are never appended to a refreshed list.
     */
    private int mRequestId;
    private ArrayList<ModelMeeting> mMeetings;
    /**
     * Filters from the last refreshData call, reused by loadMore so later pages keep the same date
     * and label filter.
     */
    private String mStrTime;
    private String mLabelIds;

    public MeetingCenterPresenter(Context context) {
        mContext = context;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Builds the adapter over the shared mMeetings list, so later clear and addAll calls on that
     * list are what the adapter shows. It must run after setType because the type is handed to the
     * adapter here.
     */
    public void setRecyclerViewAdapter(MyWrapRecyclerView recyclerView) {
        mMeetings = new ArrayList<>();
        mAdapter = new MeetingListAdapter(mContext, recyclerView, mMeetings, mType);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                loadMore();
            }
        });
        mAdapter.setOnItemClickListener(new MeetingListAdapter.OnMeetingItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                onMeetingItemClick(v, position);
            }

            @Override
            public void onCollectClick(View v, int position) {
                // Ignores positions beyond the loaded rows.
                if (position < mMeetings.size()) {
                    ModelMeeting meeting = mMeetings.get(position);
                    collectMeeting(v, meeting, position);
                }
            }

            @Override
            public void onShareClick(View v, int position) {
                ModelMeeting meeting = mMeetings.get(position);
                if (meeting != null) {
                    CommonMethod.shareMeeting(mContext, meeting.getId(), meeting.getName(), meeting.getImg());
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    private void onMeetingItemClick(View v, int position) {
        ModelMeeting meeting = mMeetings.get(position);
        if (meeting != null) {
            CommonMethod.openMeetingInfo(mContext, meeting.getId());
        }
    }

    /**
     * Reloads page 1 with new filters behind a modal progress dialog. A null pullToRefreshLayout
     * is allowed and simply skipped. Without a network it only shows the adapter's no-network
     * state and keeps the previous filters.
     */
    public void refreshData(final PullToRefreshLayout pullToRefreshLayout, String strTime, String labelIds) {
        if (CommonMethod.checkNetwork(mContext)) {
            mPage = 1;
            mAdapter.showLoading(true);
            mStrTime = strTime;
            mLabelIds = labelIds;
            final AlertDialog progress = MyProgressDialog.createDialog(mContext, mContext.getString(R.string.loading));
            progress.show();
            // Invalidates any load-more still in flight, whose callbacks would otherwise append an
            // old page onto the refreshed list.
            mRequestId++;
            loadData(mPage, strTime, labelIds, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (pullToRefreshLayout != null) {
                        pullToRefreshLayout.refreshFinish(1);
                    }
                    mAdapter.onLoadFailed();
                    progress.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    progress.dismiss();
                    if (pullToRefreshLayout != null) {
                        pullToRefreshLayout.refreshFinish(0);
                    }
                    // The body is a wrapper carrying an error code, an IV and a code field. Only
                    // error 0 carries data, which is decoded via ThreeDESUtil.des3DecodeCBC from
                    // the IV and code and then parsed as a page of meetings.
                    ModelJsonEncode jsonEncode = CommonMethod.getJsonEncode(response);
                    if (jsonEncode != null) {
                        if (jsonEncode.getError() == 0) {
                            String result = ThreeDESUtil.des3DecodeCBC(jsonEncode.getIv(), jsonEncode.getCode());
                            Log.d("test", "onResponse: " + result);
                            ModelItems<ModelMeeting> modelItems = ModelItems.fromJson(result, ModelMeeting.class);
                            if (mMeetings != null && modelItems != null) {
                                // Replaces rather than appends because this is page 1, and keeps
                                // the same list object because the adapter holds it.
                                mMeetings.clear();
                                mMeetings.addAll(modelItems.getItems());
                                mAdapter.notifyDataChanged();
                            }
                        } else if (jsonEncode.getError() == 2001) {
                            // 无数据
                            if (mMeetings != null && mMeetings.size() > 0) {
                                // Clears stale rows before the adapter shows its empty state, so a
                                // filter with no results does not leave earlier meetings on
                                // screen.
                                mMeetings.clear();
                                mAdapter.notifyDataChanged();
                            }
                            mAdapter.onNothing();
                        } else if (jsonEncode.getError() == 2000) {
                            // 无更多数据
                            mAdapter.noMore();
                        } else {
                            // 其他错误
                            CommonMethod.showToast(mContext, jsonEncode.getMsg());
                        }
                    }
                }
            });
        } else {
            mAdapter.onNoNetwork();
        }
    }

    /**
     * Requests the page after mPage using the filters saved by the last refresh. It is registered
     * as the adapter's load-more listener.
     */
    public void loadMore() {
        if (CommonMethod.checkNetwork(mContext)) {
            mPage++;
            // Captured so both callbacks can tell whether a refresh or another load-more has
            // superseded this request.
            final int requestId = ++mRequestId;
            loadData(mPage, mStrTime, mLabelIds, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (requestId != mRequestId) {
                        return;
                    }
                    mAdapter.onLoadMoreFailed();
                    // Rolls the page back so the next load-more retries the same page. The clamp
                    // keeps it at least 1.
                    mPage--;
                    if (mPage < 1) {
                        mPage = 1;
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    if (requestId != mRequestId) {
                        return;
                    }
                    ModelJsonEncode jsonEncode = CommonMethod.getJsonEncode(response);
                    if (jsonEncode != null) {
                        if (jsonEncode.getError() == 0) {
                            String result = ThreeDESUtil.des3DecodeCBC(jsonEncode.getIv(), jsonEncode.getCode());
                            ModelItems<ModelMeeting> modelItems = ModelItems.fromJson(result, ModelMeeting.class);
                            if (mMeetings != null && modelItems != null) {
                                mMeetings.addAll(modelItems.getItems());
                                mAdapter.notifyDataChanged();
                            }
                        } else if (jsonEncode.getError() == 2000) {
                            // 无更多数据
                            mAdapter.noMore();
                        } else {
                            // 其他错误
                            CommonMethod.showToast(mContext, jsonEncode.getMsg());
                        }
                    }
                }
            });
        } else {
            mAdapter.onLoadMoreFailed();
        }
    }

    /**
     * Builds the GET request: the route key "r" picks the list by mType and "page" carries the
     * page number as a string. user_id comes from the global CommonField.user, which must already
     * be set. Only type 0 sends the label, year and month filters, with empty strings when a
     * filter is unset.
     */
    private void loadData(int page, String strTime, String labelIds, StringCallback stringCallback) {
        HashMap<String, String> url_map = new HashMap<>();
        if (mType == 0) {
            url_map.put("r", "newmeeting/list");
        } else if (mType == 1) {
            url_map.put("r", "newmeeting/collectlist");
        } else if (mType == 2) {
            url_map.put("r", "newmeeting/applylist");
        }
        url_map.put("page", page + "");

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", "" + CommonField.user.getUser_id());
        if (mType == 0) {
            // 组装筛选条件
            params.put("label_id", TextUtils.isEmpty(labelIds) ? "" : labelIds);
            if (!TextUtils.isEmpty(strTime)) {
                // Splitting on "-" gives two parts when a month was chosen, sending both year and
                // month. A value with no dash gives one part, so year is that whole value and
                // month is sent empty.
                String[] strs = strTime.split("-");
                params.put("year", strs[0]);
                // 如果没有选月份
                params.put("month", strs.length == 2 ? strs[1] : "");
            } else {
                params.put("year", "");
                params.put("month", "");
            }
        }

        HttpUtils.get(url_map, params, stringCallback);
    }

    /**
     * Toggles one meeting's collected flag on the server. mContext must be an
     * ActivityMeetingCenter, because the progress indicator is shown and hidden through that cast.
     */
    private void collectMeeting(final View clickedView, final ModelMeeting meeting, final int position) {
        ((ActivityMeetingCenter) mContext).showProgress(mContext.getString(R.string.submiting));
        HashMap<String, String> urlmap = new HashMap<String, String>();
        urlmap.put("r", "newfbgkjsb/collect");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + CommonField.user.getUser_id());
        params.put("project_id", "" + meeting.getId());
        params.put("type_id", "2");
        // Asks for the opposite of the current state: collect 0 sends is_collect 1, and any other
        // value sends 0.
        params.put("is_collect", meeting.getCollect() == 0 ? "1" : "0");
        HttpUtils.get(urlmap, params, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                SnackbarUtils.errorSnackbar(clickedView, mContext.getString(R.string.str_collect_error));
                ((ActivityMeetingCenter) mContext).dismissProgress();
            }

            @Override
            public void onResponse(String response, int id) {
                // On success, the is_collect returned by the server, not the requested value,
                // becomes the local state.
                ModelJsonEncode encode = CommonMethod.getJsonEncode(response);
                if (encode.getError() == 0) {
                    String result = ThreeDESUtil.des3DecodeCBC(encode.getIv(), encode.getCode());
                    ModelCollectResult collectResult = new Gson().fromJson(result, ModelCollectResult.class);
                    if (collectResult != null) {
                        // 广播收藏状态变化
                        Intent intent = new Intent("com.mivator.jiujiugk.collect_state_change");
                        intent.putExtra("id", meeting.getId());
                        intent.putExtra("is_collect", collectResult.getIs_collect());
                        mContext.sendBroadcast(intent);
                        // 更新本地条目的收藏状态
                        meeting.setCollect(collectResult.getIs_collect());
                        // Looks the row up again instead of trusting position, since the list may
                        // have changed while the request was pending.
                        int index = mMeetings.indexOf(meeting);
                        if (index >= 0) {
                            mAdapter.notifyOneItemChanged(index);
                        }
                        if (collectResult.getIs_collect() == 0) {
                            SnackbarUtils.shortSnackbar(clickedView,
                                    mContext.getString(R.string.str_collect_cancel)).show();
                            // On the collected list, un-collecting removes the row entirely.
                            if (mType == 1) {
                                mMeetings.remove(meeting);
                                mAdapter.notifyDataChanged();
                            }
                        } else {
                            SnackbarUtils.shortSnackbar(clickedView,
                                    mContext.getString(R.string.str_collect_success)).show();
                        }
                    }
                } else {
                    CommonMethod.showToast(mContext, encode.getMsg());
                }
                ((ActivityMeetingCenter) mContext).dismissProgress();
            }
        });
    }

    /**
     * Sets the collect state on the first loaded meeting with this id and redraws only that row.
     * Ids not in the loaded pages are ignored.
     */
    public void setCollectState(int id, int isCollect) {
        for (int i = 0; i < mMeetings.size(); i++) {
            ModelMeeting meeting = mMeetings.get(i);
            if (meeting.getId() == id) {
                mMeetings.get(i).setCollect(isCollect);
                mAdapter.notifyOneItemChanged(i);
                break;
            }
        }
    }
}
