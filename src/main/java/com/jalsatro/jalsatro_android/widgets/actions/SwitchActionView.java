/*
 * Renders one toggle row with an icon, a description and a SwitchCompat, and sends each toggle to
 * the server. A user change reaches the checked-change listener. If an alert title is set, the
 * listener first asks for confirmation in a dialog; otherwise it calls performSwitch directly.
 * performSwitch sends a GET to the on or off URL and, after a successful reply, reports the new
 * state to the OnSwitchListener. The mShouldNotify flag lets a cancelled dialog flip the switch
 * back without starting the flow again.
 */
package com.jalsatro.jalsatro_android.widgets.actions;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;

public class SwitchActionView extends LinearLayout {
    public static final int dp18 = DpUtils.dp2px(18);
    public static final int dp24 = DpUtils.dp2px(24);
    public static final int dp19p5 = DpUtils.dp2px(19.5f);

    private String iconUrl;
    private String desc;
    private boolean isOn;
    private String on;//off->on
    private String off;//on->off
    private String alertTitle;
    private String alertContent;

    /**
     * False only during the one listener call caused by reverting the switch after the dialog is
     * cancelled; that call sets it back to true.
     */
    private boolean mShouldNotify = true;

    private SwitchCompat sw;

    private CompoundButton.OnCheckedChangeListener mOnSwitchCheckedChangeListener = (buttonView, isChecked) -> {
        if (!TextUtils.isEmpty(alertTitle)) {
            if (mShouldNotify) {
                // The dialog is not cancelable, so the back key and outside taps do not close it
                // and one of the two buttons decides what happens next.
                AlertDialog alertDialog = new AlertDialog.Builder(buttonView.getContext()).setTitle(alertTitle)
                        .setMessage(alertContent).setCancelable(false)
                        .setPositiveButton(buttonView.getResources().getString(R.string.positive_button),
                                (dialog, which) -> performSwitch(isChecked))
                        .setNegativeButton(buttonView.getResources().getString(R.string.negative_button),
                                (dialog, which) -> {
                                    // revert the switch without showing the dialog again
                                    mShouldNotify = false;
                                    sw.setChecked(!isChecked);
                                }).create();
                alertDialog.show();
            } else {
                // Reached from the revert done by the negative button: the switch is back at its
                // old value, so no request is sent and the flag is re-armed for the next user
                // change.
                mShouldNotify = true;
            }
        } else {
            performSwitch(isChecked);
        }

    };

    public static SwitchActionView create(Context context, String iconUrl, String desc, boolean isOn, String on,
                                          String off, String alertTitle, String alertContent) {
        return new SwitchActionView(context, iconUrl, desc, isOn, on, off, alertTitle, alertContent);
    }

    public SwitchActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SwitchActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public SwitchActionView(Context context, String iconUrl, String desc, boolean isOn, String on, String off,
                            String alertTitle, String alertContent) {
        super(context);

        this.iconUrl = iconUrl;
        this.desc = desc;
        this.on = on;
        this.off = off;
        this.isOn = isOn;
        this.alertTitle = alertTitle;
        this.alertContent = alertContent;
        init();
    }

    public interface OnSwitchListener {
        void onSwitch(SwitchCompat sc, boolean isOn);
    }

    private OnSwitchListener mOnSwitchListener;

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.mOnSwitchListener = onSwitchListener;
    }

    private void init() {
        setBackgroundResource(R.drawable.selector_gray_white_foreground);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp18, 0, dp18, 0);
        setOrientation(HORIZONTAL);

        final Context ctx = getContext();

        ImageView icon = new ImageView(ctx);

        TextView tvDesc = new TextView(ctx);
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        tvDesc.setTextColor(getResources().getColor(R.color.bcMidBlack));
        tvDesc.setGravity(Gravity.LEFT);
        tvDesc.setPadding(dp19p5, 0, 0, 0);
        sw = new SwitchCompat(ctx);
        // The checked state is set before the listener is attached, so the starting value does not
        // trigger a request.
        sw.setChecked(isOn);
        sw.setOnCheckedChangeListener(mOnSwitchCheckedChangeListener);

        addView(icon, dp24, dp24);
        // Unlike the link row, this row always adds the icon view, even when iconUrl is empty.
        Glide.with(ctx).load(BxUtils.resolveImgUri(iconUrl)).diskCacheStrategy(DiskCacheStrategy.ALL).into(icon);

        LayoutParams descParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(tvDesc, descParams);
        tvDesc.setText(desc);

        addView(sw, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private void performSwitch(boolean isChecked) {
        // A change back to the recorded state sends nothing. For example, with isOn false and the
        // switch checked, the on URL is chosen and isOn becomes true before the reply arrives.
        if (isChecked != isOn) {
            String url = isOn ? off : on;
            isOn = isChecked;
            Api.get().get(Api.NETWORK_VALUE, url).compose(new NetTransformer<>(JsonObject.class))
                    .subscribe(new NetSubscriber(
                    jsonObject -> {
                        // Runs only in the success handler, when isOn already holds the new state.
                        if (mOnSwitchListener != null) {
                            mOnSwitchListener.onSwitch(sw, isOn);
                        }
                    }
            ));
        }
    }

}
