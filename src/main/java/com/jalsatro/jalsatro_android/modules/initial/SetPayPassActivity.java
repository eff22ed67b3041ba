/*
 * Runs the payment password screens in one of two modes chosen at start: a one-step first-time
 * setup, or a three-step change flow. The mode comes from the deep link authority when the intent
 * has a data URI, and otherwise from EXTRA_TYPE. In the change flow, each screen starts a new
 * instance of this activity for the next step through createIntent, passes the earlier entries in
 * EXTRA_ORIGIN and EXTRA_NEW, and finishes itself. The last step compares its entry with EXTRA_NEW
 * and sends the old and new values with Api.changePayPassword. In setup mode the value goes to
 * Api.setPaymentPassword and the settings status is marked done.
 */
package com.jalsatro.jalsatro_android.modules.initial;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.global.utils.ToastUtils;
import com.jalsatro.jalsatro_android.modules.LandingActivity;
import com.jalsatro.jalsatro_android.widgets.SimpleTextWatcher;
import com.google.gson.JsonObject;

public class SetPayPassActivity extends BaseActivity {
    /**
     * Intent extra keys. EXTRA_TYPE holds one of the TYPE_ values, EXTRA_ORIGIN the current
     * password entered in the first change step, and EXTRA_NEW the new password from the second
     * step.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_ORIGIN = "extra_origin";
    public static final String EXTRA_NEW = "extra_new";

    /**
     * TYPE_SET_PAY_PASS is first-time setup. The three TYPE_RESET_ values are the change steps in
     * order: current password, new password, confirmation.
     */
    public static final String TYPE_SET_PAY_PASS = "set_pay_pass";
    public static final String TYPE_RESET_ORIGIN = "reset_origin";
    public static final String TYPE_RESET_NEW = "reset_new";
    public static final String TYPE_RESET_NEW_CONFIRM = "reset_new_confirm";

    private static final String TAG = SetPayPassActivity.class.getSimpleName();

