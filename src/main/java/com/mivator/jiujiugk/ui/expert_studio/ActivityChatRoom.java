package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.IMUtils;
import com.mivator.jiujiugk.rong.EsManagerExtensionModuleGag;
import com.mivator.jiujiugk.rong.EsManagerExtensionModuleUngag;
import com.mivator.jiujiugk.rong.MyExtensionModule;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import io.rong.imlib.model.Conversation;

/**
 * 聊天室聊天
 */
public class ActivityChatRoom extends BaseActivity {
    private static final String EXTRA_GROUP_ID = "group_id";

    /**
     * Set in initView and read when the title icon is clicked, so the click forwards the id that
     * initView parsed.
     */
    private int mRoomId;

    public static void startActivityChatRoom(Context context, String groupId,
                                             int roomId, String roomName, String roomImg) {
        Intent intent = new Intent(context, ActivityChatRoom.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_name", roomName);
        intent.putExtra("room_img", roomImg);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("聊天室");
        // The group icon opens the room info screen. It forwards the room id together with the
        // name and image extras taken straight from the launching intent.
        setTitleRightIcon0(R.mipmap.navibar_qunzu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityChatRoomInfo.startActivityChatRoomInfo(mContext,
                        mRoomId, getIntent().getStringExtra("room_name"),
                        getIntent().getStringExtra("room_img"));
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_room);

        initView();
    }

    private void initView() {
        CommonMethod.umengStatistics(mContext, " click_es_chat_room", null);

        mRoomId = getIntent().getIntExtra("room_id", -1);
        String roomName = getIntent().getStringExtra("room_name");

        // With a missing room id, neither the fragment nor the input provider is configured.
        if (mRoomId == -1) {
            CommonMethod.showTransferParameterError(this,
                    "获取聊天室信息失败，请返回重试");
        } else {
            // Looked up by the id it has in the layout set in onCreate.
            FragmentChatRoom fragmentChatRoom =
                    (FragmentChatRoom) getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_chat_room);

            // The owner and managers get the all-members gag (or ungag) in the input board.
            if (CommonField.UserIsEsManager || CommonField.CurrentExpertStudioExpertId == CommonField.user.getUser_id()) {
                // A room that is already gagged offers the ungag module; otherwise the gag module
                // is offered.
                IMUtils.setInputProvider(CommonField.EsChatRoomGag
                        ? new EsManagerExtensionModuleUngag() : new EsManagerExtensionModuleGag());
            }
            // The fragment always receives the current gag state, whatever the user's role.
            fragmentChatRoom.setGag(CommonField.EsChatRoomGag);

            Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation").appendPath(Conversation.ConversationType.CHATROOM.getName())
                    .appendQueryParameter("targetId", mRoomId + "")
                    .appendQueryParameter("title", roomName).build();

            fragmentChatRoom.setUri(uri);
        }
    }

    @Override
    protected void onDestroy() {
        // Other conversations get the usual input board back.
        IMUtils.setInputProvider(new MyExtensionModule());
        super.onDestroy();
    }
}
