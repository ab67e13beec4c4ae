/*
 * Lists the current user's quick replies fetched from the server and, when opened for selection,
 * returns the tapped one to the caller. onCreate binds an adapter to mWords, then initData posts
 * the user_id as JSON to quickReply/list and refills that same list before notifying the adapter.
 * The title bar's add image opens ActivityAddQuickReply for a result, and any RESULT_OK coming
 * back triggers a reload so new entries show up.
 */
package com.mivator.jiujiugk.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterQuickReply;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.model.ModelQuickReply;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷回复列表展示界面
 */
public class ActivityQuickReply extends ActivityBase {

    private ListView listView1;
    private AdapterQuickReply mAdapter;
    /**
     * The adapter was built with this list, so reloads clear and refill it rather than assigning a
     * new list.
     */
    private List<ModelQuickReply> mWords;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_words);

        listView1 = (ListView) findViewById(R.id.listView1);

        mWords = new ArrayList<ModelQuickReply>(20);
        mAdapter = new AdapterQuickReply(mContext, mWords);
        listView1.setAdapter(mAdapter);
        // A caller passes no_select with any value other than -1 for a browse-only list; without
        // the extra, tapping a row selects it.
        int no_select = getIntent().getIntExtra("no_select", -1);
        if (no_select == -1) {
            //可以选择返回
            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelQuickReply model = mWords.get(position);
                    // The launching intent is reused as the result, so any extras the caller sent
                    // come back alongside quickreply.
                    Intent intent = getIntent();
                    intent.putExtra("quickreply", model);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        initData();
    }

    private void initData() {
        // The body is built by concatenation, e.g. user id 42 gives {"user_id":"42"}.
        new SimpleTextHttpResponse().excute("quickReply/list",
                "{\"user_id\":\"" + CommonField.user.getUser_id() + "\"}",
                new SimpleTextHttpResponse.ISimpleResponseResult() {
                    @Override
                    public void resultSuceess(String result) {
                        DataQuickReply data = new Gson().fromJson(result, DataQuickReply.class);
                        mWords.clear();
                        // A null parse result, as Gson returns for an empty body, or a missing
                        // items array leaves the list empty; the adapter is still notified so old
                        // rows disappear.
                        if(data != null && data.items != null) {
                            mWords.addAll(data.items);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; 1 is the only one started here, so any OK result
        // reloads the list.
        if(resultCode == RESULT_OK) {
            initData();
        }
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("常用语");
        setTitleLeftDefaultReturn();
        setTitleRightImage(R.drawable.add_words, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, ActivityAddQuickReply.class), 1);
            }
        });
    }

    /**
     * Gson target for the response; only the items array is read, e.g. {"items":[...]}.
     */
    private class DataQuickReply {
        List<ModelQuickReply> items;
    }
}
