/*
 * Shows a paged list of medical-discussion cases whose server route depends on mType. Types 1 and
 * 2 use fixed routes, type 6 sends the user id from the arguments, and type 4 sends mSearchStr as
 * a title search. Each load requests mPage: the adapter's load-more callback advances the page, a
 * failure steps it back, and a success on page 1 replaces the list while later pages append. When
 * the viewed user id equals the logged-in user's id, returned items are flagged to show an edit
 * menu.
 */
package com.mivator.jiujiugk.ui.common;

import android.os.Bundle;

import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.expert_studio.AdapterMedicalDiscuss;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentRefreshMedicalDiscussList extends FragmentRefreshListBase {
    private ArrayList<ModelMedicalDiscuss> mList;
    private AdapterMedicalDiscuss mAdapter;

    /**
     * Set only for type 6, from the user_id argument, and otherwise left at 0; it decides whether
     * returned items get the edit menu.
     */
    private int lookUserId;

    /**
     * Empty-list message chosen per type and handed to the failure handler.
     */
    private String nullMsg;

    @Override
    protected void setAdapter(MyPullableRecyclerView recyclerView) {
        mList = new ArrayList<>();
        mAdapter = new AdapterMedicalDiscuss(mContext, recyclerView, mList);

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

        // For types 1 and 2, params stays null and only the route and page are sent as URL
        // parameters.
        String r = null;
        HashMap<String, String> params = null;

        switch (mType) {
            case 1:
                r = "newmy/releasepost";
                nullMsg = "您还未发布过病例";
                break;
            case 2:
                r = "newmy/collectroom";
                nullMsg = "暂无收藏";
                break;
            case 6:
                r = "three_Six_Expertstudio/casesinfo";
                params = new HashMap<>();
                Bundle bundle = getArguments();
                if (bundle != null) {
                    lookUserId = bundle.getInt("user_id");
                    params.put("look_user_id", lookUserId + "");
                    if (lookUserId == CommonField.user.getUser_id()) {
                        nullMsg = "您未发布过病例";
                    } else {
                        nullMsg = "该用户未发布过病例";
                    }
                }
                break;
            case 4: // 搜索
                r = "newsearch/search";
                params = new HashMap<>();
                params.put("title", mSearchStr);
                params.put("type_id", "3"); // 病例

                nullMsg = "没有您要找的内容";
                break;
            default:
                r = "";
                CommonMethod.showToast(mContext, "r value error");
                break;
        }

        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", r);
        urlParams.put("page", mPage + "");

        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // Stepping back keeps paging in sync: if page 3 fails, mPage returns to 2, so the
                // next load-more asks for page 3 again. Page 1 is never decremented.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage, nullMsg);
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                // Ends the pull-down animation before parsing, so it stops even when the result
                // cannot be parsed.
                refreshLayout.refreshFinish(0);

                ModelItems<ModelMedicalDiscuss> modelResult = ModelItems.fromJson(result, ModelMedicalDiscuss.class);
                if (modelResult != null) {
                    if (mPage == 1) {
                        mList.clear();
                    }

                    if (lookUserId == CommonField.user.getUser_id()) {
                        ArrayList<ModelMedicalDiscuss> tempList = new ArrayList<>();
                        // 查看自己发布的文章（增加编辑菜单）
                        for (ModelMedicalDiscuss discuss : modelResult.getItems()) {
                            discuss.setShowEditMenu(true);
                            tempList.add(discuss);
                        }
                        mList.addAll(tempList);
                    } else {
                        mList.addAll(modelResult.getItems());
                    }

                    mAdapter.notifyDataChanged();

                    // Stops further load-more once the list holds as many items as the server's
                    // total count, for example 25 items after pages of 10, 10 and 5.
                    if (mList.size() == modelResult.getCount()) {
                        mAdapter.noMore();
                    }
                }
            }
        });
    }
}
