package com.mivator.jiujiugk.bean;

import android.databinding.BaseObservable;
import android.view.View;

import com.mivator.jiujiugk.ui.consultation.ActivityExpertInfo;

/**
 * A manager of an expert studio (item_studio_manager): avatar and a line of extra text; a click
 * opens the manager's expert page (专家详情), as the expert lists open it.
 */
public class ModelStudioManager extends BaseObservable {
    int user_id;
    String avatar;
    String extra;

    public String getAvatar() {
        return avatar;
    }

    public String getExtra() {
        return extra;
    }

    public void onClick(View view) {
        ActivityExpertInfo.startActivityExpertInfo(view.getContext(), user_id, 1);
    }
}
