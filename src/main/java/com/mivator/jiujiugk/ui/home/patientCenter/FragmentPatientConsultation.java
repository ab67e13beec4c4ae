package com.mivator.jiujiugk.ui.home.patientCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelTask;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ConsultationUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.home.MainActivity;
import com.mivator.jiujiugk.ui.patient.ActivityPatientConsultationList;
import com.mivator.jiujiugk.widget.ForbidScrollLinearLayoutManager;
import com.mivator.jiujiugk.widget.MyWrapRecyclerView;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 患者会诊
 */

public class FragmentPatientConsultation extends Fragment implements View.OnClickListener {
    /**
     * Total task count reported by the server. A value above 3 shows the "more" row and the count
     * of unread messages hidden from the list.
     */
    private int mAllTaskCount;
    private LinearLayout mllMore;
    private AdapterTaskList mAdapter;
    private ArrayList<ModelTask> mTaskList;
    private MyBroadcastReceiver mReceiver;
    private TextView mtvLeftUnreadCount;
    private View line;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the two calls must stay paired on the
        // same receiver.
        mReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.mivator.jiujiugk.receive_message");
        intentFilter.addAction("com.mivator.jiujiugk.submit_final_suggestion");
        getContext().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_chat, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        MyWrapRecyclerView mRvChat = (MyWrapRecyclerView) view.findViewById(R.id.rv_patient_chat);
        mRvChat.setLayoutManager(new ForbidScrollLinearLayoutManager(getContext(), 1, false));
        line = view.findViewById(R.id.line);
        mtvLeftUnreadCount = (TextView) view.findViewById(R.id.tv_task_left_num);
        mllMore = (LinearLayout) view.findViewById(R.id.ll_more);
        mllMore.setOnClickListener(this);
        // Hidden until a load reports more than three tasks.
        line.setVisibility(View.GONE);
        mllMore.setVisibility(View.GONE);
        // Later loads only clear and refill this list; the field is never reassigned after this.
        mTaskList = new ArrayList<>();
        mAdapter = new AdapterTaskList(getContext(), mRvChat, mTaskList);
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ModelTask task = mTaskList.get(position);
                ConsultationUtils.handleTaskClick(getContext(), task, view);
                // Clears the row's badge once it is opened; only that row is redrawn.
                mTaskList.get(position).setNew_message_count(0);
                mAdapter.notifyOneItemChanged(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mRvChat.setAdapter(mAdapter);
        loadConsultationTask();
    }

    /**
     * 加载会诊列表
     */
    public void loadConsultationTask() {
        // When offline, the adapter shows its no-network state and no request is sent.
        if (CommonMethod.isNetworkConnections(getContext())) {
            // The adapter is null until onCreateView has run, so a reload asked for before that
            // does nothing.
            if (mAdapter != null) {
                mAdapter.showLoading(true);
                HashMap<String, String> urlParams = new HashMap<>();
                urlParams.put("r", "task/consultlist");
                SimpleTextRequest request = new SimpleTextRequest();
                request.get(urlParams, null, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode bean) {
                        if (bean == null) {
                            mAdapter.onLoadFailed();
                        } else {
                            // Error 2001 is shown as an empty list with the server message, not as
                            // a load failure.
                            if (bean.getError() == 2001) {
                                mTaskList.clear();
                                mAdapter.notifyDataChanged();
                                mAdapter.onNothing(bean.getMsg());
                            } else {
                                mAdapter.onLoadFailed(bean.getMsg());
                            }
                        }
                        // Every failure resets the total, so setLeftUnreadCount returns early and
                        // the "more" row stays hidden.
                        mAllTaskCount = 0;
                        mllMore.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResultSuccess(String jsonEncode) {
                        ModelItems<ModelTask> data = ModelItems.fromJson(jsonEncode, ModelTask.class);
                        if (data != null && data.getItems() != null) {
                            // An empty item list leaves the previous rows, the visibility and
                            // MainActivity untouched.
                            if (data.getItems().size() > 0) {
                                mTaskList.clear();
                                mTaskList.addAll(data.getItems());
                                mAllTaskCount = data.getCount();
                                // For example, a count of 5 shows the "more" row. A count of 3 or
                                // less hides it.
                                if (mAllTaskCount > 3) {
                                    mllMore.setVisibility(View.VISIBLE);
                                    line.setVisibility(View.VISIBLE);
                                } else {
                                    mllMore.setVisibility(View.GONE);
                                    line.setVisibility(View.GONE);
                                }
                                mAdapter.notifyDataChanged();
                                // Must run after the list is refilled, because it sums the badges
                                // of the rows now shown.
                                setLeftUnreadCount();
                                ((MainActivity) getActivity()).showPatientChatFragment();
                            }
                        }
                    }
                });
            }
        } else {
            if (mAdapter != null) {
                mAdapter.onNoNetwork();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_more) {
            startActivity(new Intent(getContext(), ActivityPatientConsultationList.class));
        }
    }

    /**
     * Both actions reload the whole list.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivator.jiujiugk.receive_message".equals(action)) {
                Message message = intent.getParcelableExtra("message");
                // Message broadcasts without a "message" extra are ignored.
                if (message != null) {
                    loadConsultationTask();
                }
            } else if ("com.mivator.jiujiugk.submit_final_suggestion".equals(action)) {
                loadConsultationTask();
            }
        }
    }

    public void setAllUnreadNum() {
        setLeftUnreadCount();
    }

    /**
     * 设置未显示的未查看会诊数量
     */
    private void setLeftUnreadCount() {
        // With three or fewer tasks every task is visible, so nothing is counted and the label is
        // left as it is.
        if (mTaskList == null || mAllTaskCount <= 3) {
            return;
        }
        int nowShowCount = 0;
        for (ModelTask task : mTaskList) {
            nowShowCount = nowShowCount + task.getNew_message_count();
        }
        // For example, 12 unread in total minus 7 on visible rows gives 5. Zero or a negative
        // result hides the label.
        int leftCount = CommonField.UnreadMsgCountPatient - nowShowCount;
        if (mtvLeftUnreadCount != null) {
            if (leftCount > 0) {
                mtvLeftUnreadCount.setText(leftCount + "");
                mtvLeftUnreadCount.setVisibility(View.VISIBLE);
            } else {
                mtvLeftUnreadCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否有 会诊
     */
    public boolean hasTask() {
        return mTaskList != null && mTaskList.size() > 0;
    }
}
