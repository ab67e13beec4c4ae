/*
 * Opens a screen when a home recommendation image is tapped, choosing the destination from the
 * recommendation's type id. Web entries open a web view with the source address as the "url"
 * extra. Video, tech and class entries open their centre screens only when the rec id is -1.
 * Meeting entries open the meeting list for -1 and otherwise the detail screen for that id. The
 * context and recommendation are fixed at construction, so each image needs its own listener
 * instance.
 */
package com.mivator.jiujiugk.main.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.main.activity.ActivityVideoCenter;
import com.mivator.jiujiugk.main.activity.Activity_AcaMeetingInfo;
import com.mivator.jiujiugk.main.activity.Activity_AcademicMeeting;
import com.mivator.jiujiugk.main.activity.Activity_TechnologyCenter;
import com.mivator.jiujiugk.main.activity.Activity_TechnologyCenter_2;
import com.mivator.jiujiugk.model.ModelHomeRecommend;

public class ListenerScrollImageOnClick implements View.OnClickListener {
    private ModelHomeRecommend mRecommend;
    private Context mContext;

    public ListenerScrollImageOnClick(Context context, ModelHomeRecommend mRecommend) {
        super();
        this.mContext = context;
        this.mRecommend = mRecommend;
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        int type = mRecommend.getType_id();

        switch (type) {
        case ModelHomeRecommend.TYPE_WEB:/* 跳转到webView */
            i = new Intent(mContext, ActivityWebView.class);
            i.putExtra("url", mRecommend.getSrc_url());
            mContext.startActivity(i);
            break;
        case ModelHomeRecommend.TYPE_VIDEO: /* 视频中心 */
            // For this type and the next two, any rec id other than -1 makes the tap do nothing.
            if (mRecommend.getRec_id() == -1) {
                i = new Intent(mContext, ActivityVideoCenter.class);
                mContext.startActivity(i);
            }
            break;
        case ModelHomeRecommend.TYPE_TECH: /* 技术介绍视频 */
            if (mRecommend.getRec_id() == -1) {
                i = new Intent(mContext, Activity_TechnologyCenter_2.class);
                mContext.startActivity(i);
            }
            break;
        case ModelHomeRecommend.TYPE_CLASS:/* 公开课 */
            if (mRecommend.getRec_id() == -1) { // 将跳转到公开课首页的入口放到这里
                i = new Intent(mContext, Activity_TechnologyCenter.class);
                // The class entry shares its screen class with the technology centre and is told
                // apart only by the "type" extra of 1.
                i.putExtra("type", 1);
                mContext.startActivity(i);
            }
            break;
        case ModelHomeRecommend.TYPE_MEETING: /* 学术会议 */
            if (mRecommend.getRec_id() == -1) {
                i = new Intent(mContext, Activity_AcademicMeeting.class);
                mContext.startActivity(i);
            } else {
                i = new Intent(mContext, Activity_AcaMeetingInfo.class);
                i.putExtra("id", mRecommend.getRec_id());
                mContext.startActivity(i);
            }
            break;
        // Type ids other than 1 to 5 land here, and the tap does nothing.
        default:
            break;
        }
    }
}
