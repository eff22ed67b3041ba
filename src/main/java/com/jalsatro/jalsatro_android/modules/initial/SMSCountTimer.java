package com.jalsatro.jalsatro_android.modules.initial;

import android.os.CountDownTimer;
import android.widget.Button;

import com.jalsatro.jalsatro_android.R;

/**
 * Resend countdown of the send-SMS button: 60 s in 1 s steps. The button is disabled and shows
 * the seconds left; at the end it gets its text and enabled look back.
 */
public class SMSCountTimer extends CountDownTimer {
    private static final long TOTAL = 60 * 1000;
    private static final long INTERVAL = 1000;

    private Button mButton;
    private CharSequence mText;
    private boolean mFinished = true;

    public SMSCountTimer(Button button) {
        super(TOTAL, INTERVAL);
        mButton = button;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public void startTick() {
        mFinished = false;
        mText = mButton.getText();
        mButton.setEnabled(false);
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mFinished = true;
        mButton.setText(mText);
        mButton.setEnabled(true);
        mButton.setBackgroundResource(R.drawable.shape_send_sms_enable);
        mButton.setTextColor(mButton.getResources().getColor(R.color.bcWhite));
    }
}
