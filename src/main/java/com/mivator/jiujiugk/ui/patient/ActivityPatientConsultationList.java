/*
 * Shows the signed-in user's name, job title, hospital and avatar with two counters, above a paged
 * task list in a pull-to-refresh view. The counters come once from
 * "three_Four_Homepage/consultConsultation". The list comes page by page from "task/morelist"
 * through loadData. Pull-to-refresh and the two broadcasts handled by the inner receiver restart
 * at page 1, and the adapter's load-more callback asks for the next page. mPage and mRequestId are
 * shared by every load, and each request captures both so that late replies are dropped and a
 * failed page can be rolled back.
 */
package com.mivator.jiujiugk.ui.patient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelTask;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ConsultationUtils;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.home.patientCenter.AdapterTaskList;
import com.mivator.jiujiugk.ui.user.ActivityHistoryConsultation;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 患者咨询列表 */
public class ActivityPatientConsultationList extends BaseActivity implements View.OnClickListener {
  private PullToRefreshLayout refreshLayout;
  private AdapterTaskList mAdapter;
  /**
   * Backing list shared by reference with the adapter and the item click handler; it is changed in
   * place and is cleared only when a page-1 reply arrives.
   */
  private ArrayList<ModelTask> mList;
  /**
   * 1-based number of the page to request next: reset to 1 on refresh or broadcast, raised by
   * load-more, and lowered again when a later page fails.
   */
  private int mPage;
  /**
   * Counts issued list requests; a reply is applied only if its captured id still equals this
   * value, e.g. a refresh with id 3 overtaken by a load-more with id 4 has its reply ignored.
   */
  private int mRequestId;
  private TextView mtvAskCount, mtvConCount;

