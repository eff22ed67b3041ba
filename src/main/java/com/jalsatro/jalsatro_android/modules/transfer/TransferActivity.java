/*
 * Shows a transfer form for a target described by the launching URI, and hands a valid amount to a
 * password popup. onCreate reads the URI, picks exactly one getTransferInfo query and leaves the
 * screen if none applies. initView runs only when that query succeeds. It fills the target card,
 * prefills or locks the amount and wires validation, keyboard hiding and scrolling. Amounts shown
 * and typed are in bits, while the server values in mInfo are BTC strings. isValidAmount and every
 * listener rely on mInfo and mBitsAvailable, which are set before any of them can fire.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.netmodels.transfer.GetTransferInfoBean;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.global.utils.ToastUtils;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;
import com.jalsatro.jalsatro_android.widgets.SimpleTextWatcher;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

import rx.Observable;

/**
 * Transfer screen opened by a "jalsatro" or "bitcoin" URI. It loads transfer info first and only
 * builds the form once that info arrives.
 */
public class TransferActivity extends BaseActivity {

    /**
     * Parsed from the URI's conv_type, but not read anywhere else in this class.
     */
    private ConversationType mConversationType;
    private String mTargetId;
    private View mParent;
    private Button mBtnTransfer;
    private ScrollView scrollView;

    /**
     * Spendable balance in bits, the upper bound used by isValidAmount.
     */
    private BigDecimal mBitsAvailable;
    private EditText textAmount;
    // Number of bits in one BTC
    private BigDecimal mBtc2BitRate = new BigDecimal(Math.pow(10, 6));
    /**
     * Server reply for this target. It stays null until the query succeeds, and every use comes
     * after that.
     */
    private GetTransferInfoBean mInfo;
    /**
     * Whole "bitcoin" URI string, sent as target_payment_uri when there is no target id or
     * address.
     */
    private String mBtcUrl;
    private String mBtcAddr;
    private HeaderView mHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        mHeaderView = findViewById(R.id.header);
        mHeaderView.setLeft(getString(R.string.back), v -> finish());
        mHeaderView.setTitle(getString(R.string.transfer));

        Uri data = getIntent().getData();
        // Any other scheme leaves mTargetId, mBtcAddr and mBtcUrl null, so query stays null below
        // and the activity toasts and finishes.
        switch (data.getScheme()) {
            case "jalsatro":
                mTargetId = data.getQueryParameter("target_id");
                // An empty target_id becomes null so the check below falls through to the address
                // instead of querying with an empty id.
                if (TextUtils.isEmpty(mTargetId)) {
                    mTargetId = null;
                }
                mBtcAddr = data.getQueryParameter("target_btc_addr");
                mConversationType = ConversationType.parse(data.getQueryParameter("conv_type"));
                break;
            case "bitcoin":
                mBtcUrl = data.toString();
                break;
        }

        Observable<Response<JsonObject>> query = null;

        // Order of precedence is target id, then BTC address, then payment URI. Only the first one
        // present is queried.
        if (mTargetId != null) {
            query = Api.get().getTransferInfo(mTargetId);
        } else if (!TextUtils.isEmpty(mBtcAddr)) {
            Map<String, String> map = new HashMap<>();
            map.put("target_btc_addr", mBtcAddr);
            query = Api.get().getTransferInfo(map);
        } else if (!TextUtils.isEmpty(mBtcUrl)) {
            Map<String, String> map = new HashMap<>();
            map.put("target_payment_uri", mBtcUrl);
            query = Api.get().getTransferInfo(map);
        }

