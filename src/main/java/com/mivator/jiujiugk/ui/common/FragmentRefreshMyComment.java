/*
 * Shows a paged list of comments. Type 1 requests a fixed route, and type 6 sends the user id from
 * the arguments so that user's comments are listed. Load-more increments mPage and reloads, a
 * failure steps the page back, and on success page 1 replaces the list while later pages append. A
 * reply without an items list marks the adapter's load as failed.
 */
package com.mivator.jiujiugk.ui.common;

import android.os.Bundle;

import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMyComment;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.adapter.AdapterMyComment;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentRefreshMyComment extends FragmentRefreshListBase {
    private ArrayList<ModelMyComment> mList;
    private AdapterMyComment mAdapter;

    private String nullMsg;

    @Override
    protected void setAdapter(MyPullableRecyclerView recyclerView) {
        mList = new ArrayList<>();
        mAdapter = new AdapterMyComment(mContext, recyclerView, mList);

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
        // Only types 1 and 6 set a route; for any other type, both r and params stay null.
        String r = null;
        HashMap<String, String> params = null;

        switch (mType) {
            case 1:
                r = "expertstudiodiscuss/newcommentedlist";
                nullMsg = "没有评论";
                break;
            case 6: // 某用户发布的评论
                r = "three_Six_Expertstudio/discussinfo";
                params = new HashMap<>();
                Bundle bundle = getArguments();
                if (bundle != null) {
                    int userId = bundle.getInt("user_id");
                    params.put("look_user_id", userId + "");
                    // The empty-list message differs when the viewed user is the logged-in user.
                    if (userId == CommonField.user.getUser_id()) {
                        nullMsg = "您未发布过评论";
                    } else {
                        nullMsg = "该用户未发布过评论";
                    }
                }
                break;
        }
        mAdapter.showLoading(true);

        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", r);
        urlParams.put("page", mPage + "");

        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage, nullMsg);
                // Stepping back means the next load-more asks for the failed page again, for
                // example page 3 after a failed page 3.
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                refreshLayout.refreshFinish(0);

                ModelItems<ModelMyComment> modelResult = ModelItems.fromJson(result, ModelMyComment.class);
                // A parsed result with a null items list counts as a failed load rather than an
                // empty page, and unlike the other lists there is no total-count check that calls
                // noMore.
                if (modelResult != null && modelResult.getItems() != null) {
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();
                } else {
                    mAdapter.onLoadFailed();
                }
            }
        });
    }
}
