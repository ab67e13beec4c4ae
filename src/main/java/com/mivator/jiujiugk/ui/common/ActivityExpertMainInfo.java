/*
 * Expert detail screen titled 专家详情. startActivityExpertInfo opens it with the id in the expert_id
 * extra, which this class itself never reads.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.content.Intent;

/**
 * 专家主页
 */
public class ActivityExpertMainInfo extends BaseActivity {
    public static void startActivityExpertInfo(Context context, int expertId) {
        Intent intent = new Intent(context, ActivityExpertMainInfo.class);
        intent.putExtra("expert_id", expertId);
        context.startActivity(intent);

    }

    @Override
    protected void initTitle() {
        setTitleCenterText("专家详情");

    }
}