        if (query == null) {
            ToastUtils.showShort(getString(R.string.error_cannot_get_transfer_error));
            finish();
        } else {
            // The response is decoded as a GetTransferInfoBean, and initView runs only on success.
            // Any error just closes the screen, so the form is never built from partial data.
            query.compose(new NetTransformer<>("transfer_info", GetTransferInfoBean.class))
                    .subscribe(new NetSubscriber(info -> {
                        mInfo = (GetTransferInfoBean) info;
                        initView();
                    }, error -> finish()));
        }
    }

    private void initView() {
        AvatarImageView target = findViewById(R.id.ivAvatar);
        target.setAddr(mInfo.target.avatar_url);

        // The profile button is added only for targets the server returns with an id.
        if (mInfo.target.id != null) {
            mHeaderView.setRight(getString(R.string.profile), v -> {
                Router.handle(TransferActivity.this, UriCreator.profile(mInfo.target.id));
            });
        }

        // The BTC balance string becomes bits, for example "0.0015" × 1000000 = 1500.0000, which
        // is shown with scale 2 as "1500.00".
        mBitsAvailable = new BigDecimal(mInfo.btc_available).multiply(mBtc2BitRate);
        ((TextView) findViewById(R.id.tvAvailable)).setText(String.format(getString(R.string.amount_available), mBitsAvailable.setScale(2).toString()));

        // An outside target shows its BTC address as the description and hides the internal flag.
        // An internal target shows its name instead.
        if (mInfo.target.is_outside) {
            ((TextView) findViewById(R.id.tvTitle)).setText(mInfo.target.nickname);
            ((TextView) findViewById(R.id.tvDesc)).setText(mInfo.target.btc_address);
            findViewById(R.id.tvInternalFlag).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tvTitle)).setText(mInfo.target.nickname);
            ((TextView) findViewById(R.id.tvDesc)).setText(mInfo.target.name);
            findViewById(R.id.tvInternalFlag).setVisibility(View.VISIBLE);
        }

        scrollView = findViewById(R.id.scrollView);
        mBtnTransfer = findViewById(R.id.btn_transfer);
        // textAmount is read when the button is clicked, after the assignment below, and an
        // invalid amount leaves the click with no effect.
        mBtnTransfer.setOnClickListener(v -> {
            String transferAmount = textAmount.getText().toString().trim();
            if (isValidAmount(transferAmount)) {
                forceHideSoftKeyBoard();
                showPayKeyBoard(transferAmount);
            }
        });
        textAmount = findViewById(R.id.transfer_amount);

        // Prefills the amount in bits from the server's BTC amount, for example "0.002" becomes
        // "2000.00".
        if (!TextUtils.isEmpty(mInfo.btc_amount)) {
            BigDecimal bigDecimal = new BigDecimal(mInfo.btc_amount);
            textAmount.setText(bigDecimal.multiply(mBtc2BitRate).setScale(2).toString());
        }

        // The amount is locked only when the server says false explicitly. A null flag counts as
        // editable. In the locked case no watcher is added, so the BTC label is set once here.
        if (mInfo.amount_can_be_modified != null && !mInfo.amount_can_be_modified) {
            ((TextView) findViewById(R.id.tvEqBtc)).setText(mInfo.btc_amount);
            textAmount.setEnabled(false);
        } else {
            textAmount.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit re-validates the amount, so typing "1500" against a 1500-bit
                    // balance enables the button and shows 1500 / 1000000 = "0.0015" BTC. Anything
                    // invalid shows "0" and the disabled colors.
                    if (s != null && isValidAmount(s.toString())) {
                        mBtnTransfer.setBackgroundResource(R.color.btnBgNormal);
                        mBtnTransfer.setTextColor(getResources().getColor(R.color.bcWhite));

                        BigDecimal bigDecimal = new BigDecimal(s.toString());
                        ((TextView) findViewById(R.id.tvEqBtc)).setText(bigDecimal.divide(mBtc2BitRate).toString());
                    } else {
                        mBtnTransfer.setBackgroundResource(R.color.btnBgDisable);
                        mBtnTransfer.setTextColor(getResources().getColor(R.color.bcLightBlack));
                        ((TextView) findViewById(R.id.tvEqBtc)).setText("0");
                    }
                }
            });
        }

        mParent = findViewById(R.id.transfer_parent);
        // Touches on the background hide the keyboard and are consumed by returning true.
        mParent.setOnTouchListener((view, motionEvent) -> {
            forceHideSoftKeyBoard();
            return true;
        });
        // Scroll to the bottom once the soft keyboard is shown
        mParent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The root view keeps its full height while the content shrinks when the keyboard
            // opens. A gap above 128 dp is taken as "keyboard visible".
            int heightDiff = mParent.getRootView().getHeight() - mParent.getHeight();
            if (heightDiff > DpUtils.dp2px(128)) {
                // The scroll is posted 100 ms later rather than run inside the layout callback.
                scrollView.postDelayed(() -> scrollView.fullScroll(View.FOCUS_DOWN), 100);
            }
        });
    }

    /**
     * The text passes if it parses, is above 0 and is at or below the balance in bits.
     * mBitsAvailable is set in initView before any caller can run.
     */
    private boolean isValidAmount(String s) {
        if (!TextUtils.isEmpty(s)) {
            BigDecimal amountInput;
            try {
                // Text like "abc" fails to parse and is rejected instead of throwing.
                amountInput = new BigDecimal(s);
            } catch (NumberFormatException e) {
                return false;
            }
            // With 1500 bits available, "1500" and "0.5" pass, while "0", "-1" and "1500.01" fail.
            if (amountInput.signum() > 0 && amountInput.compareTo(mBitsAvailable) <= 0) {
                return true;
            }
        }

        return false;
    }

    public void forceHideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window's token, since a locked amount leaves no view with focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The amount is passed as the bit string the user typed, and TransferPopWindow converts it to
     * BTC. A fresh request id is generated on each call, so each popup opened gets its own id.
     */
    public void showPayKeyBoard(String amountBits) {
        TransferParams transferParams = new TransferParams(
                mInfo.target.btc_address,
                amountBits,
                mInfo.transfer_uuid,
                mInfo.note,
                BxUtils.generateUUID()
        );
        TransferPopWindow popEnterPassword = new TransferPopWindow(this, transferParams);
        // Anchored to mParent, and since the popup is full-size, the gravity only affects where it
        // is placed.
        popEnterPassword.showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                0);
    }
}
