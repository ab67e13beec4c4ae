/*
 * Reuses the post manager screen as a search view: it hides the search entry row, shows a text
 * field, and reloads the list from page one with the typed text as the filter on every edit. It
 * switches off the parent's automatic first load, so nothing is fetched until text is entered. Its
 * cancel button closes the screen.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.TextWatcherBase;

public class ActivityPostManagerSearch extends ActivityPostManager implements View.OnClickListener {
    private EditText metSearch;


    public static void startActivityPostManagerSearch(Context context, int roomId) {
        Intent intent = new Intent(context, ActivityPostManagerSearch.class);
        intent.putExtra("room_id", roomId);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must be set before super.onCreate, because the parent's setup reads it to decide whether
        // to load straight away.
        mFirstLoad = false;
        super.onCreate(savedInstanceState);
        // Runs after the parent's setup, so the views and adapter it uses already exist.
        initView();
    }

    private void initView() {
        findViewById(R.id.ll_search).setVisibility(View.GONE);
        findViewById(R.id.ll_search_edit).setVisibility(View.VISIBLE);
        metSearch = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        metSearch.addTextChangedListener(new TextWatcherBase() {
            @Override
            public void afterTextChanged(Editable s) {
                mSearchStr = metSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(mSearchStr)) {
                    mPage = 1;
                    loadData();
                } else {
                    // Clearing the text shows the no-results state instead of loading the
                    // unfiltered list.
                    mAdapter.onNothing(); //   置为无结果状态
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The parent's onClick still handles the bulk-operation buttons; only the cancel id is
        // handled below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
}
