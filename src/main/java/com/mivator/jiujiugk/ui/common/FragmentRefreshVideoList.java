/*
 * Shows a paged list of videos with pull-to-refresh and load-more. setAdapter creates the shared
 * mList and the adapter, sends taps to the video detail screen and starts loadData on load-more.
 * loadData builds a request from mType and then replaces or extends mList, or rolls mPage back on
 * failure. mPage, mType, mRoomId, mSearchStr and refreshLayout are inherited, and setAdapter must
 * run first.
 */
package com.mivator.jiujiugk.ui.common;

import android.view.View;

import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelVideo;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.video.AdapterVideo;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 有自动加载和下拉刷新的视频
 */
public class FragmentRefreshVideoList extends FragmentRefreshListBase {

    private ArrayList<ModelVideo> mList;
    private AdapterVideo mAdapter;
    private String nullMsg;

    @Override
    protected void setAdapter(MyPullableRecyclerView recyView) {
        mList = new ArrayList<>();
        // The adapter shares this list, so loadData's edits appear after notifyDataChanged.
        mAdapter = new AdapterVideo(mContext, recyView, mList);

        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes mList directly, and the video id is passed to the
                // detail screen.
                ModelVideo model = mList.get(position);
                CommonMethod.openVideoInfo(mContext, model.getId());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // Advances to the next page before loading; a failure undoes it.
                mPage++;
                loadData();
            }
        });
        recyView.setAdapter(mAdapter);
    }

    @Override
    protected void loadData() {
        mAdapter.showLoading(true);
        String r = "";
        HashMap<String, String> params = null;

        // mType chooses the route: 2 lists collected videos, 3 lists an expert room with type_id
        // 3, and 4 searches titles with type_id 4. Cases 1 and 2 leave nullMsg as it was, which is
        // null until another mode sets it.
        switch (mType) {
            case 1:
                r = "";
                break;
            case  2://搜藏
                r = "newmy/collectvideo";
                break;
            case 3://专家讲堂页
                r = "expertstudio/roomstudy";
                params = new HashMap<>();
                params.put("room_id", "" + mRoomId);
                params.put("type_id", "3");
                params.put("page", "" + mPage);
                nullMsg = "暂无视频";
                break;
            case 4://搜索
                r = "newsearch/search";
                params = new HashMap<>();
                params.put("title", mSearchStr);
                params.put("type_id", "4");
                nullMsg = "没有您要找的内容";
                break;
        }

        HashMap<String, String> mapUrl = new HashMap<>();
        mapUrl.put("r", r);
        mapUrl.put("page", "" + mPage);

        new SimpleTextRequest().get(mapUrl, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                CommonMethod.autoLoadMoreHandleJsonEncode(encode,
                        refreshLayout, mAdapter, mPage, nullMsg);
                        // The counter drops back after a failed page, so page 5 failing leaves
                        // mPage at 4 and the next scroll retries 5. It never goes below 1.
                        if (mPage > 1) {
                            mPage--;
                        }
            }

            @Override
            public void onResultSuccess(String result) {
                refreshLayout.refreshFinish(0);
                ModelItems<ModelVideo> modelResult = ModelItems.fromJson(result, ModelVideo.class);
                if (modelResult != null) {
                    // Page 1 clears old results before adding the new ones; later pages append.
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();
                    // The loader stops only when the loaded total exactly equals the server count,
                    // for example 20 items against a count of 20.
                    if (mList.size() == modelResult.getCount()) {
                        mAdapter.noMore();
                    }
                }
            }
        });
    }

}
