/*
 * Shows a paged list of open classes with pull-to-refresh and load-more on scroll. setAdapter
 * builds the shared list and adapter once. It sends item taps to the class detail screen and
 * load-more events to loadData. loadData picks a route and query from mType, requests one page,
 * then either fills mList or rolls mPage back. mPage, mType, mRoomId, mSearchStr and refreshLayout
 * are inherited, and loadData uses mAdapter, so setAdapter must run first.
 */
package com.mivator.jiujiugk.ui.common;

import android.view.View;

import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelOpenClass;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.adapter.AdapterOpenClass;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 有自动加载和下拉刷新的公开课
 */
public class FragmentRefreshOpenClassList extends FragmentRefreshListBase {

    /**
     * The adapter gets this same list object, so changes here appear on screen only after a notify
     * call on mAdapter.
     */
    private ArrayList<ModelOpenClass> mList;
    private AdapterOpenClass mAdapter;
    private String nullMsg;

    @Override
    protected void setAdapter(MyPullableRecyclerView recyView) {
        mList = new ArrayList<>();
        mAdapter = new AdapterOpenClass(mContext, recyView, mList);

        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is used directly as an index into mList, and the id of the stored
                // model is what the detail screen receives.
                ModelOpenClass model = mList.get(position);
                if (model != null) {
                    CommonMethod.openOpenClassInfo(mContext, model.getId());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The counter moves forward before the request so that loadData asks for the next
                // page; a failed request moves it back.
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

        // mType chooses the route r and the empty-list text: 2 lists collections, 3 lists an
        // expert room with room_id and type_id 4, and 4 searches by title with type_id 6. Any
        // other value leaves r empty and params null.
        switch (mType) {
            case 1:
                r = "";
                nullMsg = "";
                break;
            case 2://搜藏
                r = "newmy/collectgkk";
                nullMsg = "暂无收藏";
                break;
            case 3://专家讲堂页
                r = "expertstudio/roomstudy";
                params = new HashMap<>();
                params.put("room_id", "" + mRoomId);
                params.put("type_id", "4");
                params.put("page", "" + mPage);
                nullMsg = "暂无公开课";
                break;
            case 4://搜索
                r = "newsearch/search";
                params = new HashMap<>();
                params.put("title", mSearchStr);
                params.put("type_id", "6");
                nullMsg = "没有您要找的内容";
                break;
        }

        HashMap<String, String> mapUrl = new HashMap<>();
        mapUrl.put("r", r);
        mapUrl.put("page", "" + mPage);

        new SimpleTextRequest().get(mapUrl, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // After the shared helper handles the failure with this page and nullMsg, the
                // counter steps back, so the next load-more asks for the same page again. For
                // example, if page 3 fails, mPage returns to 2 and the next scroll requests 3
                // again; page 1 is never decremented.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode,
                        refreshLayout, mAdapter, mPage, nullMsg);
                        if (mPage > 1) {
                            mPage--;
                        }
            }

            @Override
            public void onResultSuccess(String result) {
                // Ends the pull-to-refresh state before parsing; a null parse result changes
                // nothing else.
                refreshLayout.refreshFinish(0);
                ModelItems<ModelOpenClass> modelResult = ModelItems.fromJson(result, ModelOpenClass.class);
                if (modelResult != null) {
                    // Page 1 replaces the list, as on a pull-to-refresh, while later pages append.
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();
                    // noMore fires only when the count of loaded items equals the server total.
                    // With a count of 25 and pages of 10, 10 and 5, the third page brings the size
                    // to 25.
                    if (mList.size() == modelResult.getCount()) {
                        mAdapter.noMore();
                    }
                }
            }
        });
    }
}