  @Override protected void initTitle() {
    setToolbarTransparent();
    setTitleCenterText("患者咨询");
    setTitleCenterTextColor(Color.WHITE);
    ((AppCompatImageButton) findViewById(R.id.btn_title_left0)).setImageResource(
        R.mipmap.ic_back_w);
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_p_con_list);
    // Registered here and unregistered in onDestroy with the same instance; each matching
    // broadcast reloads the list from page 1.
    mReceiver = new ReceiveMessageBroadcastReceiver();
    IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.receive_message");
    filter.addAction("com.mivator.jiujiugk.submit_final_suggestion");
    registerReceiver(mReceiver, filter);
    initView();
  }

  private ReceiveMessageBroadcastReceiver mReceiver;

  private class ReceiveMessageBroadcastReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // A new-message broadcast triggers a reload only when it carries a non-null "message"
      // parcelable.
      if ("com.mivator.jiujiugk.receive_message".equals(action)) {
        Message message = intent.getParcelableExtra("message");
        if (message != null) {
          mPage = 1;
          loadData();
        }
      } else if ("com.mivator.jiujiugk.submit_final_suggestion".equals(action)) {
        // A final-suggestion broadcast always reloads from page 1, with no extras checked.
        mPage = 1;
        loadData();
      }
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(mReceiver);
  }

  private void initView() {
    refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
    refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
      @Override public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        mPage = 1;
        loadData();
      }

      // Paging is driven by the adapter's load-more listener below, so the pull layout's load-more
      // gesture does nothing.
      @Override public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

      }
    });
    MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
    recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    // Created before the adapter so that the adapter and the click handler read the same list
    // instance.
    mList = new ArrayList<>();
    mAdapter = new AdapterTaskList(mContext, recyclerView, mList);
    mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
      @Override public void onItemClick(View view, int position) {
        // The clicked position is used directly as an index into mList.
        ModelTask task = mList.get(position);
        ConsultationUtils.handleTaskClick(mContext, task, view);
      }

      @Override public void onItemLongClick(View view, int position) {

      }
    });
    mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
      @Override public void onLoadmore() {
        // The page is raised before loadData reads it; if that request fails, loadData lowers it
        // back.
        mPage++;
        loadData();
      }
    });
    recyclerView.setAdapter(mAdapter);
    TextView tvUserName = (TextView) findViewById(R.id.tv_user_name);
    TextView tvJob = (TextView) findViewById(R.id.tv_jobtitle);
    TextView tvHospital = (TextView) findViewById(R.id.tv_hospital);
    ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
    // Reads CommonField.user, so the user must already be set when this screen is created.
    GlideImageLoader.getInstance().displayCircleImage(mContext, CommonField.user.getAvatar(), ivAvatar);
    mtvAskCount = (TextView) findViewById(R.id.tv_ask_count);
    mtvConCount = (TextView) findViewById(R.id.tv_con_count);
    tvUserName.setText(CommonField.user.getRealname());
    tvJob.setText(CommonField.user.getJob_title());
    tvHospital.setText(CommonField.user.getHospital_title());
    findViewById(R.id.ll_ask).setOnClickListener(this);
    findViewById(R.id.ll_con).setOnClickListener(this);
    // The counters and the first list page are separate requests, and neither depends on the
    // other's reply.
    loadTopData();
    mPage = 1;
    loadData();
  }

  //处理顶部的数量
  private void loadTopData() {
    HashMap<String, String> params = new HashMap<>();
    SimpleTextRequest request = new SimpleTextRequest();
    request.execute("three_Four_Homepage/consultConsultation", params,
        new SimpleTextRequest.RequestCallback() {
          @Override public void onResultSuccess(String result) {
            try {
              JSONObject jsonObject = new JSONObject(result);
              // Both keys must be present as integers; a missing or non-numeric field throws, the
              // exception is caught, and the counters keep their layout text.
              int askCount=jsonObject.getInt("consult_num");
              int conCount=jsonObject.getInt("consultation_num");
              mtvAskCount.setText(""+askCount);
              mtvConCount.setText(""+conCount);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });
  }

  @OnNetworkConnected private void loadData() {
    mAdapter.showLoading(true);
    // Pre-increment makes this request the newest one, so any reply still pending from an earlier
    // request will be ignored.
    final int requestId = ++mRequestId;
    HashMap<String, String> urlParams = new HashMap<>();
    urlParams.put("r", "task/morelist");
    // Captured so both callbacks see the page this request asked for, even if mPage changes before
    // the reply.
    final int page = mPage;
    urlParams.put("page", "" + page);
    SimpleTextRequest request = new SimpleTextRequest();
    request.get(urlParams, null, new SimpleTextRequest.RequestCallback() {
      @Override public void onResultFail(ModelJsonEncode encode) {
        if (requestId != mRequestId) {
          return;
        }
        CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, page);
        // Because stale replies return early, mPage still equals page here; e.g. a failed page 3
        // sets it back to 2 so the next load-more asks for 3 again, while page 1 stays at 1.
        if (page > 1) {
          mPage--;
        }
      }

      @Override public void onResultSuccess(String result) {
        if (requestId != mRequestId) {
          return;
        }
        refreshLayout.refreshFinish(0);
        ModelItems<ModelTask> modelItems = ModelItems.fromJson(result, ModelTask.class);
        // Page 1 replaces the list and later pages append; a null or empty reply still clears on
        // page 1 and still notifies the adapter.
        if (page == 1) {
          mList.clear();
        }
        if (modelItems != null && modelItems.getItems() != null && modelItems.getItems().size() >
            0) {
          mList.addAll(modelItems.getItems());
        }
        mAdapter.notifyDataChanged();
      }
    });
  }

  @Override public void onClick(View v) {
    // Both counter areas open the history screen, with 0 for the ask area and 1 for the
    // consultation area.
    switch (v.getId()) {
      case R.id.ll_ask:
        ActivityHistoryConsultation.startActivityHistoryConsultation(mContext, 0);
        break;
      case R.id.ll_con:
        ActivityHistoryConsultation.startActivityHistoryConsultation(mContext, 1);
        break;
    }
  }
}
