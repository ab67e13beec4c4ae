/*
 * Shows a paged list of training classes with pull-to-refresh and load-more, plus favourite
 * toggling in place. setAdapter creates mList and the adapter and wires item, favourite, share and
 * load-more callbacks. loadData builds a request from mType, then fills mList or rolls mPage back.
 * collectTech sends one favourite toggle, then updates the shared model and list from the reply.
 * mPage, mType, mRoomId, mSearchStr and refreshLayout are inherited, and setAdapter must run
 * before loadData.
 */
package com.mivator.jiujiugk.ui.common;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelCollectResult;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelTechnology;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.SnackbarUtils;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.technology.adapter.TechListAdapter;
import com.mivator.jiujiugk.ui.user.ActivityManageTechnology;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 有自动加载和下拉刷新的研修班
 */
public class FragmentRefreshTechList extends FragmentRefreshListBase {

    /**
     * Shared with the adapter and with collectTech, which edits an entry's flag or removes it
     * after a favourite reply.
     */
    private ArrayList<ModelTechnology> mList;
    private TechListAdapter mAdapter;
    private String nullMsg;

    @Override
    protected void setAdapter(MyPullableRecyclerView recyView) {
        mList = new ArrayList<>();

        if (mType == 1) {//我的模块 我的研修班
            mAdapter = new TechListAdapter(getContext(), recyView, mList, 3);
        } else {
            mAdapter = new TechListAdapter(getContext(), recyView, mList, 0);
        }
        mAdapter.setOnTechItemClickListener(new TechListAdapter.OnTechItemClickListener() {
            @Override
            public void onTechItemClick(View v, int position) {
                ModelTechnology model = mList.get(position);
                if (model != null) {
                    //我的研修班中 is_pay 为 1 的进入管理，其余进入详情
                    if (mType == 1 && model.getIs_pay() == 1) {
                        ActivityManageTechnology.startActivityManageTech(mContext, model.getId());
                    } else {
                        CommonMethod.openTechnologyInfo(mContext, model.getId());
                    }
                }
            }

            @Override
            public void onCollectClick(View v, int position) {
                // Positions at or past the list end are ignored before the toggle request is sent.
                if (position < mList.size()) {
                    ModelTechnology model = mList.get(position);
                    collectTech(v, model, position);
                }
            }

            @Override
            public void onSignUpClick(View v, int position) {
                // The sign-up callback opens sharing for the class, using its id, title and small
                // image.
                ModelTechnology model = mList.get(position);
                if (model != null) {
                    CommonMethod.shareTechnology(mContext, model.getId(), model.getTitle(), model.getSmall_img());
                }
            }
        });
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // Moves to the next page before requesting it; onResultFail moves it back on
                // failure.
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
        // mType chooses the route and the empty text: 1 lists the user's own classes, 2
        // collections, 3 an expert room with room_id, and 4 a title search. Modes 3 and 4 both
        // send type_id 1.
        switch (mType) {
            case 1://我的模块 我的研修班
                r = "newmy/releasegkjsb";
                nullMsg = "您没有可管理的研修班";
                break;
            case 2://搜藏
                r = "newmy/collectjsb";
                nullMsg = "暂无收藏";
                break;
            case 3://专家讲堂页
                r = "expertstudio/roomstudy";
                params = new HashMap<>();
                params.put("room_id", "" + mRoomId);
                params.put("type_id", "1");//研修班
                params.put("page", "" + mPage);
                nullMsg = "暂无研修班";
                break;
            case 4://搜索
                r = "newsearch/search";
                params = new HashMap<>();
                params.put("title", mSearchStr);
                params.put("type_id", "1");//研修班
                nullMsg = "没有您要找的内容";
                break;
        }

        HashMap<String, String> mapUrl = new HashMap<>();
        mapUrl.put("r", r);
        mapUrl.put("page", "" + mPage);

        new SimpleTextRequest().get(mapUrl, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // The page counter is rolled back after the helper runs, so a failed page 4 leaves
                // mPage at 3 and the next load-more retries 4. Page 1 stays at 1.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode,
                        refreshLayout, mAdapter, mPage, nullMsg);
                        if (mPage > 1) {
                            mPage--;
                        }
            }

            @Override
            public void onResultSuccess(String result) {
                refreshLayout.refreshFinish(0);
                ModelItems<ModelTechnology> modelResult = ModelItems.fromJson(result, ModelTechnology.class);
                if (modelResult != null) {
                    // A page-1 reply replaces the list; later pages append to it.
                    if (mPage == 1) {
                        mList.clear();
                    }
                    // A reply with no items still clears page 1 and refreshes, which leaves the
                    // list empty.
                    if (modelResult.getItems() != null) {
                        mList.addAll(modelResult.getItems());
                    }
                    mAdapter.notifyDataChanged();
                    // The end of the list is marked only when the item count exactly equals the
                    // server's count, for example 12 items against a count of 12.
                    if (mList.size() == modelResult.getCount()) {
                        mAdapter.noMore();
                    }
                }
            }
        });
    }

    /**
     * 收藏或取消收藏
     */
    private void collectTech(final View clickedView, final ModelTechnology model, final int position) {

        // A blocking progress dialog is shown for the duration of the request and is dismissed on
        // both the error and response paths.
        final AlertDialog progress = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
        progress.show();

        HashMap<String, String> urlmap = new HashMap<>();
        urlmap.put("r", "newfbgkjsb/collect");

        HashMap<String, String> params = new HashMap<>();
        params.put("project_id", "" + model.getId());
        params.put("type_id", "1");
        // The request asks for the opposite of the current flag: 0 sends "1", and any other value
        // sends "0".
        params.put("is_collect", model.getCollect() == 0 ? "1" : "0");

        HttpUtils.get(urlmap, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error leaves the model and the list unchanged.
                SnackbarUtils.errorSnackbar(clickedView, mContext.getString(R.string.str_collect_error));
                progress.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                // Only error code 0 is processed: the reply's iv and code are decoded into JSON
                // and parsed as a collect result. Any other code skips straight to dismissing the
                // dialog.
                ModelJsonEncode json = CommonMethod.getJsonEncode(response);
                if (json.getError() == 0) {
                    String result = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                    ModelCollectResult collectResult = new Gson().fromJson(result, ModelCollectResult.class);
                    if (collectResult != null) {
                        // The flag comes from the server's reply, not from the value that was
                        // requested. The item's current index is looked up when the reply arrives.
                        model.setCollect(collectResult.getIs_collect());
                        int index = mList.indexOf(model);
                        // indexOf gives -1 when no element matches, for example after a page-1
                        // reload has replaced the list, and then neither the notify nor the
                        // removal happens.
                        if (index >= 0) {
                            mAdapter.notifyOneItemChanged(index);
                        }
                        if (collectResult.getIs_collect() == 0) {
                            SnackbarUtils.shortSnackbar(clickedView, mContext.getString(R.string.str_collect_cancel)).show();
                            //在收藏列表去掉收藏直接从列表删除
                            if (mType == 2 && index >= 0) {
                                // In the collections mode an item that is no longer a favourite is
                                // removed from the list, and the whole list is then refreshed
                                // because the positions after it shift.
                                mList.remove(index);
                                mAdapter.notifyDataChanged();
                            }
                        } else {
                            SnackbarUtils.shortSnackbar(clickedView, mContext.getString(R.string.str_collect_success)).show();
                        }
                    }
                }
                // Reached after every response, including error codes and a null parse, so the
                // dialog never stays open.
                progress.dismiss();
            }
        });
    }

}
