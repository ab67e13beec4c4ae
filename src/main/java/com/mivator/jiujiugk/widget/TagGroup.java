/*
 * Creates a TextView-based tag for each string, adds them as children and wraps them into rows
 * during measure and layout, with a fixed 8 dp gap between tags and between rows. Both passes walk
 * the children with the same wrap rule and must agree. When collapsed, measure counts only the
 * first row's height, and layout gives the tags on later rows zero size. A click passes the view
 * and its text to the listener. Check state lives on each tag, and the getters collect checked
 * tags in child order.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.common.CompatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签组：标签依次排开，一行放不下时换行；可点选（TagView 的选中状态）。
 * unExpand 后只显示第一行，expand 后显示全部。
 */
public class TagGroup extends ViewGroup {
    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_CHECKED = Color.parseColor("#3f9ae8");

    /**
     * Horizontal gap between tags and vertical gap between rows.
     */
    private final int mSpacing;
    /**
     * Starts expanded, so all rows show until unExpand is called.
     */
    private boolean mExpanded = true;
    private OnTagClickListener mOnTagClickListener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = CompatUtils.dp2px(context, 8);
    }

    public void setTags(List<String> tags) {
        setTags(tags, 0);
    }

    /**
     * @param tagWidth 每个标签的宽度（px），0 为按文字宽度
     */
    public void setTags(List<String> tags, int tagWidth) {
        // Existing tags are dropped first; a null list leaves the group empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (String tag : tags) {
            final TagView tagView = new TagView(getContext(), tag);
            // A positive tagWidth gives every tag that exact width; otherwise each tag wraps its
            // text.
            addView(tagView, new LayoutParams(tagWidth > 0 ? tagWidth : LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        // The tag's text is read at click time, not when the listener is made.
                        mOnTagClickListener.onTagClick(v, tagView.getText().toString());
                    }
                }
            });
        }
    }

    public TagView getTagAt(int index) {
        // Casts the child; every child added by setTags is a TagView.
        return (TagView) getChildAt(index);
    }

    public void clearChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            // Rebuilds each tag's background, including tags that are already unchecked.
            getTagAt(i).setChecked(false);
        }
    }

    public String[] getSelectedTag() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getTagAt(i).isChecked()) {
                selected.add(getTagAt(i).getText().toString());
            }
        }
        return selected.toArray(new String[selected.size()]);
    }

    public Integer[] getSelectedTagIndex() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getTagAt(i).isChecked()) {
                selected.add(i);
            }
        }
        return selected.toArray(new Integer[selected.size()]);
    }

    public void expand() {
        mExpanded = true;
        requestLayout();
    }

    public void unExpand() {
        mExpanded = false;
        requestLayout();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so all tags stay on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        // maxRight tracks the widest row's right edge, padding included, for the width when it is
        // not exact.
        int maxRight = getPaddingLeft() + getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int rows = 1;
        int shownHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A tag wraps only when it is not first on its row, so a tag wider than the space sits
            // alone on a row and no empty row comes before it.
            if (bounded && x > getPaddingLeft() && x + w > widthSize - getPaddingRight()) {
                x = getPaddingLeft();
                // e.g. width 300, no padding, tags 120 px wide and 30 tall, gap 8: the third
                // starts at 256, and 256 + 120 > 300, so it wraps to y 38; the expanded height is
                // 68, the collapsed height 30.
                y += rowHeight + mSpacing;
                rowHeight = 0;
                rows++;
            }
            // x moves past the tag plus one gap, and maxRight subtracts that trailing gap again.
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
            maxRight = Math.max(maxRight, x - mSpacing + getPaddingRight());
            // When collapsed, the shown height stops growing once the second row begins, leaving
            // the first row's height.
            if (mExpanded || rows == 1) {
                shownHeight = y + rowHeight - getPaddingTop();
            }
        }
        // EXACTLY uses the given size, AT_MOST the widest row capped at that size, and UNSPECIFIED
        // the widest row.
        int width = bounded && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? widthSize
                : bounded ? Math.min(maxRight, widthSize) : maxRight;
        // resolveSize lets an exact or smaller parent height override the computed one.
        setMeasuredDimension(width, resolveSize(shownHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int rows = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap rule as onMeasure, but against the final width and always bounded.
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
                rows++;
            }
            if (!mExpanded && rows > 1) {
                // Tags past the first row get a zero-size box at the corner, so nothing shows for
                // them.
                child.layout(0, 0, 0, 0);
            } else {
                child.layout(x, y, x + w, y + h);
            }
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(View v, String tag);
    }

    /**
     * 一个标签：圆角边框，选中时为主题色
     */
    public static class TagView extends TextView {
        private boolean mChecked;

        public TagView(Context context, String text) {
            super(context);
            int h = CompatUtils.dp2px(context, 12);
            int v = CompatUtils.dp2px(context, 5);
            setPadding(h, v, h, v);
            setGravity(Gravity.CENTER);
            setSingleLine(true);
            // Size 13 is in sp, the default unit of setTextSize.
            setTextSize(13);
            setText(text);
            // Applies the unchecked look at creation.
            setChecked(false);
        }

        public boolean isChecked() {
            return mChecked;
        }

        public void setChecked(boolean checked) {
            mChecked = checked;
            int color = checked ? COLOR_CHECKED : COLOR_NORMAL;
            // A new drawable is built on every call: 14 dp rounded corners, a 1 dp stroke in the
            // state colour, and a different fill when checked.
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(CompatUtils.dp2px(getContext(), 14));
            bg.setStroke(CompatUtils.dp2px(getContext(), 1), color);
            bg.setColor(checked ? Color.parseColor("#1a3f9ae8") : Color.WHITE);
            setBackground(bg);
            setTextColor(color);
        }
    }
}
