/*
 * Shows a searchable, paged list of experts from the server, with an image header added once a
 * background download finishes. initData builds a JSON request from the user id, the search text
 * and the current page. It encrypts the request with 3DES in CBC mode under a fresh IV, sends it
 * through HttpUtil, then decrypts the reply into ModelDataExpert. page and pageCount are shared by
 * every trigger: pull-down and each text change reset page to 1, which replaces the list. Reaching
 * the last item advances page while it is below pageCount, and that page is appended. A tapped
 * item opens its expert's url in a web view.
 */
package com.mivator.jiujiugk.main.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdaterStudio;
import com.mivator.jiujiugk.comm.BitmapUtil;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.TextWatcherBase;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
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

/**
 * 远程教学
 */
public class FragmentStudio extends FragmentMyBase {
    private Context mContext;
    private PullToRefreshListView listView1;

    private List<ModelExpert> expertList;
    private AdaterStudio mAdapter;
    private AutoCompleteTextView completeTextView1;
    /**
     * One-based; the reply handler reads it to decide whether to clear the list first.
     */
    private int page = 1;
    /**
     * Taken from the last successful reply; while it is 0 the last-item listener never loads more.
     */
    private int pageCount = 0;

    /**
     * Derived in AddHeaderViewTask so the header image keeps its aspect ratio at full screen
     * width.
     */
    private int mHeaderHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_studio, null);
        listView1 = (PullToRefreshListView) view.findViewById(R.id.refreshListView1);
        completeTextView1 = (AutoCompleteTextView) view.findViewById(R.id.autoComplete1);
        // The adapter holds this same list instance, so later code changes it in place and calls
        // notifyDataSetChanged instead of reassigning it.
        mAdapter = new AdaterStudio(mContext, expertList = new ArrayList<>(10));

        String url = "http://www.medsite.example/images/jsb/jsb.jpg";
        // Runs asynchronously, so the header can appear after the adapter and listeners are
        // already set.
        new AddHeaderViewTask(url).execute();
        listView1.setAdapter(mAdapter);
        listView1.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext,ActivityWebView.class);
                // ListView positions count header views, so with one header, position 1 maps to
                // expertList index 0.
                intent.putExtra("url",expertList.get(position - listView1.getRefreshableView().getHeaderViewsCount()).getUrl());
                mContext.startActivity(intent);
            }
        });

        listView1.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // For example, with pageCount 3 and page 3 no further request is made.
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

        // Without a logged-in user nothing is fetched here; initData also returns early in that
        // case.
        if (CommonField.user != null)
            initData();

        // Pauses ImageLoader while the list scrolls or flings, so rows do not start loads
        // mid-scroll.
        listView1.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        textWatcher = new SearchTextWatcher();
        completeTextView1.addTextChangedListener(textWatcher);

        return view;
    }
    private SearchTextWatcher textWatcher;
    private class SearchTextWatcher extends TextWatcherBase {
        @Override
        public void afterTextChanged(Editable s) {
            // Every edit restarts from page 1 and sends a new request.
            page = 1;
            initData();
        }
    }

    private void initData() {
        if (CommonField.user == null) {
            // Still ends the refresh so a pull-down started while logged out does not keep its
            // indicator.
            listView1.onRefreshComplete();
            return;
        }
        // A new IV per request is sent in plain form as "iv" so the server can decrypt "code".
        String iv = CommonMethod.getKeyIV();
        // 转义关键字中的反斜杠和引号，保证JSON有效
        String keyword = completeTextView1.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
        // For example, user id 7, keyword abc and page 2 give {"user_id":"7","kw":"abc","page":2}:
        // the user id is quoted while page is a bare number.
        String code = String.format("{\"user_id\":\"%d\",\"kw\":\"%s\",\"page\":%d}",
                CommonField.user.getUser_id(), keyword, page);

        Map<String, String> map = new HashMap<>();
        map.put("r", "expert/list");
        map.put("page", page + "");
        map.put("iv", iv);
        map.put("code", ThreeDESUtil.des3EncodeCBC(iv, code));

        HttpUtil.get(map, new MyTextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                JsonEncode json = CommonMethod.getJsonEncode(responseString);
                // page is read when the reply arrives, not when the request was sent, so the
                // clear-or-append choice follows the current page value.
                if (json.getError() == 0) {
                    String result = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                    MyLog.i(result);
                    ModelDataExpert data = new Gson().fromJson(result, ModelDataExpert.class);
                    if (page == 1)
                        expertList.clear();
                    pageCount = data.getPageCount();
                    expertList.addAll(data.items);
                    mAdapter.notifyDataSetChanged();

                } else {
                    // Error 1006 empties the list without a toast; any other nonzero error keeps
                    // the current rows and shows the server's message.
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
                // The indicator is stopped here, once the request ends, rather than only in
                // onSuccess.
                listView1.onRefreshComplete();
            }
        });
    }

    /**
     * 添加ListView头项
     */
    private class AddHeaderViewTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The bitmap is downloaded here only to measure its size; the header then loads the same
         * url again through ImageLoader.
         */
        private String url;

        public AddHeaderViewTask(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = BitmapUtil.getBitmapFromUrl(url);
            return bitmap;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap adds no header, and the activity check skips the work if the fragment
            // was detached during the download.
            if (bitmap != null && getActivity() != null) {
                int map_height = bitmap.getHeight();
                int map_width = bitmap.getWidth();

                WindowManager windowManager = getActivity().getWindowManager();
                Point point = new Point();
                windowManager.getDefaultDisplay().getSize(point);
                int window_width = point.x;
                // Example: a 1080x540 image on a 720-pixel-wide screen gives scale 1.5 and a
                // header height of ceil(540 / 1.5) = 360.
                float scale = map_width / (float) window_width;
                mHeaderHeight = (int) Math.ceil(map_height / scale);   // 进一取整数

                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                View header = getActivity().getLayoutInflater().inflate(R.layout.header_teaching, listView1, false);
                header.setLayoutParams(layoutParams);
                ListView lv = listView1.getRefreshableView();
                // Added to the inner ListView after the adapter is set; from then on item
                // positions are offset by one, which onItemClick corrects.
                lv.addHeaderView(header);

                ImageView ivTeaching = (ImageView) header.findViewById(R.id.iv_teaching);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight);
                ivTeaching.setLayoutParams(params);
                // FIT_XY stretches to full width and the computed height, and because that height
                // keeps the image's ratio, nothing is distorted.
                ivTeaching.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage(url, ivTeaching);
                ivTeaching.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the header opens a fixed page in the web view, separate from
                        // the image url.
                        String url = "http://www.medsite.example/plus/list.php?tid=56";
                        startActivity(new Intent(getActivity(), ActivityWebView.class)
                                .putExtra("url", url));
                    }
                });
            }

        }
    }

    /**
     * Gson target for the decrypted reply: the page count comes from ModelDataPage, and items are
     * appended to expertList.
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
