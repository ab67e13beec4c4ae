package com.lanlevio.model;

/**
 * The look of an IM UI screen's top bar (UCS_IMUIManager.setActionBarStyle): its background
 * colour and the colour of its title.
 */
public class ActionBarConfig {

    private int mBackgroundColor;
    private int mTitleColor;

    public ActionBarConfig(int backgroundColor, int titleColor) {
        mBackgroundColor = backgroundColor;
        mTitleColor = titleColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getTitleColor() {
        return mTitleColor;
    }
}
