/*
 * Shows paged expert search results, using the same flow as the other refresh lists. setAdapter
 * wires item taps to the expert detail screen and load-more to advancing mPage and calling
 * loadData. loadData sends the search term and merges each returned page into the shared list,
 * rolling the page back on failure.
 */
package com.mivator.jiujiugk.ui.common;

import android.view.View;

import com.mivator.jiujiugk.bean.ModelExpert;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.adapter.AdapterExpert;
import com.mivator.jiujiugk.ui.consultation.ActivityExpertInfo;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentRefreshExpertList extends FragmentRefreshListBase {
    private ArrayList<ModelExpert> mList;
    private AdapterExpert mAdapter;
    private String nullMsg;

    @Override
    protected void setAdapter(MyPullableRecyclerView recyclerView) {
        mList = new ArrayList<>();
        mAdapter = new AdapterExpert(mContext, recyclerView, mList);
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tap opens the expert's detail screen by expert_id, passing 1 as the third
                // argument.
                ModelExpert expert = mList.get(position);
                if (expert != null) {
                    ActivityExpertInfo.startActivityExpertInfo(mContext, expert.getExpert_id(), 1);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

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
        String r = "";
        HashMap<String, String> params = null;

        // Only type 4 sets a route, parameters and empty message; any other type sends an empty r,
        // null params and a null nullMsg.
        if (mType == 4) {//搜索
            r = "newsearch/search";
            params = new HashMap<>();
            params.put("title", mSearchStr);
            // The search term is sent together with a fixed type_id of "5".
            params.put("type_id", "5");

            nullMsg = "没有您要找的内容";
        }

        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", r);
        urlParams.put("page", mPage + "");

        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage, nullMsg);
                // The page is rolled back after a failed load-more so the next attempt retries the
                // same page, and is never lowered below 1.
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                refreshLayout.refreshFinish(0);

                ModelItems<ModelExpert> modelResult = ModelItems.fromJson(result, ModelExpert.class);
                if (modelResult != null) {
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();

                    // Paging ends once the accumulated rows equal the server's total count.
                    if (mList.size() == modelResult.getCount()) {
                        mAdapter.noMore();
                    }
                }
            }
        });
    }
}
