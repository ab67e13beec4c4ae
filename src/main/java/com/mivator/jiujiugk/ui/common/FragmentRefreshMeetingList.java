/*
 * Shows a paged meeting list whose request route depends on mType. Types 1, 2 and 4 use fixed
 * routes (4 being a title search with mSearchStr), and type 3 sends mRoomId. Load-more increments
 * mPage, a failure steps it back, and page 1 replaces the list while later pages append. An item
 * click opens the management screen for type 1 and the meeting details otherwise. Share passes the
 * meeting's id, name and image on, and collect toggles the meeting's collected state on the
 * server, updates its row, and drops it from the type 2 list when it is uncollected.
 */
package com.mivator.jiujiugk.ui.common;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.gson.Gson;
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
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.meeting.adapter.MeetingListAdapter;
import com.mivator.jiujiugk.ui.user.ActivityManageMeeting;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class FragmentRefreshMeetingList extends FragmentRefreshListBase {

    private ArrayList<ModelMeeting> mList;
    private MeetingListAdapter mAdapter;

    private String nullMsg;

    @Override
    protected void setAdapter(MyPullableRecyclerView recyclerView) {
        mList = new ArrayList<>();

        // Type 1 builds the adapter with 3 as its last argument and every other type with 0; the
        // same type test also decides what an item click does.
        if (mType == 1) {
            mAdapter = new MeetingListAdapter(mContext, recyclerView, mList, 3);
        } else {
            mAdapter = new MeetingListAdapter(mContext, recyclerView, mList, 0);
        }

        mAdapter.setOnItemClickListener(new MeetingListAdapter.OnMeetingItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Type 1 rows open the management screen keyed by meeting id; other types open the
                // meeting details only when the entry is non-null.
                if (mType == 1) {
                    // 跳转到管理会议界面
                    ActivityManageMeeting.startActivityManageMeeting(mContext, mList.get(position).getId());
                } else {
                    ModelMeeting meeting = mList.get(position);
                    if (meeting != null) {
                        CommonMethod.openMeetingInfo(mContext, meeting.getId());
                    }
                }
            }

            @Override
            public void onCollectClick(View v, int position) {
                // Positions at or past the list size are ignored instead of throwing.
                if (position < mList.size()) {
                    ModelMeeting meeting = mList.get(position);
                    collectMeeting(v, meeting, position);
                }
            }

            @Override
            public void onShareClick(View v, int position) {
                ModelMeeting meeting = mList.get(position);
                if (meeting != null) {
                    CommonMethod.shareMeeting(mContext, meeting.getId(), meeting.getName(), meeting.getImg());
                }
            }
        });

        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage++;
                loadData();
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void loadData() {
        mAdapter.showLoading(true);

        // For types 1 and 2, params stays null, so only the route and page go out as URL
        // parameters.
        String r = null;
        HashMap<String, String> params = null;

        switch (mType) {
            case 1:
                r = "newmy/releasemeeting";
                nullMsg = "您没有可管理的会议";
                break;
            case 2:
                r = "newmy/collectmeeting";
                nullMsg = "暂无收藏";
                break;
            case 3: // 研究室的会议
                r = "expertstudio/roomstudy";
                params = new HashMap<>();
                params.put("room_id", mRoomId + "");
                // Type 3 sends the page both here and in the URL parameters built below.
                params.put("type_id", "2");
                params.put("page", mPage + "");

                nullMsg = "暂无会议";
                break;
            case 4: // 搜索
                r = "newsearch/search";
                params = new HashMap<>();
                params.put("title", mSearchStr);
                params.put("type_id", "2"); // 会议

                nullMsg = "没有您要找的内容";
                break;
            // An unknown type sends an empty route without showing any message.
            default:
                r = "";
                break;
        }

        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", r);
        urlParams.put("page", mPage + "");

        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // On failure the page counter steps back, so the next load-more retries the same
                // page; page 1 stays at 1.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage, nullMsg);
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                refreshLayout.refreshFinish(0);

                ModelItems<ModelMeeting> modelResult = ModelItems.fromJson(result, ModelMeeting.class);
                if (modelResult != null) {
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();

                    // Stops further load-more once the list size equals the server's total count,
                    // for example 25 items after pages of 10, 10 and 5.
                    if (mList.size() == modelResult.getCount()) {
                        mAdapter.noMore();
                    }
                }
            }
        });
    }

    /**
     * 会议收藏/取消收藏
     *
     * @param position 列表中的位置
     */
    private void collectMeeting(final View clickedView, final ModelMeeting meeting, final int position) {
        // Modal progress dialog that stays up for the whole request and is dismissed on both the
        // error path and the response path.
        final AlertDialog progress = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
        progress.show();

        HashMap<String, String> urlmap = new HashMap<>();
        urlmap.put("r", "newfbgkjsb/collect");

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", CommonField.user.getUser_id() + "");
        params.put("project_id", meeting.getId() + "");
        params.put("type_id", "2"); // 会议
        // Requests the opposite of the current state: a collect value of 0 asks to collect ("1"),
        // and any other value asks to uncollect ("0").
        params.put("is_collect", meeting.getCollect() == 0 ? "1" : "0");

        HttpUtils.get(urlmap, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                SnackbarUtils.errorSnackbar(clickedView, mContext.getString(R.string.str_collect_error));
                progress.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                // The response is an envelope. When error is 0, its code field is decrypted with
                // its iv and parsed as the new collect state; a nonzero error shows the server's
                // message instead.
                ModelJsonEncode encode = CommonMethod.getJsonEncode(response);
                if (encode.getError() == 0) {
                    String result = ThreeDESUtil.des3DecodeCBC(encode.getIv(), encode.getCode());
                    ModelCollectResult collectResult = new Gson().fromJson(result, ModelCollectResult.class);
                    if (collectResult != null) {
                        // Stores the state the server returned rather than the one requested. The
                        // row is found by reference with indexOf, so the update reaches the right
                        // row even if the list changed while the request ran.
                        meeting.setCollect(collectResult.getIs_collect());
                        int index = mList.indexOf(meeting);
                        if (index >= 0) {
                            mAdapter.notifyOneItemChanged(index);
                        }

                        if (collectResult.getIs_collect() == 0) {
                            // 取消收藏
                            SnackbarUtils.shortSnackbar(clickedView, mContext.getString(R.string.str_collect_cancel)).show();

                            // 在收藏列表中移除该会议
                            if (mType == 2) {
                                // In the collection list (type 2), an uncollected meeting leaves
                                // the list. The meeting is looked up by reference, not by its
                                // clicked position.
                                mList.remove(meeting);
                                mAdapter.notifyDataChanged();
                            }
                        } else {
                            SnackbarUtils.shortSnackbar(clickedView, mContext.getString(R.string.str_collect_success)).show();
                        }
                    }

                } else {
                    CommonMethod.showToast(mContext, encode.getMsg());
                }
                progress.dismiss();
            }
        });
    }
}
