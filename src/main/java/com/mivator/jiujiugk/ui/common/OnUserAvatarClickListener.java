/*
 * Opens the user info screen for the stored user when the attached view is clicked.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.view.View;

import com.mivator.jiujiugk.bean.ModelOtherUser;

/**
 * 用户头像点击事件监听
 */

public class OnUserAvatarClickListener implements View.OnClickListener {

    private ModelOtherUser muser;
    private Context mContext;

    public OnUserAvatarClickListener(Context context, ModelOtherUser user) {
        muser = user;
        mContext = context;
    }


    @Override
    public void onClick(View view) {
        // Clicks do nothing when there is no user or the user id is zero or less.
        if (muser == null || muser.getUser_id() <= 0) {
            return;
        }
        ActivityUserInfo.startActivityUserInfo(mContext, muser, view);
    }
}
