/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.widget.InputView), which no registry serves: the
 * input of a conversation screen (a direct child of its view, which the app hides when an order
 * ends).
 * Also used by the stand-in's ConversationFragment: the constructor, getExtension.
 */
package io.rong.imkit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imkit.RongExtension;

/**
 * A text field, a "+" button that shows or hides the plugin board (the RongExtension under it)
 * and a send button that hands the text to the sender and empties the field.
 */
public class InputView extends LinearLayout {

    /** Sends the text typed. */
    public interface OnSendListener {
        void onSend(String text);
    }

    private final RongExtension mExtension;

    public InputView(Context context, final OnSendListener sender) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        final EditText input = new EditText(context);
        input.setHint("输入消息");
        row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button plus = new Button(context);
        plus.setText("+");
        row.addView(plus);
        Button send = new Button(context);
        send.setText("发送");
        row.addView(send);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mExtension = new RongExtension(context);
        mExtension.setVisibility(GONE);
        addView(mExtension, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mExtension.setVisibility(mExtension.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text.trim())) {
                    sender.onSend(text);
                    input.setText("");
                }
            }
        });
    }

    public RongExtension getExtension() {
        return mExtension;
    }
}
