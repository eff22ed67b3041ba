/*
 * Drives a phone-number sign-in screen: the user picks a dialing code, enters a number, requests
 * an SMS code and then submits the six-digit code. Two text watchers restyle the send and sign-in
 * buttons as the inputs become valid, and click handling repeats the same checks before any
 * request is made. Requests go through Api with the dial code prefixed to the number. A successful
 * verification records the user's next settings step in UserMyself, opens the local database for
 * that phone and closes the screen. A layout listener scrolls the form above the soft keyboard and
 * gives focus back to the field last touched.
 */
package com.jalsatro.jalsatro_android.modules.initial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.modules.LandingActivity;
import com.jalsatro.jalsatro_android.widgets.SimpleTextWatcher;
import com.google.gson.JsonObject;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Applied with String.matches, so the whole code must be exactly six digits: "123456" passes,
     * while "12345" and "1234567" fail.
     */
    private final static String SMSCODE_PATTERN = "[0-9]{6}";

    private Button mSendSMS;
    private Button mSignIn;
    private EditText mPhone;
    private EditText mCode;
    private Button mCountryCode;
    private ScrollView mRegisterFormView;
    private ContentLoadingProgressBar mProgressView;
    private View mParent;
    /**
     * Last field the user touched, kept so focus can be restored after the form is scrolled for
     * the keyboard.
     */
    private EditText mHasFocus;
    /**
     * Countdown that throttles SMS requests; the phone watcher only re-enables the send button
     * once it reports finished.
     */
    private SMSCountTimer mTimeCount;
    private int mShortAnimTime;
    private CountryPicker mCountryPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mCountryCode = findViewById(R.id.login_select_country_code_button);
        mSendSMS = findViewById(R.id.login_send_sms_button);
        mSignIn = findViewById(R.id.login_sign_in_button);
        mPhone = findViewById(R.id.login_phone);
        mSendSMS.setOnClickListener(this);
        mSignIn.setOnClickListener(this);
        // 手机号输入框监听器
        mPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                clearAllErrors();
                String phone = s.toString().trim();
                String smsCode = mCode.getText().toString().trim();
                boolean phoneIsValid = isValidPhone(phone);
                if (phoneIsValid && mTimeCount.isFinished()) {
                    mSendSMS.setBackgroundResource(R.drawable.shape_send_sms_enable);
                    mSendSMS.setTextColor(mSendSMS.getResources().getColor(R.color.bcWhite));
                } else {
                    mSendSMS.setBackgroundResource(R.drawable.shape_send_sms_disable);
                    mSendSMS.setTextColor(mSendSMS.getResources().getColor(R.color.bcLightBlack));
                }
                if (phoneIsValid && isValidSMSCode(smsCode)) {
                    mSignIn.setBackgroundColor(mSignIn.getResources().getColor(R.color.btnBgNormal));
                    mSignIn.setTextColor(mSignIn.getResources().getColor(R.color.bcWhite));
                } else {
                    mSignIn.setBackgroundColor(mSignIn.getResources().getColor(R.color.btnBgDisable));
                    mSignIn.setTextColor(mSignIn.getResources().getColor(R.color.bcLightBlack));
                }
            }
        });
        mCode = findViewById(R.id.login_code);
        // 验证码输入框监听器
        mCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                clearAllErrors();
                String phone = mPhone.getText().toString().trim();
                String smsCode = s.toString().trim();
                if (isValidPhone(phone) && isValidSMSCode(smsCode)) {
                    mSignIn.setBackgroundColor(mSignIn.getResources().getColor(R.color.btnBgNormal));
                    mSignIn.setTextColor(mSignIn.getResources().getColor(R.color.bcWhite));
                } else {
                    mSignIn.setBackgroundColor(mSignIn.getResources().getColor(R.color.btnBgDisable));
                    mSignIn.setTextColor(mSignIn.getResources().getColor(R.color.bcLightBlack));
                }
            }
        });
        Button selectCountryCode = findViewById(R.id.login_select_country_code_button);
        selectCountryCode.setOnClickListener(this);
        mTimeCount = new SMSCountTimer(mSendSMS);
        mParent = findViewById(R.id.login_parent);
        mRegisterFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        mShortAnimTime = mSignIn.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Returning false leaves the touch unconsumed, so the EditText still takes focus and
        // places the cursor normally.
        mPhone.setOnTouchListener((view, event) -> {
            mHasFocus = mPhone;
            return false;
        });
        mCode.setOnTouchListener((view, event) -> {
            mHasFocus = mCode;
            return false;
        });
        // Treats a gap of more than 128dp between the root view and this layout as the soft
        // keyboard being open.
        mParent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int heightDiff = mParent.getRootView().getHeight() - mParent.getHeight();
            if (heightDiff > DpUtils.dp2px(128.0F)) {
                // The 100 ms delay lets the resized layout settle before scrolling. fullScroll can
                // move focus to another view, so focus is handed back to the field last touched.
                mRegisterFormView.postDelayed(() -> {
                    mRegisterFormView.fullScroll(ScrollView.FOCUS_DOWN);
                    if (mHasFocus != null) {
                        mHasFocus.requestFocus();
                    }
                }, 100);
            }
        });
        mCountryPicker = CountryPicker.newInstance(getString(R.string.plz_select_country));
        mCountryPicker.setListener(mCountryPickerListener);
        // Replaces the listener set on the same button earlier, so a tap opens the picker dialog
        // rather than reaching onClick.
        mCountryCode.setOnClickListener((view) -> mCountryPicker.show(getSupportFragmentManager(), null));
    }

    /**
     * Fades the form out or in over the system short animation time and changes its visibility
     * only when the fade ends, so the form stays laid out during the animation.
     * ContentLoadingProgressBar may delay showing or hiding itself to avoid a brief flash.
     */
    private void showProgress(final boolean show) {
        mRegisterFormView.animate().setDuration(mShortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRegisterFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            }
        });
        if (show) {
            mProgressView.show();
        } else {
            mProgressView.hide();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_sign_in_button) {
            // The dial code text is joined directly in front of the number: a code of "44" and a
            // number of "12345" are sent as "4412345".
            String phonePrefix = mCountryCode.getText().toString().trim();
            String phone = mPhone.getText().toString().trim();
            String smsCode = mCode.getText().toString().trim();
            // Checks run in order, so when both fields are invalid only the phone message is
            // shown.
            if (!isValidPhone(phone)) {
                showMessage(getString(R.string.plz_input_phnum));
            } else if (!isValidSMSCode(smsCode)) {
                showMessage(getString(R.string.plz_re_input_code_err));
            } else {
                UserMyself.setCountryCode(mCountryCode.getText().toString());
                onSignIn(phonePrefix + phone, smsCode);
                // Hides the keyboard so it does not cover the progress view while the request
                // runs.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } else if (v.getId() == R.id.login_select_country_code_button) {
            onSelectCountryCode();
        } else if (v.getId() == R.id.login_send_sms_button) {
            String phonePrefix = mCountryCode.getText().toString().trim();
            String phone = mPhone.getText().toString().trim();
            if (!isValidPhone(phone)) {
                showMessage(getString(R.string.plz_input_phnum));
            } else {
                // Greys the button at once, because the phone watcher only restyles it on text
                // edits.
                mSendSMS.setTextColor(mSendSMS.getResources().getColor(R.color.bcLightBlack));
                mSendSMS.setBackgroundResource(R.drawable.shape_send_sms_disable);
                onSendSMSCode(phonePrefix + phone);
                mTimeCount.startTick();
                // Moves the cursor to the code field so the user can type the SMS code straight
                // away.
                mCode.requestFocus();
            }
        }
    }

    private void onSelectCountryCode() {
    }

    /**
     * Nothing on this screen waits for the outcome; the result is left entirely to NetSubscriber.
     */
    public void onSendSMSCode(@NonNull String phone) {
        Api.get().setPhone(phone)
                .compose(new NetTransformer<>())
                .subscribe(new NetSubscriber());
    }

    private void clearAllErrors() {

    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The request runs on the io scheduler and its result arrives on the main thread, so the
     * handlers may touch views. The phone is stored before the call, whether or not verification
     * succeeds.
     */
    public void onSignIn(@NonNull String phone, @NonNull String code) {
        showProgress(true);
        UserMyself.setPhone(phone);
        Api.get().verifyPhone(phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    JsonObject jsonObject = (JsonObject) o;
                    // The response is read as JSON with an "ok" flag. On success, "registered"
                    // decides whether the next step asks for an existing login password or sets a
                    // new one. On failure, the server's "error" text is shown.
                    if (jsonObject.get("ok").getAsBoolean()) {
                        if (jsonObject.get("registered").getAsBoolean()) {
                            UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_SHOULD_INPUT_LOGIN_PASSWD);
                        } else {
                            UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_SHOULD_SET_LOGIN_PASSWD);
                        }
                        // The database is opened for this phone number before the screen finishes.
                        App.initDb(phone);
                        finish();
                    } else {
                        showProgress(false);
                        showMessage(jsonObject.get("error").getAsString());
                    }
                }, (throwable) -> {
                    // Failures of the call itself, and exceptions thrown while reading the
                    // response in the success handler, end up here. Both are reported as a network
                    // problem.
                    showProgress(false);
                    showMessage(getString(R.string.error_network));
                    throwable.printStackTrace();
                });
    }

    /**
     * Only length is checked: after trimming, "1234" fails and "12345" passes, and digits are not
     * required.
     */
    private boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && phone.length() > 4;
    }

    private boolean isValidSMSCode(String smsCode) {
        return !TextUtils.isEmpty(smsCode) && smsCode.matches(SMSCODE_PATTERN);
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_EXIT to the launching activity instead of the default result before
        // closing.
        setResult(LandingActivity.RESULT_EXIT);
        finish();
    }

    /**
     * Closes the picker and shows the chosen dial code on the button. Both sign-in and SMS
     * requests read that text as the number prefix.
     */
    private CountryPickerListener mCountryPickerListener = (name, code, dialCode, flagDrawableResID) -> {
        mCountryPicker.dismiss();
        mCountryCode.setText(dialCode);
    };
}
