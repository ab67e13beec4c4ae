/*
 * Shows a paged, searchable list of experts and opens each expert's page in a web view. initData
 * encrypts the user id, search keyword and page into one request. On reply it either replaces the
 * list (page 1) or appends to it, and it stores pageCount for paging. Pulling down, typing a
 * search and reaching the last item all set page and call initData, and the first two reset it to
 * 1.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdaterStudio;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.TextWatcherBase;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelDataPage;
import com.mivator.jiujiugk.model.ModelExpert;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class Activity_StudioCenter extends ActivityBase {
    private PullToRefreshListView listView1;
    private AutoCompleteTextView completeTextView1;
    private SearchTextWatcher textWatcher;
    private AdaterStudio mAdapter;
    /**
     * page is the 1-based page to request. pageCount comes from the latest reply and stops further
     * loads once page reaches it.
     */
    private int page = 1;
    private int pageCount = 0;
    private List<ModelExpert> expertList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_studio);

        listView1 = (PullToRefreshListView) findViewById(R.id.refreshListView1);
        completeTextView1 = (AutoCompleteTextView) findViewById(R.id.autoComplete1);

        expertList = new ArrayList<>(10);
        mAdapter = new AdaterStudio(mContext, expertList);
        listView1.setAdapter(mAdapter);
        listView1.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ActivityWebView.class);
                // The list's positions are offset by one from expertList, so position 1 maps to
                // index 0.
                intent.putExtra("url", expertList.get(position - 1).getUrl());
                mContext.startActivity(intent);
            }
        });
        listView1.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // For example, with pageCount 3, pages 2 and 3 are fetched as the user scrolls
                // down, and nothing more after that.
                if (page < pageCount) {
                    page++;
                    initData();
                }
            }
        });
        listView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // initData reads CommonField.user's id, so it is called only when a user is set; the
        // search watcher makes the same check.
        if (CommonField.user != null) {
            initData();
        }

        // Image loading pauses while the list scrolls or flings.
        listView1.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        textWatcher = new SearchTextWatcher();
        completeTextView1.addTextChangedListener(textWatcher);
    }

    private void initData() {
        String iv = CommonMethod.getKeyIV();
        // Backslashes are escaped before quotes so that the backslashes added for quotes are not
        // doubled. For example, a"b becomes a\"b, which keeps the hand-built JSON valid.
        String keyword = completeTextView1.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
        // user_id is formatted with %d but wrapped in quotes, so it is sent as a JSON string,
        // while page is sent as a number.
        String str = String.format("{\"user_id\":\"%d\",\"kw\":\"%s\",\"page\":%d}",
                CommonField.user.getUser_id(), keyword, page);
        String code = ThreeDESUtil.des3EncodeCBC(iv, str);

        Map<String, String> map = new HashMap<>();
        map.put("r", "expert/list");
        map.put("page", page + "");
        // reqPage fixes the page this request was made for, so the reply decides whether to clear
        // using its own page even if page has changed since.
        final int reqPage = page;
        map.put("iv", iv);
        map.put("code", code);

        HttpUtil.get(map, new MyTextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                JsonEncode json = CommonMethod.getJsonEncode(responseString);
                if (json.getError() == 0) {
                    String jsonResult = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                    MyLog.i(jsonResult);

                    ModelDataExpert data = new Gson().fromJson(jsonResult, ModelDataExpert.class);
                    // Only a first-page reply clears the list before appending, so later pages
                    // accumulate.
                    if (reqPage == 1) {
                        expertList.clear();
                    }
                    pageCount = data.getPageCount();
                    expertList.addAll(data.getItems());
                    mAdapter.notifyDataSetChanged();
                } else {
                    // 1006: no matching data, empty the list
                    if (1006 == json.getError()) {
                        expertList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        CommonMethod.showToast(mContext, json.getMsg());
                    }
                    MyLog.i(json.getMsg());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the refresh indicator always
                // stops.
                listView1.onRefreshComplete();
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("专家工作室");
    }

    private class SearchTextWatcher extends TextWatcherBase {
        @Override
        public void afterTextChanged(Editable s) {
            // Each text change restarts at page 1, so results for the new keyword replace the old
            // ones.
            page = 1;
            if (CommonField.user != null) {
                initData();
            }
        }
    }

    /**
     * Describes the reply's shape: the paging fields from ModelDataPage plus the items list, both
     * filled by Gson.
     */
    private class ModelDataExpert extends ModelDataPage {
        private List<ModelExpert> items;

        public List<ModelExpert> getItems() {
            return items;
        }

        public void setItems(List<ModelExpert> items) {
            this.items = items;
        }
    }

}
