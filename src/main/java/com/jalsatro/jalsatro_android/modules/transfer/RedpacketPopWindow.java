/*
 * Full-screen popup that shows the amount in bits, collects a pay password through an inflated
 * PasswordView and sends the red packet. The sender activity hands over a filled RedpacketParams;
 * once the input is finished the view shows progress and Api.sendRedpacket is called with those
 * fields plus the password. An error dismisses the popup, while completion sets RESULT_OK on the
 * owning activity and finishes it.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;

import java.math.BigDecimal;

public class RedpacketPopWindow extends PopupWindow {
    private PasswordView pwdView;
    private Activity mContext;
    private RedpacketParams mRedpacketParams;
    private BigDecimal mAmountBtc;

    public RedpacketPopWindow(Activity context, RedpacketParams redpacketParams) {
        super(context);
        mContext = context;
        mRedpacketParams = redpacketParams;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the popup hosts it through setContentView; the layout's
        // root must be a PasswordView or the cast fails.
        pwdView = (PasswordView) inflater.inflate(R.layout.pop_enter_password, null);
        pwdView.setAmount(mRedpacketParams.amountBits);
        pwdView.reset();

        BigDecimal amountBits = new BigDecimal(redpacketParams.amountBits);
        BigDecimal btc2BitRate = new BigDecimal(Math.pow(10, 6));
        mAmountBtc = amountBits.divide(btc2BitRate);
        pwdView.setOnFinishInput(password -> {
            pwdView.setProgressing(true);

            // The requestId is fixed per popup, so several password entries in the same popup send
            // the same id.
            Api.get().sendRedpacket(
                    mRedpacketParams.targetId,
                    mRedpacketParams.sequence,
                    mRedpacketParams.amountBtc,
                    mRedpacketParams.totalNum,
                    mRedpacketParams.conversationType,
                    mRedpacketParams.note,
                    password,
                    mRedpacketParams.requestId)
                    .compose(new NetTransformer<>())
                    .subscribe(new NetSubscriber(o -> {

                    }, e -> {
                        dismiss();
                    }, () -> {
                        // Finishing the activity also ends the window that hosts this popup.
                        mContext.setResult(Activity.RESULT_OK);
                        mContext.finish();
                    }));

        });
        pwdView.getImgCancel().setOnClickListener(v -> dismiss());

        setContentView(pwdView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes input focus away from the activity for password entry.
        setFocusable(true);
        setAnimationStyle(R.style.pop_add_ainm);
        // ARGB black at alpha 0x66 dims the activity behind the full-screen popup.
        ColorDrawable dw = new ColorDrawable(0x66000000);
        setBackgroundDrawable(dw);
    }
}
