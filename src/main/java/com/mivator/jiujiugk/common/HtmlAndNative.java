/*
 * Lets HTML shown in a WebView open its images in a native photo screen.
 */
package com.mivator.jiujiugk.common;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivator.jiujiugk.ui.common.ActivityPhotosSimple;

public class HtmlAndNative {
    /**
     * When appended to page HTML, this script adds a click listener to each img. The inner
     * function captures each src, so each listener passes its own image's URL to showBig.
     */
    public static final String strShowImgScript = "<script>var imgs = document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){var url = imgs[i].src;(function(u){imgs[i].addEventListener('click', function(){window.htmlAndNative.showBig(u);},false);})(url);};</script>";
    private Context mContext;

    /**
     * 设置支持js和js接口window.htmlAndNative.showBig('')
     */
    public static void setJsInterface(Context context,WebView webView){
        WebSettings settings=webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The name htmlAndNative must match window.htmlAndNative in the script above.
        webView.addJavascriptInterface(new HtmlAndNative(context), "htmlAndNative");
    }

    public HtmlAndNative(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void showBig(String uri) {
        Intent intent = new Intent(mContext, ActivityPhotosSimple.class);
        intent.putExtra("img_src", uri);
        mContext.startActivity(intent);
    }
}
