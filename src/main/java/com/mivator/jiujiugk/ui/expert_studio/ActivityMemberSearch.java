/*
 * Lets the user search a studio's members by name while typing, and opens a member's detail screen
 * when a row is tapped. Each text change resets to page one and sends a request to
 * "expertstudio/membersearch" with the room id, search type, text and page. Reaching the end of
 * the list raises the page and requests again with the current text. Results go into mMembers,
 * which the adapter displays: page one replaces the list and later pages append to it. A reply
 * whose page or text no longer matches the screen is dropped, so a slow earlier reply cannot
 * overwrite newer results.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMember;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.common.TextWatcherBase;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyWrapRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索成员
 */
public class ActivityMemberSearch extends BaseActivity implements View.OnClickListener {

    private EditText metSearch;

    private int mRoomId;
    /**
     * Sent to the server as the "is_all" parameter, and defaults to 1 when the launching intent
     * has no value.
     */
    private int mSearchType;    //搜索类型

    private static final String search_type = "search_type";
    private static final String Extra_Id = "room_id";


    /**
     * Callers pass the room id and search type as extras, and initView reads them back with
     * defaults of -1 and 1.
     */
    public static void startSearchActivity(Context context, int roomId, int searchType) {
        Intent intent = new Intent(context, ActivityMemberSearch.class);
        intent.putExtra(Extra_Id, roomId);
        intent.putExtra(search_type, searchType);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("搜索成员");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_search);
        initView();
    }

    private void initView() {
        mRoomId = getIntent().getIntExtra(Extra_Id, -1);
        mSearchType = getIntent().getIntExtra(search_type, 1);
        // -1 is the getIntExtra default, so it marks a launch without a room id; setup continues
        // after the error is shown.
        if (mRoomId == -1) {
            CommonMethod.showTransferParameterError(ActivityMemberSearch.this, "获取工作室信息失败，请返回重试");
        }

        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);

        metSearch = (EditText) findViewById(R.id.et_search_member);
        // Runs after every edit, so each keystroke starts a new page-one search; empty text is
        // filtered out inside loadData.
        metSearch.addTextChangedListener(new TextWatcherBase() {
            @Override
            public void afterTextChanged(Editable s) {
                String searchStr = metSearch.getText().toString().trim();
                // Reset before loading so that the reply replaces the list instead of appending to
                // the old results.
                mPage = 1;
                loadData(searchStr);
            }
        });

        MyWrapRecyclerView recyclerView = (MyWrapRecyclerView) findViewById(R.id.rv_search_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mMembers = new ArrayList<>();

        // The adapter is given the same list instance, so filling mMembers and calling
        // notifyDataChanged is how results reach the screen.
        mAdapter = new AdapterMember(mContext, recyclerView, mMembers, 0);
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked position indexes mMembers directly.
                ModelMember member = mMembers.get(position);
                if (member != null) {
                    ActivityMemberInfo.startActivityMemberInfo(mContext, member.getMember_id());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // Raised before the request; onResultFail lowers it again when this page fails.
                mPage++;
                loadData(metSearch.getText().toString().trim());
            }
        });

        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The page last requested, shared by the text watcher, the load-more listener and both request
     * callbacks.
     */
    private int mPage;
    private ArrayList<ModelMember> mMembers;
    private AdapterMember mAdapter;

    @OnNetworkConnected
    private void loadData(final String searchStr) {
        // Empty or whitespace-only text sends no request and leaves the list and the loading
        // indicator unchanged.
        if (!TextUtils.isEmpty(searchStr)) {
            mAdapter.showLoading(true);
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("r", "expertstudio/membersearch");

            HashMap<String, String> params = new HashMap<>();
            params.put("is_all", mSearchType + "");
            params.put("room_id", mRoomId + "");
            params.put("where_name", searchStr);
            params.put("page", mPage + "");
            // Captured so the callbacks can tell whether this reply still belongs to the current
            // page.
            final int requestPage = mPage;
            new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode encode) {
                    //加载出错处理
                    CommonMethod.autoLoadMoreHandleJsonEncode(encode, null, mAdapter, mPage);
                    // Only a failed later page that is still current is rolled back. For example,
                    // if page 3 fails while mPage is 3, mPage becomes 2 and the next load-more
                    // retries page 3. A failed page 1 or a stale reply leaves mPage alone.
                    if (requestPage > 1 && requestPage == mPage) {
                        mPage--;
                    }
                }

                @Override
                public void onResultSuccess(String result) {
                    // A reply for text or a page that is no longer current is ignored.
                    if (requestPage != mPage || !searchStr.equals(metSearch.getText().toString().trim())) {
                        return;
                    }
                    ModelItems<ModelMember> modelResult = ModelItems.fromJson(result, ModelMember.class);
                    if (modelResult != null) {
                        // Page one starts a fresh list; later pages are appended.
                        if (mPage == 1) {
                            mMembers.clear();
                        }
                        mMembers.addAll(modelResult.getItems());
                        mAdapter.notifyDataChanged();
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
}
