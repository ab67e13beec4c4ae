/*
 * A LinearLayout whose background drawable is chosen by an integer type read from the item_bg_type
 * XML attribute. Every constructor passes its attributes to initView, which stores the type in
 * mType, and then enables drawing. On each draw, onDraw maps mType to a drawable: a ripple variant
 * on API 21 and above, a plain variant below. Because the background is applied during drawing,
 * the type must be set before the view draws.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mivator.jiujiugk.R;

public class ItemLinearLayoutView extends LinearLayout {

    /**
     * With no attributes, initView does nothing, so mType stays 0 and the default background is
     * used.
     */
    public ItemLinearLayoutView(Context context) {
        super(context);
        initView(null);
        // A LinearLayout skips onDraw unless this is cleared. Without it the background would
        // never be applied.
        setWillNotDraw(false);
    }

    public ItemLinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
        setWillNotDraw(false);
    }

    public ItemLinearLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
        setWillNotDraw(false);
    }

    private void initView(AttributeSet attrs) {
        if (attrs != null) {
            // The TypedArray has to be recycled once the value is read, so it is released right
            // after the single lookup.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ItemLinearLayoutView);
            // The item_bg_type attribute holds the type. If the attribute is absent, mType stays
            // 0.
            if (a.hasValue(R.styleable.ItemLinearLayoutView_item_bg_type)) {
                mType = a.getInt(R.styleable.ItemLinearLayoutView_item_bg_type, NORMAL);
            }
            a.recycle();
        }
    }

    /**
     * This is not final and is package-private, so code in the same package can change it before a
     * draw. Values 1 to 6 pick a specific drawable. Anything else, such as 0 or 9, falls to the
     * default branch.
     */
    int mType = 0;
    /**
     * NORMAL has no case of its own. Type 0 reaches the default branch like any unknown value.
     */
    private final int NORMAL = 0;
    private final int BASE_COLOR = 1;
    private final int ORANGE = 2;
    private final int BLUE = 3;
    private final int PURPLE = 4;
    private final int ROUND = 5;
    private final int RADIUS = 6;

    @Override
    protected void onDraw(Canvas canvas) {
        // View draws the background before calling onDraw, so a resource set here shows from the
        // next draw pass.
        super.onDraw(canvas);
        // API 21 and above get the ripple drawables. Older versions get plain backgrounds in the
        // same order.
        if (Build.VERSION.SDK_INT >= 21) {
            // Java matches cases regardless of order, so the leading default runs only for values
            // no case lists. For example, mType 3 selects bg_item_ripple_blue.
            switch (mType) {
                default:
                    setBackgroundResource(R.drawable.bg_item_ripple);
                    break;
                case BASE_COLOR:
                    setBackgroundResource(R.drawable.bg_btn_ripple_base);
                    break;
                case ORANGE:
                    setBackgroundResource(R.drawable.bg_btn_ripple_orange);
                    break;
                case BLUE:
                    setBackgroundResource(R.drawable.bg_item_ripple_blue);
                    break;
                case PURPLE:
                    setBackgroundResource(R.drawable.bg_item_ripple_purple);
                    break;
                case ROUND:
                    setBackgroundResource(R.drawable.bg_item_ripple_round);
                    break;
                case RADIUS:
                    setBackgroundResource(R.drawable.bg_item_ripple_radius);
                    break;
            }
        } else {
            // These cases mirror the ripple switch one to one. For example, mType 2 selects
            // bg_btn_orange.
            switch (mType) {
                default:
                    setBackgroundResource(R.drawable.bg_item);
                    break;
                case BASE_COLOR:
                    setBackgroundResource(R.drawable.bg_button_base);
                    break;
                case ORANGE:
                    setBackgroundResource(R.drawable.bg_btn_orange);
                    break;
                case BLUE:
                    setBackgroundResource(R.drawable.bg_item_blue);
                    break;
                case PURPLE:
                    setBackgroundResource(R.drawable.bg_item_purple);
                    break;
                case ROUND:
                    setBackgroundResource(R.drawable.bg_item_round);
                    break;
                case RADIUS:
                    setBackgroundResource(R.drawable.bg_item_radius);
                    break;
            }
        }
    }

}
