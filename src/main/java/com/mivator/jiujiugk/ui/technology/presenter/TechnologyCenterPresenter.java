/*
 * Drives a paged list of technology items shown in a WrapRecyclerView. It builds a TechListAdapter
 * over a shared list, fetches pages over HTTP, decrypts each 3DES-encoded payload and writes the
 * items into that list. Call setType before setRecyclerViewAdapter, because both the adapter and
 * the request route read mType, and call setRecyclerViewAdapter before refreshing. refreshData
 * starts again at page 1 and replaces the list. loadMore, triggered by the adapter, appends the
 * next page. A collect toggle updates the item, broadcasts the new state and redraws its row.
 */
package com.mivator.jiujiugk.ui.technology.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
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
import com.mivator.jiujiugk.ui.technology.adapter.TechListAdapter;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class TechnologyCenterPresenter {
    private Context mContext;
    private WrapRecyclerView mRecyclerView;
    private TechListAdapter mAdapter;
    private ArrayList<ModelTechnology> mTechnologies;
    /**
     * Number of the most recently requested page, starting at 1. loadMore raises it before sending
     * and lowers it again when the load fails, so a retry asks for the same page.
     */
    private int mPage;
    /**
     * Counter that every refresh and load-more raises. Load-more callbacks compare their captured
     * copy with it, so a reply that arrives after a newer request has started is dropped.
     */
    private int mRequestId;
    /**
     * Chooses the route in loadData: 0 for list, 1 for collectlist, 2 for applylist. Any other
     * value sends no "r" entry. When it is 1, un-collected items are also removed.
     */
    private int mType;

    public TechnologyCenterPresenter(Context context) {
        mContext = context;
        mPage = 1;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Creates a new list and a new adapter, binding mType as it is at this moment. The adapter
     * holds the same list instance, so the view changes only through clear or addAll on
     * mTechnologies followed by notifyDataChanged.
     */
    public void setRecyclerViewAdapter(WrapRecyclerView recyclerView) {
        mTechnologies = new ArrayList<>();
        mRecyclerView = recyclerView;
        mAdapter = new TechListAdapter(mContext, recyclerView, mTechnologies,mType);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                loadMore();
            }
        });
        mAdapter.setOnTechItemClickListener(new TechListAdapter.OnTechItemClickListener() {
            @Override
            public void onTechItemClick(View v, int position) {
                onItemClick(v,position);
            }

            @Override
            public void onCollectClick(View v, int position) {
                // A position past the last item, such as one equal to the list size, is ignored
                // instead of throwing.
                if (position < mTechnologies.size()) {
                    ModelTechnology technology = mTechnologies.get(position);
                    collectTech(v,technology,position);
                }
            }

            @Override
            public void onSignUpClick(View v, int position) {
                ModelTechnology technology = mTechnologies.get(position);
                if (technology != null) {
                    CommonMethod.shareTechnology(mContext, technology.getId(), technology.getTitle(), technology.getSmall_img());
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    private void onItemClick(View v, int position) {
        ModelTechnology technology = mTechnologies.get(position);
        if (technology != null) {
            CommonMethod.openTechnologyInfo(mContext, technology.getId());
        }
    }

    /**
     * Pass null when no pull layout is in use. The layout is told 1 on a request error and 0 on
     * any response. Raising mRequestId makes any load-more reply still in flight return early.
     */
    public void refreshData(final PullToRefreshLayout pullToRefreshLayout) {
        if (CommonMethod.checkNetwork(mContext)) {
            mPage = 1;
            mAdapter.showLoading(true);
            mRequestId++;
            loadData(mPage, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (pullToRefreshLayout != null) {
                        pullToRefreshLayout.refreshFinish(1);
                    }
                    mAdapter.onLoadFailed();
                }

                @Override
                public void onResponse(String response, int id) {
                    if (pullToRefreshLayout != null) {
                        pullToRefreshLayout.refreshFinish(0);
                    }
                    ModelJsonEncode jsonEncode = CommonMethod.getJsonEncode(response);
                    if (jsonEncode != null) {
                        // Error 0 carries an IV and ciphertext that are decrypted and parsed. A
                        // non-empty result replaces the whole list, while a null or empty result
                        // clears it and shows the adapter's nothing state.
                        if (jsonEncode.getError() == 0) {
                            String data = ThreeDESUtil.des3DecodeCBC(jsonEncode.getIv(), jsonEncode.getCode());
                            Log.d("test", "onResponse: "+data);
                            ModelItems<ModelTechnology> techs = ModelItems.fromJson(data, ModelTechnology.class);
                            if (techs != null && techs.getItems().size() > 0) {
                                if (mTechnologies != null) {
                                    mTechnologies.clear();
                                    mTechnologies.addAll(techs.getItems());
                                    mAdapter.notifyDataChanged();
                                }
                            } else {
                                mTechnologies.clear();
                                mAdapter.notifyDataChanged();
                                mAdapter.onNothing();
                            }
                        } else if (jsonEncode.getError() == 2001) {
                            if (mTechnologies != null && mTechnologies.size() > 0) {
                                mTechnologies.clear();
                                mAdapter.notifyDataChanged();
                            }
                            mAdapter.onNothing();
                        } else {
                            // Any other code shows the server message and leaves the current list
                            // untouched.
                            CommonMethod.showToast(mContext, jsonEncode.getMsg());
                        }
                    }
                }
            });
        } else {
            mAdapter.onNoNetwork();
        }
    }

    private void loadMore() {
        if (CommonMethod.checkNetwork(mContext)) {
            mPage++;
            // Captures this request's id, so only the newest load-more, or no refresh since, may
            // act on the reply.
            final int requestId = ++mRequestId;
            loadData(mPage, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (requestId != mRequestId) {
                        return;
                    }
                    mAdapter.onLoadMoreFailed();
                    // Undoes the increment, so the next scroll asks for the same page again. The
                    // clamp keeps the page at 1 or higher.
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
                            String data = ThreeDESUtil.des3DecodeCBC(jsonEncode.getIv(), jsonEncode.getCode());
                            ModelItems<ModelTechnology> techs = ModelItems.fromJson(data, ModelTechnology.class);
                            // When parsing works, the page is appended. When parsing yields null,
                            // the page is rolled back so the same page is retried.
                            if (mTechnologies != null && techs != null) {
                                mTechnologies.addAll(techs.getItems());
                                mAdapter.notifyDataChanged();
                            } else if (techs == null) {
                                mAdapter.onLoadMoreFailed();
                                mPage--;
                            }
                        } else if (jsonEncode.getError() == 2000) {
                            mAdapter.noMore();
                        } else {
                            CommonMethod.showToast(mContext, jsonEncode.getMsg());
                            mAdapter.onLoadMoreFailed();
                            mPage--;
                        }
                    } else {
                        mAdapter.onLoadMoreFailed();
                        mPage--;
                    }
                }
            });
        } else {
            // No increment was made on this path, so nothing needs to be rolled back.
            mAdapter.onLoadMoreFailed();
        }

    }

    /**
     * Sends the route and page in the URL map and a fixed type_id of "1" as a parameter. For
     * example, mType 2 with page 3 sends r=newfbgkjsb/applylist and page=3.
     */
    private void loadData(int page, StringCallback stringCallback) {
        HashMap<String, String> url_map = new HashMap<>();
        if (mType == 0) {
            url_map.put("r", "newfbgkjsb/list");
        } else if (mType == 1) {
            url_map.put("r", "newfbgkjsb/collectlist");
        } else if(mType == 2){
            url_map.put("r", "newfbgkjsb/applylist");
        }
        url_map.put("page", "" + page);
        HashMap<String, String> params_map = new HashMap<>();
        params_map.put("type_id", "1");
        HttpUtils.get(url_map, params_map, stringCallback);
    }

    /**
     * Asks the server to flip the item's state: is_collect is "1" when the item's collect value is
     * 0, and "0" otherwise. On success the state the server returns, not the requested one, is
     * stored, broadcast and shown.
     */
    private void collectTech(final View view, final ModelTechnology technology, final int position) {
        HashMap<String, String> urlmap = new HashMap<>();
        urlmap.put("r", "newfbgkjsb/collect");
        HashMap<String, String> params_map = new HashMap<>();
        params_map.put("project_id", "" + technology.getId());
        params_map.put("type_id", "1");
        params_map.put("is_collect", technology.getCollect() == 0 ? "1" : "0");
        HttpUtils.get(urlmap, params_map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only a transport error shows the error snackbar. A response with a non-zero
                // error code changes nothing and shows nothing.
                SnackbarUtils.errorSnackbar(view, mContext.getString(R.string.str_collect_error));
            }

            @Override
            public void onResponse(String response, int id) {
                ModelJsonEncode jsonEncode = CommonMethod.getJsonEncode(response);
                if (jsonEncode != null && jsonEncode.getError() == 0) {
                    String data = ThreeDESUtil.des3DecodeCBC(jsonEncode.getIv(), jsonEncode.getCode());
                    Log.d("test", "onResponse: "+data);
                    ModelCollectResult result = new Gson().fromJson(data, ModelCollectResult.class);
                    if (result != null) {
                        // Broadcasts the item id and its new state, so that other receivers can
                        // sync with it.
                        Intent intent = new Intent("com.mivator.jiujiugk.collect_state_change");
                        intent.putExtra("id", technology.getId());
                        intent.putExtra("is_collect", result.getIs_collect());
                        mContext.sendBroadcast(intent);
                        technology.setCollect(result.getIs_collect());
                        // Looks the row up again by object, because the list may have been
                        // refreshed since the click. An item that is gone gets no redraw.
                        int index = mTechnologies.indexOf(technology);
                        if (index >= 0) {
                            mAdapter.notifyOneItemChanged(index);
                        }

                        if (result.getIs_collect() == 0) {
                            SnackbarUtils.shortSnackbar(view, mContext.getString(R.string.str_collect_cancel)).show();
                            // the collect list no longer shows items that were un-collected
                            if(mType == 1){
                                mTechnologies.remove(technology);
                                mAdapter.notifyDataChanged();
                            }
                        } else {
                            SnackbarUtils.shortSnackbar(view, mContext.getString(R.string.str_collect_success)).show();
                        }


                    }
                }
            }
        });
    }

    /**
     * Scans for the first item with a matching id, sets its state and redraws only that row. An id
     * that is not in the list changes nothing.
     */
    public void setCollectState(int id, int state) {
        for (int i = 0; i < mTechnologies.size(); i++) {
            ModelTechnology technology = mTechnologies.get(i);
            if (technology.getId() == id) {
                mTechnologies.get(i).setCollect(state);
                mAdapter.notifyOneItemChanged(i);
                break;
            }
        }
    }


}
