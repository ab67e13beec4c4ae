package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.ui.common.BaseActivity;

/**
 * 专家工作室详情：标题为工作室名称；其内容随专家工作室一同接入
 */
public class ActivityExpertStudioInfo extends BaseActivity {
    private static final String extraName = "room_name";
    private static final String extraId = "room_id";

    public static void startActivityExpertStudioInfo(Context context, String roomName, int roomId) {
        Intent intent = new Intent(context, ActivityExpertStudioInfo.class);
        intent.putExtra(extraName, roomName);
        intent.putExtra(extraId, roomId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_studio_info);
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText(getIntent().getStringExtra(extraName));
    }
}
