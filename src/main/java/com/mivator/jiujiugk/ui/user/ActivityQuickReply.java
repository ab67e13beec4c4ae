/*
 * Lists the user's saved quick replies loaded from the server. Unless the caller passes a
 * "no_select" extra, tapping a reply returns it to the caller as the "quickreply" result and
 * closes the screen. The title's add icon opens the editor, and any RESULT_OK coming back reloads
 * the list.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelQuickReply;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityQuickReply extends BaseActivity {
    private ListView listView1;
    private AdapterQuickReply mAdapter;
    private List<ModelQuickReply> mWords;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_words);
        listView1 = (ListView) findViewById(R.id.listView1);
        // The adapter keeps this same list instance, and initData changes it in place so
        // notifyDataSetChanged shows the new items.
        mWords = new ArrayList<>(20);
        mAdapter = new AdapterQuickReply(mContext, mWords);
        listView1.setAdapter(mAdapter);
        // Any value other than the -1 default, such as 1, leaves the list without a click
        // listener, making it view-only.
        int no_select = getIntent().getIntExtra("no_select", -1);
        if (no_select == -1) {
            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelQuickReply model = mWords.get(position);
                    // Reuses the launching intent, so the caller's own extras come back together
                    // with the chosen reply.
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
        new SimpleTextRequest().execute("quickReply/list", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // The list is cleared before the new items are added, so a null reply or null
                // items leaves an empty list instead of stale entries.
                DataQuickReply data = new Gson().fromJson(result, DataQuickReply.class);
                mWords.clear();
                if (data != null && data.items != null) {
                    mWords.addAll(data.items);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code triggers a reload; the only request started here is the editor with
        // code 1.
        if (resultCode == RESULT_OK) {
            initData();
        }
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("常用语");
        setTitleRightIcon0(R.mipmap.icon_add_gray, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, ActivityAddQuickReply.class), 1);
            }
        });
    }

    /**
     * Gson target for the reply list; "items" matches the JSON key.
     */
    private class DataQuickReply {
        List<ModelQuickReply> items;
    }
}
