/*
 * Base screen for editing one line of text and passing it to a subclass's submit. findViews wires
 * three views. A text watcher shows the clear icon and enables the submit view only while the box
 * has text. The icon empties the box. The submit view calls submit directly, with no content check
 * of its own. Subclasses read editText1 and may use imageView1.
 */
package com.mivator.jiujiugk.ui.common;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;

/**
 * 单行文本编辑
 */
public abstract class ActivityCommonUpdateText extends BaseActivity {
    protected EditText editText1;
    private TextView textView1;
    protected ImageView imageView1;

    @Override
    protected void initTitle() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_update_simple_text);
        findViews();
    }

    private void findViews() {
        textView1 = (TextView) findViewById(R.id.textView1);
        editText1 = (EditText) findViewById(R.id.editText1);
        // The watcher uses imageView1, which is assigned further down. That works because the
        // watcher first runs on a text change, after findViews has returned.
        editText1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText1.getText().toString().length() == 0) {
                    imageView1.setVisibility(View.INVISIBLE);
                    textView1.setEnabled(false);
                } else {
                    imageView1.setVisibility(View.VISIBLE);
                    textView1.setEnabled(true);
                }
            }
        });
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        // Hidden at start to match an empty box. The submit view's enabled state is not set here,
        // so it keeps the layout's value until the first text change.
        imageView1.setVisibility(View.INVISIBLE);
        imageView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editText1.setText("");
            }
        });

        textView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    protected abstract void submit();
}
