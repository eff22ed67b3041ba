/*
 * Shows one password field whose meaning depends on a mode, and sends the submit button to the
 * matching server call. The mode comes from a deep-link URI authority or from an intent extra. The
 * title setup, the cancel button and the submit handler all switch on that one mode string, so
 * they must use the same constants. Changing a password takes two screens: the first relaunches
 * this activity with the old password as an extra and finishes, and the second sends old and new
 * together. On successful login-side calls, the stored setup status in UserMyself is updated
 * before the screen closes.
 */
package com.jalsatro.jalsatro_android.modules.initial;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.data.netmodels.user.MyProfileBean;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.global.utils.ToastUtils;
import com.jalsatro.jalsatro_android.modules.LandingActivity;
import com.jalsatro.jalsatro_android.widgets.SimpleTextWatcher;
import com.google.gson.JsonObject;

public class LoginPasswordActivity extends BaseActivity {

    public static final String EXTRA_TYPE = "type";

    public static final String TYPE_INPUT_PASS = "input_pass";
    public static final String TYPE_SET_PASS = "set_pass";
    /**
     * Extra that carries the old password from the first reset screen to the second.
     */
    public static final String EXTRA_ORIGIN_PASSWORD = "origin_password";
    public static final String TYPE_RESET_INPUT_ORIGIN = "input_pass_origin";
    public static final String TYPE_RESET_INPUT_NEW = "input_pass_new";
    /**
     * This default holds only when a URI is present and its authority matches neither case below;
     * without a URI it is overwritten by the intent extra.
     */
    private String mType = TYPE_SET_PASS;
    private EditText passEdit;
    private TextView title;
    private Button btn;
    private String mPhone;
    private ProgressDialog mProgressDialog;
    private ScrollView mScroll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);

        mPhone = UserMyself.getPhone();

        // An authority of changeloginpassword starts the two-step reset, setpassword chooses set
        // mode, and any other authority leaves the default set mode.
        Uri uri = getIntent().getData();
        if (uri != null) {
            // from scheme
            String authority = uri.getAuthority();
            switch (authority) {
                case "setpassword": {
                    mType = TYPE_SET_PASS;
                    break;
                }
                case "changeloginpassword": {
                    mType = TYPE_RESET_INPUT_ORIGIN;
                    break;
                }
            }
        } else {
            mType = getIntent().getStringExtra(EXTRA_TYPE);
        }

        passEdit = findViewById(R.id.etPass);
        title = findViewById(R.id.title);
        btn = findViewById(R.id.send);

        switch (mType) {
            case TYPE_INPUT_PASS: {
                title.setText(R.string.action_input_login_pass);
                findViewById(R.id.notifyHaobtc).setVisibility(View.VISIBLE);
                break;
            }
            case TYPE_SET_PASS: {
                title.setText(R.string.action_set_login_pass);
                break;
            }

            case TYPE_RESET_INPUT_ORIGIN: {
                title.setText(R.string.action_input_origin_login_pass);
                break;
            }

            case TYPE_RESET_INPUT_NEW: {
                title.setText(R.string.action_set_new_login_pass);
                break;
            }
        }

        // In the two login-side modes, cancel clears the saved user info and closes every activity
        // in this task's affinity; the reset modes close only this screen.
        findViewById(R.id.cancel).setOnClickListener(v -> {
            switch (mType) {
                case TYPE_SET_PASS:
                case TYPE_INPUT_PASS: {
                    UserMyself.deleteUserInfo();
                    finishAffinity();
                    break;
                }
                case TYPE_RESET_INPUT_ORIGIN:
                case TYPE_RESET_INPUT_NEW: {
                    finish();
                    break;
                }
            }
        });
        btn.setOnClickListener(v -> {
            // The input is trimmed, so whitespace-only input counts as empty and is rejected by
            // isValidPass.
            String pass = passEdit.getText().toString().trim();
            if (!isValidPass(pass)) {
                return;
            }

            switch (mType) {
                case TYPE_INPUT_PASS: {
                    // The dialog is dismissed on both success and error, so it never stays on
                    // screen after the call ends.
                    mProgressDialog.show();
                    Api.get().verifyPassword(pass, mPhone).compose(new NetTransformer<>(JsonObject.class)).subscribe(new NetSubscriber(ret -> {
                        // updateUserModel starts a second request and finishes the activity
                        // itself; the dialog closes as soon as that request is started, not when
                        // the profile arrives.
                        updateUserModel();
                        mProgressDialog.dismiss();
                    }, throwable -> {
                        mProgressDialog.dismiss();
                    }));
                    break;
                }
                case TYPE_SET_PASS: {
                    mProgressDialog.show();
                    Api.get().verifyPassword(pass, mPhone).compose(new NetTransformer<>(JsonObject.class)).subscribe(new NetSubscriber(ret -> {
                        UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_SHOULD_SET_NAME);
                        finish();
                        mProgressDialog.dismiss();
                    }, throwable -> {
                        mProgressDialog.dismiss();
                    }));
                    break;
                }
                case TYPE_RESET_INPUT_ORIGIN: {
                    // Nothing is sent to the server here; the old password goes to the next
                    // instance as an extra, and finishing means back from the new-password screen
                    // does not return to this one.
                    Intent intent2New = createIntent(LoginPasswordActivity.this, TYPE_RESET_INPUT_NEW, pass);
                    startActivity(intent2New);
                    finish();
                    break;
                }
                case TYPE_RESET_INPUT_NEW: {
                    mProgressDialog.show();
                    // The old password is read from this instance's own intent, where the first
                    // step put it through createIntent.
                    Api.get().changeLoginPassword(getIntent().getStringExtra(EXTRA_ORIGIN_PASSWORD), pass).compose(new NetTransformer<>(JsonObject.class)).subscribe(new NetSubscriber(ret -> {
                        ToastUtils.showShort(getString(R.string.action_done));
                        finish();
                        mProgressDialog.dismiss();
                    }, throwable -> {
                        mProgressDialog.dismiss();
                    }));
                    break;
                }
            }
        });

        ((EditText) findViewById(R.id.etPass)).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String pass = s.toString().trim();
                if (isValidPass(pass)) {
                    btn.setBackgroundColor(getResources().getColor(R.color.btnBgNormal));
                    btn.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btn.setBackgroundColor(getResources().getColor(R.color.btnBgDisable));
                    btn.setTextColor(getResources().getColor(R.color.bcMidBlack));
                }
            }
        });

        mScroll = findViewById(R.id.scroll);
        // If the root view height minus the parent height is over 128dp, the layout has shrunk.
        // For example, root 1920px and parent 1100px give 820px, which is over 384px at density 3.
        // The view then scrolls to the bottom after 100 ms.
        findViewById(R.id.parent).getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int visibleHeightDiff = findViewById(R.id.parent).getRootView().getHeight() - findViewById(R.id.parent).getHeight();
            if (visibleHeightDiff > DpUtils.dp2px(128)) {
                // 键盘很可能被弹开了
                mScroll.postDelayed(() -> mScroll.fullScroll(ScrollView.FOCUS_DOWN), 100);
            }
        });

        // Created last; the listeners above use it only when tapped, which happens after onCreate
        // returns.
        mProgressDialog = new ProgressDialog(this);
    }

    /**
     * The setup status starts at SHOULD_SET_NAME, moves to SHOULD_SET_PAYMENT_PASSWD if the
     * profile has a name, and to DONE if a payment password exists. A non-empty nickname replaces
     * the stored name. Example: name empty, nickname set, has_payment_password true gives the
     * nickname and DONE.
     */
    private void updateUserModel() {
        Api.get().getMyProfile().compose(new NetTransformer<>("me", MyProfileBean.class)).subscribe(new NetSubscriber(ret -> {
            MyProfileBean bean = (MyProfileBean) ret;
            MyProfileBean.UserBean user = bean.user;
            BxUtils.syncProfile(user);
            UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_SHOULD_SET_NAME);

            if (!TextUtils.isEmpty(user.name)) {
                UserMyself.setName(user.name);
                UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_SHOULD_SET_PAYMENT_PASSWD);
            }

            if (!TextUtils.isEmpty(user.nickname))
                UserMyself.setName(user.nickname);

            if (user.has_payment_password) {
                UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_DONE);
            }
            finish();
        }));
    }

    /**
     * The only rule is non-empty after trimming; there is no length or character check.
     */
    private boolean isValidPass(String pass) {
        return !TextUtils.isEmpty(pass);
    }

    /**
     * In every mode, back reports RESULT_EXIT to the caller and closes; unlike cancel, it does not
     * clear user info.
     */
    @Override
    public void onBackPressed() {
        setResult(LandingActivity.RESULT_EXIT);
        finish();
    }

    public static Intent createIntent(Context ctx, String type) {
        return createIntent(ctx, type, null);
    }

    /**
     * A null or empty old password is left out, so a second-step screen started this way reads
     * null for EXTRA_ORIGIN_PASSWORD.
     */
    public static Intent createIntent(Context ctx, String type, String originPassword) {
        Intent intent = new Intent(ctx, LoginPasswordActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (!TextUtils.isEmpty(originPassword))
            intent.putExtra(EXTRA_ORIGIN_PASSWORD, originPassword);
        return intent;
    }
}
