/*
 * Lets the user enter a red packet count, an amount in bits and a note for the conversation named
 * by the launching Intent's data URI, then opens a password popup that sends it. handleIntentData
 * reads the target and conversation type before the sender data is requested; each answer goes to
 * setupViews, which stores the sequence and the balance in bits. The amount watcher refreshes the
 * bits and BTC labels and recolors the commit button. A commit click checks the inputs again,
 * hides the keyboard and has showPayKeyBoard build a RedpacketParams for RedpacketPopWindow. A
 * touch listener records the last touched field so the layout listener can scroll its row into
 * view.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.widgets.SimpleTextWatcher;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.bumptech.glide.Glide;

import java.math.BigDecimal;

public class RedPacketSenderActivity extends BaseActivity {
    private HeaderView mHeaderView;

    private EditText etCount;
    private EditText etAmount;
    private ImageView mAmountIcon;
    private EditText etMsg;
    private TextView commit;
    private ScrollView mScroll;

    /**
     * Last field the user touched, set only by hasFocusListener and read by the global layout
     * listener to find the row to scroll to.
     */
    private EditText etHasFocus;
    private View mParent;
    /**
     * Bits per BTC, set in onCreate; dividing by it turns bits into BTC, e.g. 2500 bits becomes
     * 0.0025.
     */
    private BigDecimal mBtc2BitRate;
    /**
     * Zero until setupViews runs, so before the server answers only an amount of 0 passes
     * isValidAmount.
     */
    private BigDecimal balance = new BigDecimal("0");
    private ConversationType mConversationType;
    private String mTargetId;
    /**
     * The server's seq, copied into RedpacketParams; it stays null until setupViews runs.
     */
    private String sequence;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_send);

        // Must run before the request below, which uses mTargetId and mConversationType.
        handleIntentData();

        mHeaderView = findViewById(R.id.header);

        etCount = findViewById(R.id.input_count);
        etAmount = findViewById(R.id.input_amount);
        mAmountIcon = findViewById(R.id.amountIcon);
        etMsg = findViewById(R.id.input_msg);

        // The listener returns false, so each field still handles the touch normally.
        etCount.setOnTouchListener(hasFocusListener);
        etAmount.setOnTouchListener(hasFocusListener);
        etMsg.setOnTouchListener(hasFocusListener);

        commit = findViewById(R.id.commit);


        mHeaderView.setLeft(R.drawable.left_arrow_orange, getString(R.string.back), v -> finish());

        // The colors only hint at validity; the click handler runs checkCanPerformRedpacket again
        // before opening the popup.
        etAmount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateAmount(s);
                if (checkCanPerformRedpacket()) {
                    commit.setBackgroundResource(R.color.redpacket_bg);
                    commit.setTextColor(getResources().getColor(R.color.redpacket_text));
                } else {
                    commit.setBackgroundResource(R.color.btnBgDisable);
                    commit.setTextColor(getResources().getColor(R.color.bcLightBlack));
                }
            }
        });
        commit.setOnClickListener(v -> {
            if (checkCanPerformRedpacket()) {
                forceHideSoftKeyBoard();
                showPayKeyBoard();
            }
        });

        // 10^6 is exactly representable as a double, so this BigDecimal is exactly 1000000.
        mBtc2BitRate = new BigDecimal(Math.pow(10, 6));

        etCount.requestFocus();

        mScroll = findViewById(R.id.scroll);
        mParent = findViewById(R.id.parent);
        // When the soft keyboard is shown, scroll the row of the touched field into view
        mParent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The root view minus the parent's height is the space the window has lost; more than
            // 128dp is taken as the soft keyboard being shown.
            int heightDiff = mParent.getRootView().getHeight() - mParent.getHeight();
            if (heightDiff > DpUtils.dp2px(128)) {
                int heightMargin = 0;
                ViewParent parent = etHasFocus.getParent();
                if (parent instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout) parent;
                    // The row's top within its own parent becomes the scroll offset; a field not
                    // inside a LinearLayout scrolls to 0.
                    heightMargin = ll.getTop();
                }
                int finalHeightMargin = heightMargin;
                // Posting with a delay lets the scroll run after the current layout pass.
                mScroll.postDelayed(() -> {
                    mScroll.scrollTo(0, finalHeightMargin);
                }, 100);
            }
        });

        // The first request uses the cache directives only-if-cached and
        // max-stale=Integer.MAX_VALUE, so any stored copy is accepted whatever its age; it is
        // refreshed with a network request. NetTransformer maps the "data" field to
        // RedpacketSenderBean before setupViews gets it.
        CacheOb.create(Api.get().redpacketRequest(
                "only-if-cached, max-stale=" + Integer.MAX_VALUE,
                mTargetId, mConversationType))
                .refreshWith(Api.get().redpacketRequest(Api.NETWORK_VALUE, mTargetId, mConversationType))
                .compose(new NetTransformer<>("data", RedpacketSenderBean.class))
                .subscribe(new NetSubscriber<>(o -> setupViews(o)));
    }

    private View.OnTouchListener hasFocusListener = (v, event) -> {
        etHasFocus = (EditText) v;
        return false;
    };

    /**
     * Empty text counts as 0, e.g. "1500" shows "1500 Bits" and "(0.0015 BTC)"; dividing by a
     * power of ten always ends, so divide without a MathContext never throws here.
     */
    private void updateAmount(Editable s) {
        String amountBits = TextUtils.isEmpty(s) ? "0" : s.toString();
        ((TextView) findViewById(R.id.availableBits)).setText(String.format("%s Bits", amountBits));
        BigDecimal amount = new BigDecimal(amountBits);

        BigDecimal availableBtc = amount.divide(mBtc2BitRate);
        ((TextView) findViewById(R.id.availableBtc)).setText(String.format("(%s BTC)", availableBtc.toString()));
    }

    private void setupViews(RedpacketSenderBean bean) {
        sequence = bean.seq;
        // isValidAmount compares the entered amount with this balance in bits.
        balance = new BigDecimal(bean.amount_bits);
        mHeaderView.setTitle(bean.title, bean.subtitle);

        // The count row appears only when the server asks for it, and is cleared when it comes into
        // view, so a refreshed answer keeps a count already typed.
        if (bean.should_show_count) {
            if (findViewById(R.id.llCount).getVisibility() != View.VISIBLE) {
                etCount.setText("");
            }
            findViewById(R.id.llCount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llCount).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.countComment)).setText(bean.count_comment);

        if (!TextUtils.isEmpty(bean.amount_icon)) {
            // With an empty amount_icon nothing is loaded and the image already shown stays.
            Glide.with(this).load(BxUtils.resolveImgUri(bean.amount_icon)).into(mAmountIcon);
        }
    }

    /**
     * Reads the target_id and conv_type query parameters from the Intent's data URI; conv_type
     * goes through ConversationType.parse.
     */
    private void handleIntentData() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        mTargetId = data.getQueryParameter("target_id");
        mConversationType = ConversationType.parse(data.getQueryParameter("conv_type"));
    }

    private boolean checkCanPerformRedpacket() {
        return isValidCount(etCount.getText()) && isValidAmount(etAmount.getText());
    }

    private boolean isValidCount(Editable s) {
        // && binds tighter than ||, so a PRIVATE conversation accepts any count text; otherwise
        // "3" or "0" pass and "" or "3a" fail.
        return mConversationType == ConversationType.PRIVATE || !TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s);
    }

    /**
     * Only an amount at most equal to balance passes: with a balance of 500, "500" passes and
     * "501" fails.
     */
    private boolean isValidAmount(Editable s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        BigDecimal inputAmount = new BigDecimal(s.toString());
        return inputAmount.compareTo(balance) <= 0;
    }

    public void forceHideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window's token, so no view needs to have focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Copies the form into a new RedpacketParams, converting bits to BTC the same way as
     * updateAmount, and shows the popup at the bottom of mParent.
     */
    public void showPayKeyBoard() {
        RedpacketParams redpacketParams = new RedpacketParams();
        redpacketParams.targetId = mTargetId;
        redpacketParams.sequence = sequence;
        String amountBits = etAmount.getText().toString();
        redpacketParams.amountBits = amountBits;
        redpacketParams.amountBtc = new BigDecimal(amountBits).divide(mBtc2BitRate).toString();
        redpacketParams.totalNum = etCount.getText().toString();

        // An empty count, as in a PRIVATE conversation, is sent as one packet.
        redpacketParams.totalNum = TextUtils.isEmpty(redpacketParams.totalNum) ? "1" : redpacketParams.totalNum;

        redpacketParams.conversationType = mConversationType;
        redpacketParams.note = etMsg.getText().toString();
        redpacketParams.note = TextUtils.isEmpty(redpacketParams.note) ? getString(R.string.redpacket_note_default) : redpacketParams.note;
        // A new request id is generated each time the popup is opened.
        redpacketParams.requestId = BxUtils.generateUUID();


        RedpacketPopWindow redpacketWindow = new RedpacketPopWindow(this, redpacketParams);
        redpacketWindow.showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * Sender data filled by NetTransformer from the response's "data" field; amount_bits must hold
     * a number, since setupViews parses it as a BigDecimal.
     */
    public static class RedpacketSenderBean {
        public String title;
        public String subtitle;
        public String amount_bits;
        public String amount_icon;
        public String seq;
        public boolean should_show_count;
        public String count_comment;
    }
}
