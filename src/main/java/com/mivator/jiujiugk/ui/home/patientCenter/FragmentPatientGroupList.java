/*
 * Shows the patient groups of one type, taken from the "type" argument, in a RecyclerView. The
 * list is filled from cached JSON, and a fresh load is requested when the cache cannot be read. A
 * receiver registered in onCreate and removed in onDestroy reloads the list whenever a
 * "change_groups" broadcast carries the same type. Each reload notifies the adapter and sends a
 * "load_group_finish" broadcast. Tapping a row opens that group's patient list, and the manage
 * button opens the group manager for the same type.
 */
package com.mivator.jiujiugk.ui.home.patientCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelPatientGroup;
import com.mivator.jiujiugk.common.CacheUtil;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.patient.ActivityPatientGroupsManager;
import com.mivator.jiujiugk.ui.patient.ActivityPatientList;
import com.mivator.jiujiugk.widget.ForbidScrollLinearLayoutManager;

import java.util.ArrayList;

/**
 * 各个 患者组的列表
 */

public class FragmentPatientGroupList extends Fragment implements View.OnClickListener {
    private ArrayList<ModelPatientGroup> mList;
    private AdapterPatientGroup mAdapter;
    /**
     * Read from the "type" argument and 0 when there are no arguments; only 1 and 2 select a cache
     * key, so any other value leaves the list empty.
     */
    private int mType;
    private GroupChangerBroadcastReceiver mReceiver;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and removal in onDestroy span the fragment's whole lifetime, so the
        // receiver also exists while no view is created.
        mReceiver = new GroupChangerBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.mivator.jiujiugk.change_groups");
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
        View view = inflater.inflate(R.layout.fragment_patient_group_list, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_patient_group);
        ForbidScrollLinearLayoutManager forbidScrollLinearLayoutManager = new ForbidScrollLinearLayoutManager(getContext(), 1, false);
        recyclerView.setLayoutManager(forbidScrollLinearLayoutManager);
        // The adapter keeps this exact list instance, so setGroupData refills it in place with
        // clear and addAll rather than assigning a new list.
        mList = new ArrayList<>();
        mAdapter = new AdapterPatientGroup(getContext(), mList);
        mAdapter.setOnGroupClickListener(new AdapterPatientGroup.OnGroupClickListener() {
            @Override
            public void onGroupClick(int position) {
                // The position indexes mList, which holds the same rows the adapter shows.
                ModelPatientGroup group = mList.get(position);
                ActivityPatientList.startActivityPatientList(FragmentPatientGroupList.this.getContext(),
                        group.getPatient_group_id(), mType, group.getTitle());
            }
        });
        recyclerView.setAdapter(mAdapter);
        Bundle bundle = getArguments();
        // A load is requested only when arguments exist; the cache is read right after in
        // setGroupData, and later changes reach the list through the receiver.
        if (bundle != null) {
            mType = bundle.getInt("type");
            CommonMethod.loadPatientGroups(mType, getContext());
        }
        view.findViewById(R.id.ll_manage_group).setOnClickListener(this);
        setGroupData();
    }

    private void setGroupData() {
        // Types 1 and 2 read separate cache keys; any exception while reading or parsing requests
        // a load instead and leaves the list unchanged.
        if (mType == 1) {
            try {
                ModelItems<ModelPatientGroup> groupModelItems = ModelItems.fromJson(CacheUtil.getCachedData(getContext(), "newpatient/newlist1"), ModelPatientGroup.class);
                mList.clear();
                mList.addAll(groupModelItems.getItems());
            } catch (Exception e) {
                CommonMethod.loadPatientGroups(mType, getContext());
            }
        } else if (mType == 2) {
            try {
                ModelItems<ModelPatientGroup> groupModelItems = ModelItems.fromJson(CacheUtil.getCachedData(getContext(), "newpatient/newlist2"), ModelPatientGroup.class);
                mList.clear();
                mList.addAll(groupModelItems.getItems());
            } catch (Exception e) {
                CommonMethod.loadPatientGroups(mType, getContext());
            }
        }
        // Runs for every type, so the finish broadcast is sent even when the list kept its old
        // rows.
        mAdapter.notifyDataSetChanged();
        getContext().sendBroadcast(new Intent("com.mivator.jiujiugk.load_group_finish"));
    }

    /**
     * 获取患者组
     */
    public ArrayList<ModelPatientGroup> getPatientGroup() {
        // Returns the live list, not a copy, so callers see later reloads and any change they make
        // also reaches the adapter.
        return mList;
    }

    /**
     * 获取列表高度
     */
    public int getHeight() {
        // 0 until onCreateView has built the adapter.
        if (mAdapter != null) {
            return mAdapter.getHeight();
        } else {
            return 0;
        }
    }

    public void setPatientGroupUnfocusable() {
        if (recyclerView != null) {
            recyclerView.setFocusable(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_manage_group) {
            ActivityPatientGroupsManager.startActivityPatientGroupsManager(getContext(), mType);
        }
    }

    private class GroupChangerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 marks an intent without a type; only a matching type reloads, so fragments
            // showing other types ignore the broadcast.
            int type = intent.getIntExtra("type", -1);
            if (type > -1) {
                if (type == FragmentPatientGroupList.this.mType) {
                    setGroupData();
                }
            }
        }
    }
}
