/*
 * Reserves mHeight pixels below each RecyclerView item and paints a solid line of the given colour
 * there. The line runs across the list's width between its left and right padding.
 */
package com.jalsatro.jalsatro_android.extras.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of the given height and colour under each item.
 */
public class BottomDividerDecoration extends RecyclerView.ItemDecoration {
    private int mHeight;
    private Paint mPaint;

    public BottomDividerDecoration(int heightPx, int color) {
        mHeight = heightPx;
        mPaint = new Paint();
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom gets an offset, so every row, the last included, gets room for its line.
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child ending at y 120 with bottomMargin 8 and mHeight 2 gets a line from
            // y 128 to 130.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
