/*
 * Rich-text editor that adds a JavaScript bridge so the editor page can pass image paths back to
 * Java. The page calls uploadImages through the bridge, and any registered UploadImgHandler
 * receives the array.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import jp.wasabeef.richeditor.RichEditor;

public class MyRichEditor extends RichEditor {

    private UploadImgHandler mUploadImgHandler;

    public MyRichEditor(Context context) {
        super(context);
        init();
    }

    public MyRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Each constructor calls this, so page script can always reach the bridge under the name
        // jsInterface.
        addJavascriptInterface(new MyJsInterface(), "jsInterface");
    }

    public void enableEditing() {
        exec("javascript:RE.callEditorClick()");
    }

    public void uploadAllImg() {
        exec("javascript:RE.uploadAllImg();");
    }

    public void setUploadImgHandler(UploadImgHandler uploadImgHandler) {
        mUploadImgHandler = uploadImgHandler;
    }

    private class MyJsInterface {
        /**
         * WebView runs bridge methods on its own background thread, not the UI thread, so a
         * handler must post any view work. With no handler set, the images are dropped.
         */
        @JavascriptInterface
        public void uploadImages(String[] imgs) {
            if (mUploadImgHandler != null) {
                mUploadImgHandler.uploadimgs(imgs);
            }
        }
    }

    public interface UploadImgHandler {
        void uploadimgs(String[] imgs);
    }
}
