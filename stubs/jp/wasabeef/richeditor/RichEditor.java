/*
 * Stand-in for the richeditor-android library (jp.wasabeef), whose served 2.0.0 lacks setHint and the
 * page functions that the app calls: a WebView editing an HTML page, whose HTML the view keeps.
 */
package jp.wasabeef.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RichEditor extends WebView {

    /**
     * The editor page. Its script object RE takes the commands that exec sends, and reports each
     * change of the content to the view. RE.callEditorClick focuses the editor; RE.uploadAllImg hands
     * the sources of all images (file:// for local ones) to the page interface "jsInterface".
     */
    private static final String PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\">"
            + "<style>html,body{margin:0;height:100%;}#editor{min-height:100%;padding:8px;box-sizing:border-box;outline:0;}"
            + "#editor:empty:before{content:attr(placeholder);color:#9e9e9e;}img{max-width:100%;}</style>"
            + "</head><body><div id=\"editor\" contenteditable=\"true\"></div><script>"
            + "var RE={};RE.editor=document.getElementById('editor');"
            + "RE.decode=function(s){return decodeURIComponent(s.replace(/\\+/g,'%20'));};"
            + "RE.callback=function(){window.RichEditorBridge.onChange(RE.editor.innerHTML);};"
            + "RE.editor.addEventListener('input',RE.callback);"
            + "RE.setHtml=function(h){RE.editor.innerHTML=RE.decode(h);RE.callback();};"
            + "RE.insertHTML=function(h){RE.editor.focus();document.execCommand('insertHTML',false,RE.decode(h));RE.callback();};"
            + "RE.setBaseFontSize=function(s){RE.editor.style.fontSize=s;};"
            + "RE.setPlaceholder=function(p){RE.editor.setAttribute('placeholder',RE.decode(p));};"
            + "RE.setBold=function(){document.execCommand('bold',false,null);RE.callback();};"
            + "RE.setItalic=function(){document.execCommand('italic',false,null);RE.callback();};"
            + "RE.setUnderline=function(){document.execCommand('underline',false,null);RE.callback();};"
            + "RE.callEditorClick=function(){RE.editor.focus();};"
            + "RE.uploadAllImg=function(){var l=RE.editor.getElementsByTagName('img'),s=[];"
            + "for(var i=0;i<l.length;i++){s.push(l[i].src);}window.jsInterface.uploadImages(s);};"
            + "</script></body></html>";

    private volatile String mContents = "";
    private boolean mReady;
    private final List<String> mPending = new ArrayList<>();

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        addJavascriptInterface(new Bridge(), "RichEditorBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mReady = true;
                for (String trigger : mPending) {
                    run(trigger);
                }
                mPending.clear();
            }
        });
        loadDataWithBaseURL("file:///", PAGE, "text/html", "utf-8", null);
    }

    /**
     * Runs a script command ("javascript:RE.…") on the page, once the page has loaded.
     */
    protected void exec(String trigger) {
        if (mReady) {
            run(trigger);
        } else {
            mPending.add(trigger);
        }
    }

    private void run(String trigger) {
        String script = trigger.startsWith("javascript:") ? trigger.substring("javascript:".length()) : trigger;
        evaluateJavascript(script, null);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setHtml(String html) {
        mContents = html == null ? "" : html;
        exec("javascript:RE.setHtml('" + encode(mContents) + "');");
    }

    public String getHtml() {
        return mContents;
    }

    public void setHint(String hint) {
        exec("javascript:RE.setPlaceholder('" + encode(hint == null ? "" : hint) + "');");
    }

    /**
     * @param size the text size, in CSS pixels
     */
    public void setEditorFontSize(int size) {
        exec("javascript:RE.setBaseFontSize('" + size + "px');");
    }

    public void setBold() {
        exec("javascript:RE.setBold();");
    }

    public void setItalic() {
        exec("javascript:RE.setItalic();");
    }

    public void setUnderline() {
        exec("javascript:RE.setUnderline();");
    }

    /**
     * Inserts the image at the caret (the view's copy of the HTML gets it at the end until the page
     * reports the edited content).
     */
    public void insertImage(String url, String alt) {
        String img = "<img src=\"" + TextUtils.htmlEncode(url) + "\" alt=\"" + TextUtils.htmlEncode(alt) + "\" /><br/>";
        mContents = mContents + img;
        exec("javascript:RE.insertHTML('" + encode(img) + "');");
    }

    private class Bridge {
        @JavascriptInterface
        public void onChange(String html) {
            mContents = html == null ? "" : html;
        }
    }
}
