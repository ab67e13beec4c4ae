/*
 * Rich-text editor that returns HTML to the screen that opened it. startActivityEditRichEditor
 * launches it for a result with an optional title and starting HTML, and initView loads both and
 * wires the formatting buttons. The title-bar 完成 action returns getHtml under RichEditorContent
 * with RESULT_OK. Bold and underline toggle both the editor style and a grey button highlight. A
 * picked or captured image is inserted into the editor, and pressing back with content asks before
 * discarding.
 */
package com.mivator.jiujiugk.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.widget.MyRichEditor;

import java.util.List;

/**
 * 编辑富文本
 */
public class ActivityEditRichEditor extends GetImageBaseActivity implements View.OnClickListener {
    private static final String ExtraTitle = "title";
    private static final String ExtraContent = "content";
    /**
     * Callers match this code in onActivityResult and read the HTML under RichEditorContent.
     */
    public static final int RequestContent = 1;
    public static final String RichEditorContent = "rich_editor_content";
    private MyRichEditor mRichEditor;
    private ImageButton mibBold;
    private ImageButton mibUnderline;
    /**
     * Track only the button highlight, flipped on each tap. The editor's actual style is never
     * read back into them.
     */
    private boolean mIsBold;
    private boolean misUnderline;

    /**
     * 打开
     *
     * @param context 上下文
     * @param title   标题
     * @param content 正文
     */
    @SuppressWarnings("ConstantConditions")
    public static void startActivityEditRichEditor(Context context, String title, String content) {
        Intent intent = new Intent(context, ActivityEditRichEditor.class);
        intent.putExtra(ExtraTitle, title);
        intent.putExtra(ExtraContent, content);
        ((Activity) context).startActivityForResult(intent, RequestContent);
    }

    @Override
    protected void initTitle() {
        setTitleRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the current HTML even when it is empty.
                intent.putExtra(RichEditorContent, mRichEditor.getHtml());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_editor);
        initView();
    }

    private void initView() {
        String title = getIntent().getStringExtra(ExtraTitle);
        if (TextUtils.isEmpty(title)) {
            setTitleCenterText("编辑");
        } else {
            setTitleCenterText(title);
        }

        mRichEditor = (MyRichEditor) findViewById(R.id.rich_editor);
        String content = getIntent().getStringExtra(ExtraContent);
        // Missing or empty content leaves the editor in its default state instead of loading an
        // empty string.
        if (!TextUtils.isEmpty(content)) {
            mRichEditor.setHtml(content);
        }

        findViewById(R.id.ib_bold).setOnClickListener(this);
        findViewById(R.id.ib_italic).setOnClickListener(this);
        findViewById(R.id.ib_underline).setOnClickListener(this);
        findViewById(R.id.ib_color).setOnClickListener(this);
        findViewById(R.id.ib_img).setOnClickListener(this);
        mibBold = (ImageButton) findViewById(R.id.ib_bold);
        mibUnderline = (ImageButton) findViewById(R.id.ib_underline);
        mIsBold = false;
        misUnderline = false;
        mRichEditor.setEditorFontSize(20);
        mRichEditor.enableEditing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_bold:
                // Example: the first tap sets mIsBold true and paints the opaque grey 0xff888888,
                // and a second tap restores false and a transparent background. setBold runs on
                // every tap either way.
                if (mIsBold) {
                    mIsBold = false;
                    mibBold.setBackgroundColor(0x00000000);
                } else {
                    mIsBold = true;
                    mibBold.setBackgroundColor(0xff888888);
                }
                mRichEditor.setBold();
                break;
            case R.id.ib_italic:
                mRichEditor.setItalic();
                break;
            case R.id.ib_underline:
                // Same toggle as bold: the flag and the grey or transparent background flip, then
                // setUnderline runs.
                if (misUnderline) {
                    misUnderline = false;
                    mibUnderline.setBackgroundColor(0x00000000);
                } else {
                    misUnderline = true;
                    mibUnderline.setBackgroundColor(0xff888888);
                }
                mRichEditor.setUnderline();
                break;
            case R.id.ib_img:
                // Opens GetImageBaseActivity's image dialog with arguments 1 and 0. The result
                // comes back through getOnImagesSelectedListener.
                showSelectionImgDialog(1, 0);
                break;
        }
    }

    @Override
    protected OnImagesSelectedListener getOnImagesSelectedListener() {
        return new OnImagesSelectedListener() {
            @Override
            public void onCameraGetImage(String path, int tag) {
                mRichEditor.insertImage(path, "image");
            }

            @Override
            public void onImagesSelected(List<String> pathList, int tag) {
                // Only the first selected path is inserted, and an empty list inserts nothing.
                if (pathList.size() > 0) {
                    mRichEditor.insertImage(pathList.get(0), "image");
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        CommonMethod.hideInputMethod(mContext, mRichEditor);
        // An empty editor closes at once. Otherwise a dialog asks first: 确定 finishes without
        // setting a result, so the caller gets RESULT_CANCELED, and 取消 only closes the dialog.
        if (TextUtils.isEmpty(mRichEditor.getHtml())) {
            super.onBackPressed();
        } else {
            CommonMethod.getAlertDialog(mContext, "提示", "确定取消编辑吗？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, "取消", null).show();
        }
    }
}
