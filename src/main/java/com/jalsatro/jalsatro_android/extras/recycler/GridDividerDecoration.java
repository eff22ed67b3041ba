package com.jalsatro.jalsatro_android.extras.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalsatro.jalsatro_android.R;

/**
 * Divider lines of dividerPx between the cells of a grid of spanCount columns, in the bgDivider
 * colour; with includeEdge the outer edges get a line too.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private int mSpanCount;
    private int mSpacing;
    private boolean mIncludeEdge;
    private Paint mPaint;
    private Rect mBounds = new Rect();

    public GridDividerDecoration(int spanCount, int dividerPx, boolean includeEdge) {
        mSpanCount = spanCount;
        mSpacing = dividerPx;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % mSpanCount;

        // Each column gives up the same total width, so the cells stay equally wide.
        if (mIncludeEdge) {
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
            if (position < mSpanCount) {
                outRect.top = mSpacing;
            }
            outRect.bottom = mSpacing;
        } else {
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
            if (position >= mSpanCount) {
                outRect.top = mSpacing;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setColor(parent.getResources().getColor(R.color.bgDivider));
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // Fills the space the offsets above leave around the cell.
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            c.drawRect(mBounds.left, mBounds.top, mBounds.right, child.getTop(), mPaint);
            c.drawRect(mBounds.left, child.getBottom(), mBounds.right, mBounds.bottom, mPaint);
            c.drawRect(mBounds.left, child.getTop(), child.getLeft(), child.getBottom(), mPaint);
            c.drawRect(child.getRight(), child.getTop(), mBounds.right, child.getBottom(), mPaint);
        }
    }
}
