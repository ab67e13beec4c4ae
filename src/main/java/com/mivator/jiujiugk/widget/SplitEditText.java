/*
 * Formats text into groups of four characters separated by single spaces as the user types. Each
 * constructor attaches a TextWatcher that removes all spaces, regroups the text, writes it back
 * with setText and moves the cursor. isRun marks the nested onTextChanged that this setText
 * triggers, so that call returns without regrouping.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * @discription 简单实现每四位空格
 */
public class SplitEditText extends AppCompatEditText {
    /**
     * True only between the watcher's own setText and the nested callback it causes.
     */
    private boolean isRun = false;
    private String groupedText="";

    public SplitEditText(Context context) {
        super(context);
        setBankCardTypeOn();
    }

    public SplitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBankCardTypeOn();
    }

    public SplitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBankCardTypeOn();
    }

    /**
     * 银行卡格式开启
     */
    private void setBankCardTypeOn() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isRun) {
                    isRun = false;
                    return;
                }
                isRun = true;
                groupedText = "";
                int i = 0;
                // Example: "1234567890" becomes "1234 5678 90". Exactly eight characters give
                // "1234 5678" with no trailing space, because the loop stops once four or fewer
                // remain.
                String newStr = s.toString().replace(" ","");
                while (i + 4 < newStr.length()) {
                    groupedText += newStr.substring(i, i + 4) + " ";
                    i += 4;
                }

                groupedText += newStr.substring(i,newStr.length());
                // The cursor position is read before setText replaces the text, then adjusted
                // below.
                int location = getSelectionStart();
                setText(groupedText);
                // Any exception from setSelection is caught and ignored.
                try {
                    // When a typed character lands on a group boundary, the cursor moves past the
                    // new space. Typing the fifth digit gives "1234 5" with location 5, so the
                    // cursor goes to 6.
                    if (location%5==0 && before == 0){
                        if (location+1<=groupedText.length()){
                            setSelection(location + 1);
                        }else{
                            setSelection(groupedText.length());
                        }
                    }else if (before == 1 && location<groupedText.length() ){
                        setSelection(location);
                    }else if (before == 0 && location<groupedText.length() ){
                        setSelection(location);
                    }else{
                        setSelection(groupedText.length());
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void insertText(EditText editText, String text) {
        editText.getText().insert(getSelectionStart(), text);
    }

}
