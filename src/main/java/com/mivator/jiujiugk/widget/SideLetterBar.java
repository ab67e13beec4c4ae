/*
 * Draws a column of index letters, one equal-height band each, and turns the vertical position of
 * a touch into a band index. While the finger is down or moving, entering a new band, or any fresh
 * press, marks that letter as chosen, calls the listener, shows the letter in the optional dialog
 * view and redraws. Lifting or cancelling hides the dialog. Callers can also replace the list,
 * which clears the mark, or mark a letter from outside.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖排的字母索引条：按下或滑过某个字母时回调它，并在 textDialog 中放大显示；setChoosed 标出当前字母
 */
public class SideLetterBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    /**
     * Held as a copy of the list given to setLetterList.
     */
    private List<String> mLetters = new ArrayList<>();
    /**
     * Index of the highlighted letter, -1 for none.
     */
    private int mChoosed = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener mListener;

    public SideLetterBar(Context context) {
        this(context, null);
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setTextDialog(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    public void setLetterList(List<String> letters) {
        mLetters = new ArrayList<>(letters);
        mChoosed = -1;
        invalidate();
    }

    /**
     * 标出 letter（不在索引中时不标）
     */
    public void setChoosed(String letter) {
        // indexOf gives -1 for an absent letter, which clears the highlight.
        int index = mLetters.indexOf(letter);
        if (index != mChoosed) {
            mChoosed = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.isEmpty()) {
            return;
        }
        // e.g. 27 letters in a 540 px view give 20 px bands.
        float itemHeight = (float) getHeight() / mLetters.size();
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mChoosed ? Color.parseColor("#1E88E5") : Color.DKGRAY);
            mPaint.setFakeBoldText(i == mChoosed);
            // Moving the baseline by half of descent plus ascent centres the text vertically in
            // its band.
            float y = itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mLetters.get(i), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no letters the view does not consume the touch.
        if (mLetters.isEmpty()) {
            return false;
        }
        // e.g. y = 95 in a 540 px view with 27 letters gives 95 / 540 * 27 = 4.75, index 4; any
        // index outside the list is ignored below.
        int index = (int) (event.getY() / getHeight() * mLetters.size());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.GONE);
                }
                // Returning true on every path here keeps the gesture's later events coming to
                // this view.
                return true;
            default:
                if (index >= 0 && index < mLetters.size()
                        && (index != mChoosed || event.getAction() == MotionEvent.ACTION_DOWN)) {
                    mChoosed = index;
                    String letter = mLetters.get(index);
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(letter);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letter);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                return true;
        }
    }
}
