/*
 * Base for single-line edit screens with a clear icon and a submit button, where subclasses
 * provide submit. A text watcher keeps the clear icon and the submit button in step with whether
 * the field holds any text.
 */
package com.mivator.jiujiugk.main;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.MyTextWatcher;

public abstract class ActivityCommonUpdateText extends ActivityBase {

    protected EditText editText1;
    protected ImageView imageView1;
    private TextView textView1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_update_simple_text);
        findViews();

    }

    private void findViews() {
        editText1 = (EditText) findViewById(R.id.editText1);
        // The watcher refers to imageView1 and textView1 before they are assigned, which works
        // because it fires only on later text changes. A subclass that sets the text earlier than
        // this would reach null fields.
        editText1.addTextChangedListener(new MyTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon and disables submit; any text shows the icon and
                // enables submit.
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
        // Hidden at first. The submit button's starting enabled state comes from the layout until
        // the first text change.
        imageView1.setVisibility(View.INVISIBLE);
        imageView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text starts the watcher, which hides this icon and disables submit
                // again.
                editText1.setText("");

            }
        });
        textView1 = (TextView) findViewById(R.id.textView1);

        textView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the multi-line base, there is no empty check here; it relies on the
                // watcher keeping the button disabled while the field is empty.
                submit();
            }
        });
    }

    protected abstract void submit();

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();

    }

}
