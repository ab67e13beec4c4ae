/*
 * Compound editor view: a MyRichEditor with bold, underline and insert-image buttons, all inflated
 * from my_rich_editor into this LinearLayout. The host context must be a GetImageBaseActivity,
 * which opens the image picker and reports picked or photographed images back through a listener.
 * Request code 111 ties those results to this view's image button. The remaining public methods
 * pass straight through to the inner editor.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.common.GetImageBaseActivity;

import java.util.List;

public class MyRichEditorAndOperation extends LinearLayout implements View.OnClickListener {
    private Context                mContext;
    private MyRichEditor           myRichEditor;
    private ImageButton            mibBold;
    private ImageButton            mibUnderline;
    /**
     * These two flags track only the highlighted state of the buttons; they are toggled on each
     * tap and are not read back from the editor's text or selection.
     */
    private boolean                misUnderline;
    private boolean                mIsBold;
    private GetImageBaseActivity mActivity;

    public MyRichEditorAndOperation(Context context) {
        super(context);
        init(context);
    }

    public MyRichEditorAndOperation(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyRichEditorAndOperation(Context context, @Nullable AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with attachToRoot true makes the layout's children direct children of this
        // view, so findViewById works on this right after.
        LayoutInflater.from(context).inflate(R.layout.my_rich_editor, this, true);
        myRichEditor = (MyRichEditor) findViewById(R.id.rich_editor);
        mibBold = (ImageButton) findViewById(R.id.ib_bold);
        mibUnderline = (ImageButton) findViewById(R.id.ib_underline);

        mibBold.setOnClickListener(this);
        mibUnderline.setOnClickListener(this);
        findViewById(R.id.ib_img).setOnClickListener(this);
        // A context wrapped in a ContextWrapper, such as a themed context, also fails this check
        // and makes construction throw.
        if (!(context instanceof GetImageBaseActivity)) {
            throw new RuntimeException("使用MyRichEditorAndOperation," +
                                               "Activity需要继承GetImageBaseActivity");
        }
        mActivity = (GetImageBaseActivity) mContext;
        // The listener stays registered with the activity. A result with code 111 inserts one
        // image: from a picked list only the first path is used, and an empty list would throw on
        // get(0).
        mActivity.addOnImageSelectListener(new GetImageBaseActivity.OnImagesSelectedListener() {
            @Override
            public void onImagesSelected(List<String> images, int requestCode) {
                if (requestCode == 111) {
                    myRichEditor.insertImage(images.get(0), "image");
                }
            }

            @Override
            public void onCameraGetImage(String photoPath, int requestCode) {
                if (requestCode == 111) {
                    myRichEditor.insertImage(photoPath, "image");
                }

            }
        });
        // Sets the starting font size to 16; setEditorFontSize changes it later.
        myRichEditor.setEditorFontSize(16);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_bold:
                // Each button first runs RE.callEditorClick through enableEditing, then applies
                // its style. setBold and setUnderline toggle the style in the editor.
                myRichEditor.enableEditing();
                if (mIsBold) {
                    mIsBold = false;
                    // Color 0 is fully transparent, which clears the gray highlight.
                    mibBold.setBackgroundColor(0);
                } else {
                    mIsBold = true;
                    mibBold.setBackgroundColor(Color.GRAY);
                }
                myRichEditor.setBold();
                break;
            case R.id.ib_underline:
                myRichEditor.enableEditing();
                if (misUnderline) {
                    misUnderline = false;
                    mibUnderline.setBackgroundColor(0);
                } else {
                    misUnderline = true;
                    mibUnderline.setBackgroundColor(Color.GRAY);
                }
                myRichEditor.setUnderline();
                break;
            case R.id.ib_img:
                myRichEditor.enableEditing();
                // The soft keyboard is hidden first, then one image is requested with code 111,
                // which the listener above matches.
                CommonMethod.hideInputMethod(mContext, view);
                mActivity.showSelectionImgDialog(1, 111);
                break;
        }

    }

    public MyRichEditor getRichEditor() {
        return myRichEditor;
    }

    public String getHtml() {
        return myRichEditor.getHtml();
    }

    public void setHint(String hint) {
        myRichEditor.setHint(hint);
    }

    public void setEditorFontSize(int size) {
        myRichEditor.setEditorFontSize(size);
    }

    public void uploadAllImg() {
        myRichEditor.uploadAllImg();
    }

    public void setUploadImgHandler(MyRichEditor.UploadImgHandler imgHandler) {
        myRichEditor.setUploadImgHandler(imgHandler);
    }
}