    private Button mSubmit;
    private EditText mUserPayPass;
    /**
     * Defaults to setup, and onCreate overwrites it from the URI or the extra.
     */
    private String mType = TYPE_SET_PAY_PASS;
    private ScrollView mScroll;
    private View mParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_pass);

        Uri uri = getIntent().getData();
        if (uri != null) {
            // Only two authorities are matched. setpaymentpassword starts setup, and
            // changepaymentpassword starts the change flow at its first step; any other authority
            // keeps the default setup mode.
            switch (uri.getAuthority()) {
                case "setpaymentpassword":
                    mType = TYPE_SET_PAY_PASS;
                    break;
                case "changepaymentpassword":
                    mType = TYPE_RESET_ORIGIN;
                    break;
            }

        } else {
            // Without a URI the mode comes from EXTRA_TYPE, which createIntent sets.
            mType = getIntent().getStringExtra(EXTRA_TYPE);
        }

        findViewById(R.id.cancel).setOnClickListener(view -> {
            // Cancelling setup deletes the stored user info and closes this activity with those
            // below it in the task. Cancelling a change step only closes that step.
            switch (mType) {
                case TYPE_SET_PAY_PASS:
                    UserMyself.deleteUserInfo();
                    finishAffinity();
                    break;
                default:
                    finish();
                    break;
            }
        });

        // The indicator shows only during setup. INVISIBLE keeps its space, so the layout does not
        // shift between modes.
        if (TYPE_SET_PAY_PASS.equals(mType)) {
            findViewById(R.id.indicator).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
        }

        TextView t = findViewById(R.id.bitchat_set_account);
        // Each mode gets its own title string.
        switch (mType) {
            case TYPE_SET_PAY_PASS:
                t.setText(getString(R.string.set_pay_password));
                break;
            case TYPE_RESET_ORIGIN:
                t.setText(getString(R.string.reset_pay_password_origin));
                break;
            case TYPE_RESET_NEW:
                t.setText(getString(R.string.reset_pay_password_new));
                break;
            case TYPE_RESET_NEW_CONFIRM:
                t.setText(getString(R.string.reset_pay_password_confirm));
                break;
        }

        mUserPayPass = findViewById(R.id.user_pay_pass);
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(view -> submit(view));

        mUserPayPass.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same rule as submit but only recolours the button. The click listener
                // stays, so submit checks again.
                String userPass = mUserPayPass.getText().toString().trim();
                if (isValidUserPayPass(userPass)) {
                    mSubmit.setBackgroundColor(getResources().getColor(R.color.btnBgNormal));
                    mSubmit.setTextColor(getResources().getColor(R.color.bcWhite));
                } else {
                    mSubmit.setBackgroundColor(getResources().getColor(R.color.btnBgDisable));
                    mSubmit.setTextColor(getResources().getColor(R.color.bcLightBlack));
                }
            }
        });

        mScroll = findViewById(R.id.scroll);
        mParent = findViewById(R.id.parent);
        // Scroll to the bottom when the soft keyboard opens
        mParent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int heightDiff = mParent.getRootView().getHeight() - mParent.getHeight();
            if (heightDiff > DpUtils.dp2px(128.0F)) {
                mScroll.postDelayed(() -> mScroll.fullScroll(ScrollView.FOCUS_DOWN), 100L);
            }
        });
    }

    public void submit(View view) {
        String userPayPass = mUserPayPass.getText().toString().trim();
        if (isValidUserPayPass(userPayPass)) {
            switch (mType) {
                case TYPE_SET_PAY_PASS:
                    // Setup sends the password, and the callback passed to NetSubscriber marks
                    // setup done before closing the screen.
                    Api.get().setPaymentPassword(userPayPass).compose(new NetTransformer<>(JsonObject.class)).subscribe(new NetSubscriber(bean -> {
                        UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_DONE);
                        finish();
                    }));
                    break;

                case TYPE_RESET_ORIGIN:
                    // First step: the current password entered here goes as EXTRA_ORIGIN into a
                    // new TYPE_RESET_NEW screen, and this screen finishes so Back does not come
                    // back to it.
                    Intent newIntent = createIntent(SetPayPassActivity.this, TYPE_RESET_NEW, userPayPass);
                    startActivity(newIntent);
                    finish();
                    break;

                case TYPE_RESET_NEW:
                    // Second step: passes on the current password from this screen's own intent,
                    // with the new one added as EXTRA_NEW.
                    Intent confirmIntent = createIntent(SetPayPassActivity.this, TYPE_RESET_NEW_CONFIRM, getIntent().getStringExtra(EXTRA_ORIGIN), userPayPass);
                    startActivity(confirmIntent);
                    finish();
                    break;

                case TYPE_RESET_NEW_CONFIRM:
                    // Third step: for example, entering "123456" as the new password and then
                    // "123465" shows a mismatch toast and leaves the screen open. A match sends
                    // the current password and the new one twice, as new password and
                    // confirmation.
                    if (userPayPass.equals(getIntent().getStringExtra(EXTRA_NEW))) {
                        String originPass = getIntent().getStringExtra(EXTRA_ORIGIN);
                        Api.get().changePayPassword(originPass, userPayPass, userPayPass).compose(new NetTransformer<JsonObject>(JsonObject.class)).subscribe(new NetSubscriber(bean -> {
                            ToastUtils.showShort(getString(R.string.action_done));
                            finish();
                        }));
                    } else {
                        ToastUtils.showShort(getString(R.string.error_pay_pass_not_same));
                    }
                    break;


            }
        }
    }

    /**
     * Valid means exactly six chars, all digits, after the callers trim the input. "012345"
     * passes, while "12345" and "12a456" fail.
     */
    private boolean isValidUserPayPass(String userPayPass) {
        if (userPayPass.length() == 6 && TextUtils.isDigitsOnly(userPayPass)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // In every mode, Back reports LandingActivity.RESULT_EXIT and closes the screen.
        setResult(LandingActivity.RESULT_EXIT);
        finish();
    }

    public Intent createIntent(Context ctx, String type, String origin) {
        // Passes a null new password, so EXTRA_NEW is left out of the intent.
        return createIntent(ctx, type, origin, null);
    }

    public Intent createIntent(Context ctx, String type, String origin, String newPass) {
        Intent intent = new Intent(ctx, SetPayPassActivity.class);
        intent.putExtra(SetPayPassActivity.EXTRA_TYPE, type);
        intent.putExtra(SetPayPassActivity.EXTRA_ORIGIN, origin);
        // EXTRA_ORIGIN is always put, even when null, but EXTRA_NEW is added only for a non-empty
        // value.
        if (!TextUtils.isEmpty(newPass)) {
            intent.putExtra(SetPayPassActivity.EXTRA_NEW, newPass);
        }
        return intent;
    }
}
