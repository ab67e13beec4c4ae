package com.lanlevio.mydefineview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.model.ActionBarConfig;
import com.lanlevio.tools.ResourceTools;

/**
 * The top bar of the IM UI's screens: a back button and a title (layout yzx_top_bar).
 */
public class YzxTopBar extends RelativeLayout {

    private View mBackButton;
    private TextView mTitle;

    public YzxTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ResourceTools.getLayout(context, "yzx_top_bar", this, LayoutInflater.from(context));
        mBackButton = ResourceTools.getViewFromID(context, "iv_top_bar_back", this);
        mTitle = (TextView) ResourceTools.getViewFromID(context, "tv_top_bar_title", this);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setBackBtnOnclickListener(OnClickListener listener) {
        mBackButton.setOnClickListener(listener);
    }

    /** Applies the config; a null config keeps the layout's look. */
    public void initActionBar(ActionBarConfig config) {
        if (config != null) {
            setBackgroundColor(config.getBackgroundColor());
            mTitle.setTextColor(config.getTitleColor());
        }
    }
}
