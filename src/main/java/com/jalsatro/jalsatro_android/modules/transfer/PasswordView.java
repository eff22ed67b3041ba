/*
 * Builds a bottom-aligned pay-password panel entirely in code: a bar with a cancel icon and the
 * amount, a row of six masked digit boxes with a progress bar over them, and a four-by-three
 * keypad. Each key tap goes to onKey, which edits a buffer and redraws the boxes through
 * showDigits. Reaching six digits hands the text to the finish listener. Callers set the amount
 * and listener, call setProgressing while the password is being checked, and call reset to clear
 * it. The cancel icon is exposed for callers to handle.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.widgets.OnPasswordInputFinish;

/**
 * Pay-password pad shown at the bottom of the screen: the amount, six digit boxes and a number
 * keyboard. Its views are built here, so the pop_enter_password layout needs only this view as
 * its root. Six digits call the finish listener once.
 */
public class PasswordView extends RelativeLayout {
    private static final int PASSWORD_LENGTH = 6;
    private static final String KEY_DELETE = "\u232B";
    /**
     * Keypad labels in reading order, three per row. The empty string at index 9 becomes a blank
     * cell, and the last entry is the delete key.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", KEY_DELETE};

    /**
     * Holds the digits typed so far, from 0 to 6 of them.
     */
    private StringBuilder mPassword = new StringBuilder();
    private TextView[] mDigits = new TextView[PASSWORD_LENGTH];
    private TextView mAmount;
    private ImageView mImgCancel;
    private ProgressBar mProgress;
    private LinearLayout mDigitRow;
    private OnPasswordInputFinish mOnFinishInput;
    /**
     * Set by setProgressing. While it is true, onKey ignores every tap.
     */
    private boolean mProgressing;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Swallows touches, so taps between the keys do not reach what is behind the panel.
        panel.setClickable(true);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pins the panel to the bottom, so the rest of this view stays empty above it.
        panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(panel, panelParams);

        // top bar: cancel on the left, amount in the middle
        RelativeLayout bar = new RelativeLayout(context);
        panel.addView(bar, LayoutParams.MATCH_PARENT, DpUtils.dp2px(48));
        mImgCancel = new ImageView(context);
        mImgCancel.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mImgCancel.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                DpUtils.dp2px(48), LayoutParams.MATCH_PARENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(mImgCancel, cancelParams);
        mAmount = new TextView(context);
        mAmount.setTextColor(Color.BLACK);
        mAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams amountParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        amountParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(mAmount, amountParams);

        // six digit boxes, with the progress in their place while a request runs
        RelativeLayout box = new RelativeLayout(context);
        panel.addView(box, LayoutParams.MATCH_PARENT, DpUtils.dp2px(72));
        mDigitRow = new LinearLayout(context);
        mDigitRow.setGravity(Gravity.CENTER);
        // The digit row fills the whole box, so the centred progress bar sits over it when shown.
        box.addView(mDigitRow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int boxSize = DpUtils.dp2px(40);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView digit = cell(context, 20, Color.GRAY);
            mDigitRow.addView(digit, boxSize, boxSize);
            mDigits[i] = digit;
        }
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(View.GONE);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        box.addView(mProgress, progressParams);

        // number keyboard, 4 rows of 3
        for (int row = 0; row < KEYS.length / 3; row++) {
            // KEYS.length / 3 gives 4 rows, each 54dp high.
            LinearLayout keyRow = new LinearLayout(context);
            panel.addView(keyRow, LayoutParams.MATCH_PARENT, DpUtils.dp2px(54));
            for (int col = 0; col < 3; col++) {
                // Index is row * 3 + col. For example, row 3, col 1 gives index 10, the "0" key.
                final String key = KEYS[row * 3 + col];
                TextView keyView = cell(context, 22, Color.LTGRAY);
                keyView.setText(key);
                // The blank cell gets no listener but still takes its third of the row width.
                if (key.length() > 0) {
                    keyView.setOnClickListener(v -> onKey(key));
                }
                // Zero width with weight 1 splits each row into three equal keys.
                keyRow.addView(keyView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    /** A white box with a thin border, for a digit or a key. */
    private static TextView cell(Context context, int textSp, int borderColor) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.BLACK);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        // Half a dp rounds through dp2px. At density 1, 0.5 + 0.5 gives 1px. At density 3, 1.5 +
        // 0.5 gives 2px.
        border.setStroke(DpUtils.dp2px(0.5f), borderColor);
        cell.setBackgroundDrawable(border);
        return cell;
    }

    private void onKey(String key) {
        // Taps made while progressing are dropped, not queued.
        if (mProgressing) {
            return;
        }
        // Delete on an empty buffer does nothing except redraw.
        if (KEY_DELETE.equals(key)) {
            if (mPassword.length() > 0) {
                mPassword.deleteCharAt(mPassword.length() - 1);
            }
        } else if (mPassword.length() < PASSWORD_LENGTH) {
            mPassword.append(key);
            // Only the tap that adds the sixth digit reports. Later digit taps fail the length
            // check and are dropped until reset or delete. With no listener set, the six digits
            // simply stay shown.
            if (mPassword.length() == PASSWORD_LENGTH && mOnFinishInput != null) {
                // Redraws before the callback so the sixth mask is already visible when the
                // listener starts its work.
                showDigits();
                mOnFinishInput.inputFinish(mPassword.toString());
                // Returns because the boxes were already redrawn above.
                return;
            }
        }
        showDigits();
    }

    private void showDigits() {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Each typed digit shows as a mask character, and the remaining boxes are blanked.
            mDigits[i].setText(i < mPassword.length() ? "\u25CF" : "");
        }
    }

    /**
     * The amount in bits.
     */
    public void setAmount(String amountBits) {
        // No formatting is done here: "1500" shows as "1500 bits".
        mAmount.setText(amountBits + " bits");
    }

    public void reset() {
        // Clears the typed digits only; a progress state stays as it was until
        // setProgressing(false).
        mPassword.setLength(0);
        showDigits();
    }

    public void setOnFinishInput(OnPasswordInputFinish onFinishInput) {
        mOnFinishInput = onFinishInput;
    }

    /**
     * While progressing the keys are ignored and a progress replaces the digit boxes.
     */
    public void setProgressing(boolean progressing) {
        mProgressing = progressing;
        mProgress.setVisibility(progressing ? View.VISIBLE : View.GONE);
        // INVISIBLE hides the digit row under the progress bar but keeps it in the layout.
        mDigitRow.setVisibility(progressing ? View.INVISIBLE : View.VISIBLE);
    }

    public ImageView getImgCancel() {
        return mImgCancel;
    }
}
