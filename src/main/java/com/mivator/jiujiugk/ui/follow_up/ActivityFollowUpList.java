/*
 * Shows a paged list of follow-up medical records loaded from the server, filtered by a keyword, a
 * treatment type and a follow-up period. The search box and the two filter labels each reset the
 * page to 1 and call loadData when their text changes. Pull-down refresh also resets the page, and
 * the adapter's auto load-more moves to the next page. loadData tags each request with a sequence
 * number, so only the newest response is applied: page 1 replaces the list, and later pages append
 * to it. Tapping a row opens a detail screen with request code 5, and the record that comes back
 * replaces the row at mClickedItem.
 */
package com.mivator.jiujiugk.ui.follow_up;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelFollowUpMedical;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelOption;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.TextWatcherBase;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.SingleSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 随访病历列表
 */
public class ActivityFollowUpList extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key read in initView. A value of 0 selects the full case-list route, and any
     * other value selects the today route.
     */
    public static final String LIST_TYPE = "list_type";//列表类型
    private PullToRefreshLayout refreshLayout;
    private AdapterFollowUpMedical mAdapter;
    /**
     * Passed to the adapter in its constructor and changed in place, so every change here is
     * followed by a notify call on mAdapter.
     */
    private ArrayList<ModelFollowUpMedical> mFollowUpMedicalList;
    private int mType = 0;//列表类型
    /**
     * 1-based page of the latest request. A failed request for a page above 1 rolls it back by
     * one.
     */
    private int mPage;
    private EditText met_search;
    private String mSearchStr;
    private LinearLayout mll_filter;
    private TextView mtv_treatment, mtv_followUpPeriod, mtv_cancel;
    private ArrayList<ModelOption> mList_treatment, mList_period;
    /**
     * Sent as type_id, and 0 means no treatment filter. It starts at 0 and is set back to 0 when
     * the treatment is cleared.
     */
    private int mSearchTreatmendId;
    private String mSearchTreatment;
    /**
     * Sent as month only while the period label has text; otherwise month is sent empty.
     */
    private int mSearchPeriodId;
    private String mSearchPeriod;
    /**
     * Index of the last tapped row, used in onActivityResult to know which row to replace.
     */
    private int mClickedItem;
    /**
     * Incremented by every loadData. Each callback compares its captured value with this field and
     * drops stale replies. For example, typing "ab" sends requests 1 and 2, and if reply 1 arrives
     * after request 2 was sent, 1 != 2 and it is ignored.
     */
    private int mRequestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up);
        initView();
    }

    private void initView() {
        // Must be non-null before the search watcher calls mSearchStr.equals.
        mSearchStr = "";
        mType = getIntent().getIntExtra(LIST_TYPE, 0);
        // Inflated without a parent, then attached to the list as a header view further down.
        View mHeaderView = getLayoutInflater().inflate(R.layout.header_follow_up_medical_list, null);
        initHeaderView(mHeaderView);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        // Pull-up paging is turned off, and paging comes from the adapter's load-more listener
        // instead.
        refreshLayout.setPullUpEnable(false);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        WrapRecyclerView rv_list_content = (WrapRecyclerView) findViewById(R.id.refresh_rv);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_list_content.setLayoutManager(mLayoutManager);
        mFollowUpMedicalList = new ArrayList<>();
        mAdapter = new AdapterFollowUpMedical(mContext, rv_list_content,mFollowUpMedicalList);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage++;
                loadData();
            }
        });
        rv_list_content.setAdapter(mAdapter);
        mAdapter.initFooter();
        rv_list_content.addHeaderView(mHeaderView);
        mAdapter.setOnFollowUpItemClickListener(new AdapterFollowUpMedical.OnFollowUpItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Positions at or beyond the list size are ignored.
                if (pos < mFollowUpMedicalList.size()) {
                    ModelFollowUpMedical medical = mFollowUpMedicalList.get(pos);
                    mClickedItem=pos;
                    if (medical != null) {
                        // A non-empty zl_title opens the follow-up info screen. Otherwise the
                        // patient info screen opens with canedit and isCreate set to true. Both
                        // use request code 5, which onActivityResult checks.
                        if (!TextUtils.isEmpty(medical.getZl_title())) {//治疗过
                            Intent intent = new Intent(mContext, ActivityFollowUpInfo.class);
                            intent.putExtra("medical", medical);
                            startActivityForResult(intent, 5);
                        } else {//没有治疗过,查看病历详情编辑
                            Intent intent = new Intent(mContext, ActivityPatientInfo.class);
                            intent.putExtra("medical", medical);
                            intent.putExtra("canedit", true);
                            intent.putExtra("isCreate", true);
                            startActivityForResult(intent, 5);
                        }
                    }
                }
            }
        });
        mAdapter.setOnMedicalDeletedListener(new AdapterFollowUpMedical.OnMedicalDeletedListener() {
            @Override
            public void onDeleted(int pos) {
                // After the bounds check, RESULT_OK is set so the calling screen is told a record
                // was removed.
                if (pos>-1&&pos<mFollowUpMedicalList.size()){
                    setResult(RESULT_OK);
                    mFollowUpMedicalList.remove(pos);
                    mAdapter.notifyDataChanged();
                }
            }
        });
        mSearchTreatmendId = 0;

        // First load is page 1 with no keyword and no treatment filter.
        mPage = 1;
        loadData();
    }

    private void initHeaderView(View mHeaderView) {
        mtv_cancel = (TextView) mHeaderView.findViewById(R.id.tv_cancel);
        mtv_cancel.setOnClickListener(this);
        met_search = (EditText) mHeaderView.findViewById(R.id.et_search);
        met_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The cancel button only appears on gaining focus, and the tv_cancel click
                    // hides it again.
                    mtv_cancel.setVisibility(View.VISIBLE);
                }
            }
        });
        met_search.addTextChangedListener(new TextWatcherBase() {
            @Override
            public void afterTextChanged(Editable s) {
                String search = met_search.getText().toString();
                // Reloads only when the text really differs from the last keyword, so a change
                // that leaves the text as it was sends no request.
                if (!mSearchStr.equals(search)) {
                    mSearchStr = search;
                    mPage = 1;
                    loadData();
                }
            }
        });
        mList_treatment=new ArrayList<>();
        mList_period=new ArrayList<>();
        mll_filter = (LinearLayout) mHeaderView.findViewById(R.id.ll_filter);
        mtv_treatment = (TextView) mHeaderView.findViewById(R.id.tv_treatment);
        mtv_followUpPeriod = (TextView) mHeaderView.findViewById(R.id.tv_follow_up_period);
        // Loads the treatment options. On failure the whole filter bar is hidden.
        getTreatmentAndStages();
        mtv_treatment.setOnClickListener(this);
        mtv_followUpPeriod.setOnClickListener(this);
        mHeaderView.findViewById(R.id.iv_clear_treatment).setOnClickListener(this);
        mHeaderView.findViewById(R.id.iv_clear_period).setOnClickListener(this);
        mtv_treatment.addTextChangedListener(new TextWatcherBase() {
            @Override
            public void afterTextChanged(Editable s) {
                String treatment = mtv_treatment.getText().toString();
                // mSearchTreatment starts as null, and equals(null) is false, so the first text
                // change always reloads.
                if (!treatment.equals(mSearchTreatment)) {
                    mSearchTreatment = treatment;
                    mPage = 1;
                    loadData();
                }
            }
        });
        mtv_followUpPeriod.addTextChangedListener(new TextWatcherBase() {
            @Override
            public void afterTextChanged(Editable s) {
                String period = mtv_followUpPeriod.getText().toString();
                if (!period.equals(mSearchPeriod)) {
                    mSearchPeriod = period;
                    mPage = 1;
                    loadData();
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("病历列表");
    }

    private void loadData() {
        mAdapter.showLoading(true);
        String route="";
        // mType picks the route: 0 uses the full list, and anything else uses today's list.
        if (mType==0){
            route="wcsystem/caseslist";
        }else {
            route="wcsystem/caseslisttoday";
        }
        HashMap<String, String> urlparams = new HashMap<>();
        urlparams.put("r", route);
        // The route and the page go in the URL parameters, and the filters go in the second map.
        urlparams.put("page", "" + mPage);
        HashMap<String, String> params = new HashMap<>();
        params.put("type_id", "" + mSearchTreatmendId);
        // The period label, not mSearchPeriodId, decides this, so an id left over from an earlier
        // choice is not sent once the label is blank.
        if (TextUtils.isEmpty(mtv_followUpPeriod.getText().toString().trim())){
            params.put("month", "" );
        }else {
            params.put("month", "" + mSearchPeriodId);
        }
        params.put("kw", mSearchStr);
        // The page and sequence are captured here so the callbacks see this request's values, not
        // values changed by later calls.
        final int requestPage = mPage;
        final int requestSeq = ++mRequestSeq;
        new SimpleTextRequest().get(urlparams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode jsonEncode) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                CommonMethod.autoLoadMoreHandleJsonEncode(jsonEncode, refreshLayout, mAdapter, requestPage);
                // After a failed load-more, the page is rolled back so the next attempt asks for
                // the same page again.
                if (requestPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String json) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                // Stops the pull-down refresh indicator whenever a current reply arrives.
                refreshLayout.refreshFinish(0);
                try {
                    ModelResult result = new Gson().fromJson(json, ModelResult.class);
                    if (result != null) {
                        // Page 1 replaces the list contents, and later pages append. If parsing
                        // yields null, the list is left as it was but the adapter is still
                        // notified.
                        if (requestPage == 1) {//刷新页面
                            if (mFollowUpMedicalList.size() > 0) {
                                mFollowUpMedicalList.clear();
                            }
                            mFollowUpMedicalList.addAll(result.items);
                        } else {
                            mFollowUpMedicalList.addAll(result.items);
                        }
                    }
                    mAdapter.notifyDataChanged();
                } catch (Exception e) {
                    mAdapter.notifyDataChanged();
                    CommonMethod.showToast(mContext, "加载失败");
                }
                // Keeps focus in the search box while a keyword is active.
                if (!TextUtils.isEmpty(mSearchStr)) {
                    met_search.requestFocus();
                }
            }
        });
    }

    private void getTreatmentAndStages() {
        new SimpleTextRequest().execute("wcsystem/search", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode jsonEncode) {
                mll_filter.setVisibility(View.GONE);
            }

            @Override
            public void onResultSuccess(String json) {
                // Only the treatment list is filled here. The period options come later from the
                // chosen treatment's getArr.
                ModelOptions options = new Gson().fromJson(json, ModelOptions.class);
                if (options != null && options.items != null) {
                    mll_filter.setVisibility(View.VISIBLE);
                    mList_treatment.clear();
                    mList_treatment.addAll(options.items);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any click in this activity hides the soft keyboard first.
        CommonMethod.hideInputMethod(mContext, v);
        switch (v.getId()) {
            case R.id.iv_clear_period: {
                // Clears only the period. Its label text change triggers a reload.
                mSearchPeriodId = 0;
                mtv_followUpPeriod.setText("");
            }
            break;
            case R.id.iv_clear_treatment: {
                // Clearing the treatment also clears the period, because the period options belong
                // to a treatment. Both label changes can start loads, and the sequence check keeps
                // only the last one.
                mSearchTreatmendId = 0;
                mSearchPeriodId = 0;
                mtv_treatment.setText("");
                mtv_followUpPeriod.setText("");
            }
            break;
            case R.id.tv_cancel: {
                met_search.setText("");
                mtv_cancel.setVisibility(View.GONE);
                CommonMethod.hideInputMethod(mContext, v);
                met_search.clearFocus();
            }
            break;
            case R.id.tv_follow_up_period: {
                // The period picker needs a treatment to be chosen first.
                if (TextUtils.isEmpty(mtv_treatment.getText().toString().trim())){
                    CommonMethod.showToast(mContext,"请先选择治疗方式");
                }else {
                    // If the list of periods is empty, no dialog is shown.
                    if (mList_period != null && mList_period.size() > 0) {
                        String[] options = new String[mList_period.size()];
                        for (int i = 0; i < mList_period.size(); i++) {
                            options[i] = mList_period.get(i).getTitle();
                        }
                        CommonMethod.showSingleSelectDialog(mContext, "选择随访进度", options, new SingleSelectDialog.OnOptionItemClickListener() {
                            @Override
                            public void onOptionClicked(View v, int which) {
                                // Out-of-range choices are ignored. A valid choice stores the
                                // period id, and the label change triggers a reload.
                                if (which < mList_period.size() && which > -1) {
                                    ModelOption period = mList_period.get(which);
                                    mSearchPeriodId = period.getId();
                                    mtv_followUpPeriod.setText(period.getTitle());
                                }
                            }
                        });
                    }
                }
            }
            break;
            case R.id.tv_treatment: {
                if (mList_treatment != null && mList_treatment.size() > 0) {
                    String[] options = new String[mList_treatment.size()];
                    for (int i = 0; i < mList_treatment.size(); i++) {
                        options[i] = mList_treatment.get(i).getTitle();
                    }
                    CommonMethod.showSingleSelectDialog(mContext, "选择治疗方式", options, new SingleSelectDialog.OnOptionItemClickListener() {
                        @Override
                        public void onOptionClicked(View v, int which) {
                            if (which < mList_treatment.size() && which > -1) {
                                ModelOption treatment = mList_treatment.get(which);
                                mSearchTreatmendId = treatment.getId();
                                // Choosing a treatment resets the period. The period list is
                                // replaced only when the treatment has periods; otherwise it is
                                // left as it was.
                                mSearchPeriodId = 0;
                                mtv_followUpPeriod.setText("");
                                // The period label is cleared before the treatment label is set.
                                // Each can start a load, and only the reply to the last one is
                                // applied.
                                mtv_treatment.setText(treatment.getTitle());
                                if (treatment.getArr()!=null&&treatment.getArr().size()>0){
                                    mList_period.clear();
                                    mList_period.addAll(treatment.getArr());
                                }
                            }
                        }
                    });
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 is used by both screens opened from a row tap.
        if (requestCode==5&&resultCode== RESULT_OK){
            if (data!=null){
                ModelFollowUpMedical medical=data.getParcelableExtra("medical");
                // Replaces the record at mClickedItem with the returned one and refreshes only
                // that row, if the index is still in range.
                if (medical!=null&&mClickedItem>-1&&mClickedItem<mFollowUpMedicalList.size()){
                    mFollowUpMedicalList.set(mClickedItem,medical);
                    mAdapter.notifyOneItemChanged(mClickedItem);
                }
            }
        }
    }

    /**
     * 列表数据
     */
    private class ModelResult {
        /**
         * Gson fills these fields by name from the JSON reply. items holds one page of records.
         */
        int count;
        ArrayList<ModelFollowUpMedical> items;
    }

    private class ModelOptions {
        /**
         * Treatment options. Each one carries its own period options, read through getArr.
         */
        ArrayList<ModelOption> items;
    }
}
