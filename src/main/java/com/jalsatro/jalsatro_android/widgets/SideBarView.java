/*
 * Draws 27 index labels stacked in equal-height cells and tracks a touch that slides over them.
 * The touch handler turns the finger's Y into a cell index and stores it in mChoose, which onDraw
 * then paints black. It reports a letter to the listener and the bubble text view only when the
 * finger enters a different cell. Lifting or cancelling clears the choice and hides the bubble.
 * Both the listener and the text view are optional and are null-checked before use.
 */
package com.jalsatro.jalsatro_android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.global.utils.DpUtils;

/**
 * Vertical A-Z and # index strip of the contact lists. While touched it shows the letter under
 * the finger in the text view and reports it to the listener.
 */
public class SideBarView extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    // The same letters CharacterParser gives as indexes.
    private static final String[] INDEXES = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Set by the host list; it gets each newly entered letter, such as "#" for the last cell.
     */
    private OnSelectIndexItemListener mListener;
    private TextView mTextView;
    /**
     * -1 means no cell is highlighted, which is the state between touches.
     */
    private int mChoose = -1;
    private Paint mPaint = new Paint();

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(DpUtils.dp2px(11));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice of the view, so a 540 px tall strip gives 20 px cells.
        float cellHeight = (float) getHeight() / INDEXES.length;
        float x = getWidth() / 2f;
        // Baseline offset that centres the glyphs in their cell.
        float baseline = cellHeight / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        for (int i = 0; i < INDEXES.length; i++) {
            // Only the cell under the finger is black; every other cell stays gray until the next
            // invalidate.
            mPaint.setColor(i == mChoose ? Color.BLACK : Color.GRAY);
            canvas.drawText(INDEXES[i], x, cellHeight * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger at y 105 on a 540 px strip gives 105 / 540 * 27 = 5.25, which truncates to 5,
        // "F". The int cast truncates toward zero, so y -10 still gives 0, while y past the bottom
        // gives 27 or more and is filtered out below.
        int index = (int) (event.getY() / getHeight() * INDEXES.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting the choice lets a later touch on the same letter report it again.
                mChoose = -1;
                if (mTextView != null) {
                    mTextView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // The index != mChoose check stops repeat callbacks while the finger moves inside
                // one cell.
                if (index != mChoose && index >= 0 && index < INDEXES.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onSelectIndexItem(INDEXES[index]);
                    }
                    if (mTextView != null) {
                        mTextView.setText(INDEXES[index]);
                        mTextView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }
}
