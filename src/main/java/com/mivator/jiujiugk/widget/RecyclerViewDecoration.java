/*
 * Reserves divider space in getItemOffsets and, unless built without a paint, fills that space in
 * onDraw. List mode puts a gap after every item but the last: below it when vertical, to its right
 * otherwise. Grid mode gives each item a right gap and a bottom gap, except in the last column and
 * the last row. The span count comes from a GridLayoutManager, or is taken as 1 for any other
 * manager.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivator.jiujiugk.R;

/**
 * RecyclerView 分割线：列表在行与行之间画线；网格（TYPE_GRID）在行与列之间都留出并画上分割线。
 * 颜色为 -1 时只留空，不画。
 */
public class RecyclerViewDecoration extends RecyclerView.ItemDecoration {
    public static final int TYPE_LIST = 1;
    public static final int TYPE_GRID = 2;

    private final int mSize;
    private final int mType;
    private final int mOrientation;
    private final Paint mPaint;

    /** A list's divider of size px in color. */
    public RecyclerViewDecoration(int size, int color) {
        this(size, color, TYPE_LIST);
    }

    public RecyclerViewDecoration(int size, int color, int type) {
        mSize = size;
        mType = type;
        // The size-and-colour constructors always lay out as vertical.
        mOrientation = LinearLayoutManager.VERTICAL;
        // A colour of -1 leaves mPaint null, which onDraw checks so that it draws nothing while
        // the offsets still apply.
        mPaint = color == -1 ? null : new Paint();
        if (mPaint != null) {
            mPaint.setColor(color);
        }
    }

    /** A one-pixel line in the line colour between the rows (or columns, for HORIZONTAL). */
    public RecyclerViewDecoration(Context context, int orientation) {
        mSize = 1;
        mType = TYPE_LIST;
        mOrientation = orientation;
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.color_line));
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (mType == TYPE_GRID) {
            int span = spanCount(parent);
            // e.g. with span 3, positions 2, 5 and 8 end a column.
            boolean lastColumn = (position + 1) % span == 0;
            // The last row holds count % span items, or a full span when that is 0: with 7 items
            // and span 3 only position 6 is in it; with 6 items, positions 3 to 5.
            boolean lastRow = position >= count - (count % span == 0 ? span : count % span);
            outRect.set(0, 0, lastColumn ? 0 : mSize, lastRow ? 0 : mSize);
        } else if (position < count - 1) {
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, 0, 0, mSize);
            } else {
                outRect.set(0, 0, mSize, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPaint == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mType == TYPE_GRID || mOrientation == LinearLayoutManager.VERTICAL) {
                // Bottom strip under each child; in grid mode it runs mSize further right to fill
                // the corner where it meets the vertical strip.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + (mType == TYPE_GRID ? mSize : 0),
                        child.getBottom() + mSize, mPaint);
            }
            if (mType == TYPE_GRID || mOrientation != LinearLayoutManager.VERTICAL) {
                // Vertical strip at the child's right edge, the height of the child.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom(), mPaint);
            }
        }
    }
}
