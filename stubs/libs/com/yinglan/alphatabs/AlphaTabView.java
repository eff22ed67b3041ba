/*
 * setIconAlpha gives onDraw a fraction from 0 to 1 for blending each colour channel from grey to
 * blue: at 0.5, red is 153 + (61 - 153) * 0.5 = 107. The badge reuses the label paint in white, so
 * onDraw sets the label colour again before each label draw.
 */
package com.yinglan.alphatabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AlphaTabs library (not served here): one tab of AlphaTabsIndicator. It draws
 * its android:text label, blended from grey to blue by the highlight alpha, and a red badge with
 * the number given to showNumber while that number is above zero.
 */
public class AlphaTabView extends View {

    private static final int COLOR_NORMAL = 0xff999999;
    private static final int COLOR_SELECTED = 0xff3d8aff;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private CharSequence mText;
    private float mIconAlpha;
    private int mBadgeNumber;

    public AlphaTabView(Context context) {
        this(context, null);
    }

    public AlphaTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mText = a.getText(0);
        a.recycle();
        mTextPaint.setTextSize(12 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mBadgePaint.setColor(Color.RED);
    }

    void setIconAlpha(float alpha) {
        mIconAlpha = alpha;
        invalidate();
    }

    public void showNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
        invalidate();
    }

    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    public void removeShow() {
        mBadgeNumber = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText != null) {
            mTextPaint.setColor(blend(COLOR_NORMAL, COLOR_SELECTED, mIconAlpha));
            float baseline = (getHeight() - mTextPaint.ascent() - mTextPaint.descent()) / 2;
            canvas.drawText(mText.toString(), getWidth() / 2f, baseline, mTextPaint);
        }
        if (mBadgeNumber > 0) {
            float radius = 8 * mDensity;
            float cx = getWidth() / 2f + 16 * mDensity;
            float cy = radius + 2 * mDensity;
            canvas.drawCircle(cx, cy, radius, mBadgePaint);
            mTextPaint.setColor(Color.WHITE);
            String number = mBadgeNumber > 99 ? "99+" : String.valueOf(mBadgeNumber);
            canvas.drawText(number, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        }
    }

    private static int blend(int from, int to, float fraction) {
        return Color.rgb(
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }
}
