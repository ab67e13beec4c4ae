/*
 * Shows an expert studio's master (avatar, name, department, title) and its list of managers, both
 * loaded from the server for one room id. initView reads the "room_id" extra, with -1 meaning it
 * was absent, and binds the views. It also hands the adapter the list that loadData later refills.
 * onResume calls loadData on every return to the screen, so the list refreshes after the
 * add-member screen opened from the plus icon closes. loadData sends the "expertstudio/managelist"
 * request and parses the reply with Gson into ModelResult. It then fills the header views and the
 * manager list.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMember;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.ForbidScrollLinearLayoutManager;
import com.mivator.jiujiugk.widget.MyWrapRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：权限管理
 */

public class ActivityPropertyManagement extends BaseActivity implements View.OnClickListener {

    private ImageView mivAvatar;
    private TextView mtvName, mtvDepartment, mtvZhicheng;

    private ArrayList<ModelMember> mManagers;
    private AdapterMember mAdapter;
    private int mRoomId;

    /**
     * The room id travels under the "room_id" key, which initView reads back.
     */
    public static void startActivityPropertyManagement(Context context, int roomId) {
        Intent intent = new Intent(context, ActivityPropertyManagement.class);
        intent.putExtra("room_id", roomId);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("权限管理");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_management);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // -1 is the default that initView uses when the extra was missing, so no request is sent
        // then. Reloading on each resume picks up managers added on the member-list screen.
        if (mRoomId != -1) {
            loadData();
        }
    }

    private void initView() {
        mivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mtvName = (TextView) findViewById(R.id.tv_name);
        mtvDepartment = (TextView) findViewById(R.id.tv_department);
        mtvZhicheng = (TextView) findViewById(R.id.tv_zhicheng);

        findViewById(R.id.iv_add).setOnClickListener(this);

        MyWrapRecyclerView recyclerView = (MyWrapRecyclerView) findViewById(R.id.rv_manager);
        recyclerView.setLayoutManager(new ForbidScrollLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The list is created once and shared with the adapter; loadData only clears and refills
        // it in place, so the adapter keeps showing this same instance.
        mManagers = new ArrayList<>();
        mAdapter = new AdapterMember(mContext, recyclerView, mManagers, 1);
        recyclerView.setAdapter(mAdapter);

        // A missing room id is reported here, and onResume then skips loading.
        mRoomId = getIntent().getIntExtra("room_id", -1);
        if (mRoomId == -1) {
            CommonMethod.showTransferParameterError(this, "获取专家工作室信息失败，请返回重试");
        }
    }

    /**
     * Gson fills these fields by name, so they must match the JSON keys "master" and
     * "manage_list".
     */
    private class ModelResult {
        private ModelMember master;
        private ArrayList<ModelMember> manage_list;
    }

    private void setMasterData(ModelMember master) {
        GlideImageLoader.getInstance().displayCircleImage(mContext, master.getImg(), mivAvatar);
        mtvName.setText(master.getName());
        mtvDepartment.setText(master.getKeshi());
        mtvZhicheng.setText(master.getZhicheng());
    }

    @Override
    public void onClick(View v) {
        // The room id is passed along so the member list adds managers to this studio.
        if (v.getId() == R.id.iv_add) {
            // 跳转添加
            ActivityMemberList.startActivityMemberList(mContext, mRoomId, 2);
        }
    }

    @OnNetworkConnected
    private void loadData() {
        mAdapter.showLoading(true);

        HashMap<String, String> urlParams = new HashMap<>();
        // The route goes in the URL parameters and the room id in the query parameters.
        urlParams.put("r", "expertstudio/managelist");
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", "" + mRoomId);

        SimpleTextRequest request = new SimpleTextRequest();
        request.get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                mAdapter.showLoading(false);
                CommonMethod.showToast(mContext, encode == null ? getString(R.string.get_data_error) : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                // Gson returns null for an empty body, which the null check below absorbs by
                // leaving the screen unchanged.
                ModelResult json = new Gson().fromJson(result, ModelResult.class);
                if (json != null) {
                    // 填充专家信息
                    if (json.master != null) {
                        setMasterData(json.master);
                    }
                    // 填充管理列表
                    if (json.manage_list != null && json.manage_list.size() > 0) {
                        mManagers.clear();
                        mManagers.addAll(json.manage_list);
                        mAdapter.notifyDataChanged();
                    } else {
                        mManagers.clear();
                        mAdapter.notifyDataChanged();
                        mAdapter.onNothing();
                    }
                }
            }
        });
    }
}
