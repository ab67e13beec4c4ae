/*
 * Loads the address from the "url" extra into the FragmentWebView declared in the layout, but only
 * when CommonMethod reports a network connection; otherwise it shows a no-network toast and loads
 * nothing. The back key steps back through the page's history before it closes the screen. The
 * fullscreen back button ends a page's fullscreen view through the fragment's custom-view
 * callback. Images that the base activity gets from the camera or gallery, and a cancelled pick,
 * go back to the fragment so the page receives them.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonMethod;

import java.util.List;

/**
 * 网页：由 FragmentWebView 加载 extra "url"，标题取网页标题；网页里选择的图片交给 FragmentWebView
 */
public class ActivityWebView extends GetImageBaseActivity {

    /**
     * Key of the intent extra that holds the address; every static starter writes it and onCreate
     * reads it.
     */
    public static final String ExtraUrl = "url";

    private FragmentWebView mFragmentWebView;
    private View mivFullScreenBack;

    public static void startActivityWebView(Context context, String url) {
        Intent intent = new Intent(context, ActivityWebView.class);
        intent.putExtra(ExtraUrl, url);
        context.startActivity(intent);
    }

    // patients
    /**
     * share 为 false：只看不分享（本界面不提供分享，两种都只打开地址）
     */
    public static void startActivityWebView(Context context, String url, boolean share) {
        startActivityWebView(context, url);
    }

    // follow-up
    /**
     * 随访问卷页：title、img 为分享用的标题和图片（本界面不提供分享，只打开地址）
     */
    public static void startActivityWebView(Context context, String url, String title, String img) {
        startActivityWebView(context, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mivFullScreenBack = findViewById(R.id.iv_full_screen_back);
        // The listener reads mFragmentWebView only when the button is tapped, so it can be set
        // before the fragment is looked up below.
        mivFullScreenBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentWebView.getCustomViewCallback().onCustomViewHidden();
            }
        });

        // The fragment is declared in activity_web_view, so it can be found by id once
        // setContentView has run.
        mFragmentWebView = (FragmentWebView) getSupportFragmentManager().findFragmentById(R.id.fragment_web_view);
        if (CommonMethod.isNetworkConnections(mContext)) {
            mFragmentWebView.setUrl(getIntent().getStringExtra(ExtraUrl));
        } else {
            CommonMethod.showToast(mContext, getString(R.string.str_no_network));
        }
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView webView = mFragmentWebView.getWebView();
        // Only the back key is consumed, and only while the page has history to return to; every
        // other case falls through to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网页视频全屏时显示的返回按钮
     */
    public void showFullScreenBack() {
        mivFullScreenBack.setVisibility(View.VISIBLE);
    }

    public void hideFullScreenBack() {
        mivFullScreenBack.setVisibility(View.GONE);
    }

    @Override
    protected OnImagesSelectedListener getOnImagesSelectedListener() {
        // All three callbacks ignore the tag and pass the result straight to the fragment.
        return new OnImagesSelectedListener() {
            @Override
            public void onCameraGetImage(String uri, int tag) {
                mFragmentWebView.getCameraImage(uri);
            }

            @Override
            public void onImagesSelected(List<String> paths, int tag) {
                mFragmentWebView.getPhotoImage(paths);
            }

            @Override
            public void onGetImageCancel(int tag) {
                mFragmentWebView.getImageCancel();
            }
        };
    }
}
