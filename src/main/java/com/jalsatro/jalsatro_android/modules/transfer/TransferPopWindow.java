package com.jalsatro.jalsatro_android.modules.transfer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;

import java.math.BigDecimal;

/**
 * Full-screen popup that collects the payment password and submits the transfer. It converts the
 * bit amount from TransferParams to BTC once at construction. When PasswordView reports finished
 * input, it shows progress and calls createTransfer with the address, BTC amount, transfer uuid,
 * note, password and request id. An error only dismisses the popup, so the user stays on the form.
 * Completion sets RESULT_OK on the host activity and finishes it.
 */
public class TransferPopWindow extends PopupWindow {
    private View mMenuView;
    private Activity mContext;

    private PasswordView pwdView;
    private TransferParams mTransferParams;
    /**
     * BTC form of the amount, for example "1500" bits / 1000000 = 0.0015. It is computed once,
     * since the params do not change.
     */
    private BigDecimal mAmountBtc;

    public TransferPopWindow(Activity context, TransferParams transferParams) {
        super(context);

        mContext = context;
        mTransferParams = transferParams;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_enter_password, null);
        pwdView = mMenuView.findViewById(R.id.pwd_view);
        // The amount is shown in bits, exactly as the user typed it.
        pwdView.setAmount(mTransferParams.amount);
        pwdView.reset();

        BigDecimal amountBits = new BigDecimal(transferParams.amount);
        BigDecimal btc2BitRate = new BigDecimal(Math.pow(10, 6));
        mAmountBtc = amountBits.divide(btc2BitRate);

        // s is the entered password, sent along with the params as one createTransfer request.
        pwdView.setOnFinishInput(s -> {
            pwdView.setProgressing(true);
            Api.get().createTransfer(
                    mTransferParams.btcAddr,
                    mAmountBtc.toString(),
                    mTransferParams.transferUuid,
                    mTransferParams.note,
                    s,
                    mTransferParams.requestId)
                    .compose(new NetTransformer<>())
                    .subscribe(new NetSubscriber(data -> {
                    }, error -> dismiss(), () -> {
                        // Result and finish go to the host activity, which closes the transfer
                        // screen along with its popup.
                        mContext.setResult(Activity.RESULT_OK);
                        mContext.finish();
                    }));
        });

        // Cancel only dismisses the popup, and the transfer form stays open for a new attempt.
        pwdView.getImgCancel().setOnClickListener(v -> dismiss());

        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives the password input and key events instead of the
        // activity behind it.
        setFocusable(true);
        setAnimationStyle(R.style.pop_add_ainm);
        // A translucent black background dims the screen behind the password panel.
        ColorDrawable dw = new ColorDrawable(0x66000000);
        setBackgroundDrawable(dw);
    }
}
