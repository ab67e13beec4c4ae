/*
 * Shows a room's info page: a five-column member grid, the room notice, and entries to the full
 * member list, property management and notice editing. Members come from expertstudio/memberlist
 * and the notice from expertstudio/shownotice, both keyed by the room id in the intent. A grid tap
 * on a member opens either the management member page or the public profile, depending on whether
 * the user is the studio's expert or a manager. A tap past the last member builds an encrypted
 * share link instead. The notice view shows the placeholder 没有公告 when there is no text; onClick
 * maps that placeholder back to an empty string, and onActivityResult refreshes the text when
 * request code 0 returns RESULT_OK.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelMember;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室信息
 */
public class ActivityChatRoomInfo extends BaseActivity implements View.OnClickListener {
    private AdapterMemberGrid mAdapter;
    private ArrayList<ModelMember> mMembers;

    /**
     * Holds either the notice text or the placeholder 没有公告, which onClick and the loaders treat as
     * meaning no notice.
     */
    private TextView mtvNotice;

    private int mRoomId;

    public static void startActivityChatRoomInfo(Context context,
                                                 int roomId, String roomName, String roomImg) {
        Intent intent = new Intent(context, ActivityChatRoomInfo.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_name", roomName);
        intent.putExtra("room_img", roomImg);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("聊天室信息");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activity_chat_room_info);

        initView();
    }

    private void initView() {
        mRoomId = getIntent().getIntExtra("room_id", -1);
        if (mRoomId == -1) {
            CommonMethod.showTransferParameterError(this,
                    "获取专家工作室信息失败，请返回重试");
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_member);
        // Five members per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
        mMembers = new ArrayList<>();
        mAdapter = new AdapterMemberGrid(mContext, mMembers);
        mAdapter.setOnMemberClickListener(new AdapterMemberGrid.OnMemberClickListener() {
            @Override
            public void onMemberClick(int position) {
                // Any position at or past the member count is treated as the share cell. With 4
                // members, position 4 triggers sharing.
                if (position < mMembers.size()) {
                    ModelMember member = mMembers.get(position);
                    // The studio's expert and managers get the management view of the member;
                    // everyone else gets the ordinary user profile.
                    if (CommonField.CurrentExpertStudioExpertId == CommonField.user.getUser_id() || CommonField.UserIsEsManager) {
                        ActivityMemberInfo.startActivityMemberInfo(mContext, member.getMember_id());
                    } else {
                        ActivityUserInfo.startActivityUserInfo(mContext,
                                new ModelOtherUser(member.getMember_id()), null);
                    }
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The same value from getKeyIV is passed as the 3DES key argument and sent as
                    // the iv parameter.
                    String key = CommonMethod.getKeyIV();
                    // Encrypts a JSON string of room id and current user id. Room 12 and user 7
                    // give {"room_id":12,"user_id":7} before encryption.
                    String code = ThreeDESUtil.des3EncodeCBC(key, "{\"room_id\":"+ mRoomId +",\"user_id\":"+ CommonField.user.getUser_id() +"}");
                    map.put("r", "expertstudio/roomshare");
                    map.put("iv", key);
                    map.put("code", code);
                    // The share uses the room name and image extras, with a URL built from the
                    // roomshare route plus iv and code.
                    CommonMethod.share(ActivityChatRoomInfo.this,
                            getIntent().getStringExtra("room_name"),
                            HttpUtils.getURL(map),
                            getIntent().getStringExtra("room_img"));
                }
            }
        });
        recyclerView.setAdapter(mAdapter);

        loadMemberData();
        loadNoticeData();

        mtvNotice = (TextView) findViewById(R.id.tv_notice);

        findViewById(R.id.tv_more_member).setOnClickListener(this);
        findViewById(R.id.ll_clear_memory).setOnClickListener(this);
        findViewById(R.id.ll_property_manager).setOnClickListener(this);

        // Property management starts hidden and is shown below only for the expert or a manager.
        // Only those users also get a click listener on the notice row.
        findViewById(R.id.ll_property_manager).setVisibility(View.GONE);

        if (CommonField.UserIsEsManager || CommonField.CurrentExpertStudioExpertId == CommonField.user.getUser_id()) {
            findViewById(R.id.ll_notice).setOnClickListener(this);
            findViewById(R.id.ll_property_manager).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载成员数据
     */
    private void loadMemberData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", mRoomId + "");

        new SimpleTextRequest().execute("expertstudio/memberlist", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                ModelItems<ModelMember> modelResult = ModelItems.fromJson(result,
                        ModelMember.class);
                if (modelResult != null) {
                    // The whole list is replaced on each load rather than appended to.
                    mMembers.clear();
                    mMembers.addAll(modelResult.getItems());
                    // Uses the standard RecyclerView notify, unlike the auto-load-more adapter
                    // used for the apply list.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadNoticeData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", mRoomId + "");

        new SimpleTextRequest().execute("expertstudio/shownotice", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A response without a notice field throws here and is caught below, leaving
                    // the current text unchanged; an empty notice shows the placeholder.
                    String notice = object.getString("notice");
                    if (TextUtils.isEmpty(notice)) {
                        mtvNotice.setText("没有公告");
                    } else {
                        mtvNotice.setText(notice);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more_member:
                ActivityMemberList.startActivityMemberList(mContext, mRoomId, 1);
                break;
            case R.id.ll_property_manager:
                ActivityPropertyManagement.startActivityPropertyManagement(mContext, mRoomId);
                break;
            case R.id.ll_notice:
                // The placeholder is turned back into an empty string so that the editor does not
                // receive it as real notice text.
                String notice = mtvNotice.getText().toString().trim();
                if (TextUtils.isEmpty(notice) || "没有公告".equals(notice)) {
                    notice = "";
                }
                ActivityGroupNotice.startActivityGroupNotice(mContext, mRoomId, notice, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK result for request code 0 with non-null data changes the notice; an
        // empty returned notice shows the placeholder, as in loadNoticeData.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        String notice = data.getStringExtra("notice");
                        if (TextUtils.isEmpty(notice)) {
                            mtvNotice.setText("没有公告");
                        } else {
                            mtvNotice.setText(notice);
                        }
                    }
                    break;
            }
        }
    }
}
