/*
 * Stand-in for the richeditor-android library (jp.wasabeef), whose served 2.0.0 lacks setHint and the
 * page functions that the app calls: a WebView editing an HTML page, whose HTML the view keeps. The
 * view itself does what the page's RE.uploadAllImg and RE.callEditorClick do, with or without a page.
 */
package jp.wasabeef.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichEditor extends WebView {

    /**
     * The editor page. Its script object RE takes the commands that exec sends, and reports each
     * change of the content to the view. RE.callEditorClick focuses the editor.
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
            + "</script></body></html>";

    private volatile String mContents = "";
    private boolean mReady;
    private final List<String> mPending = new ArrayList<>();
    private final Map<String, Object> mInterfaces = new HashMap<>();
    private static final Pattern IMG_SRC = Pattern.compile(
            "<img\\b[^>]*?\\ssrc\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);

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

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        mInterfaces.put(name, object);
    }

    /**
     * Runs a script command ("javascript:RE.…") on the page, once the page has loaded.
     * RE.uploadAllImg runs in the view; RE.callEditorClick also focuses the view.
     */
    protected void exec(String trigger) {
        if (trigger.startsWith("javascript:RE.uploadAllImg(")) {
            uploadAllImages();
            return;
        }
        if (trigger.startsWith("javascript:RE.callEditorClick(")) {
            requestFocus();
        }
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

    /**
     * Hands the sources of the kept HTML's images, in order, to uploadImages of the page interface
     * "jsInterface" (as its page script would), on the main thread, where the app's handlers show
     * their dialogs. Without that interface, or that method, nothing is handed.
     */
    private void uploadAllImages() {
        final Object page = mInterfaces.get("jsInterface");
        if (page == null) {
            return;
        }
        final List<String> sources = new ArrayList<>();
        Matcher m = IMG_SRC.matcher(mContents);
        while (m.find()) {
            String src = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
            sources.add(src.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&amp;", "&"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method upload = page.getClass().getMethod("uploadImages", String[].class);
                    if (upload.isAnnotationPresent(JavascriptInterface.class)) {
                        upload.setAccessible(true);
                        upload.invoke(page, (Object) sources.toArray(new String[0]));
                    }
                } catch (NoSuchMethodException e) {
                    // a page calling a missing method only logs a script error
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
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
