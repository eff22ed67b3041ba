/*
 * Acts as a splash and routing screen: after a one-second timer it reads the stored setting status
 * and opens the login or setup screen that is still needed, using request code 1. When that screen
 * returns, onActivityResult re-runs authFlow unless the result is RESULT_EXIT, so the user steps
 * through each setup screen in turn. Once the status is DONE, it starts push, refreshes the
 * profile, opens MainActivity and finishes.
 */
package com.jalsatro.jalsatro_android.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.data.netmodels.user.MyProfileBean;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.push.PushManager;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.modules.initial.LoginPasswordActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class LandingActivity extends BaseActivity {

    /**
     * A count of seconds, because the timer below uses TimeUnit.SECONDS.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1;

    /**
     * Public so that screens started from here can return it and close the landing screen instead
     * of routing again.
     */
    public static final int RESULT_EXIT = 99;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        manage(Observable.timer(SPLASH_DISPLAY_LENGTH, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    authFlow();
                }));
    }

    private void authFlow() {
        // A status that matches no case starts nothing, which leaves this screen showing.
        switch (UserMyself.getSettingStatus()) {
            case UserMyself.SETTINGS_STATUS_SHOULD_LOGIN:
                Router.handle(this, UriCreator.login(), 1);
                break;
            case UserMyself.SETTINGS_STATUS_SHOULD_INPUT_LOGIN_PASSWD:
                Intent inputLoginPass = LoginPasswordActivity.createIntent(this, "input_pass");
                startActivityForResult(inputLoginPass, 1);
                break;
            case UserMyself.SETTINGS_STATUS_SHOULD_SET_NAME:
                Router.handle(this, UriCreator.setUserName(), 1);
                break;
            case UserMyself.SETTINGS_STATUS_SHOULD_SET_PAYMENT_PASSWD:
                Router.handle(this, UriCreator.setPayPass(), 1);
                break;
            case UserMyself.SETTINGS_STATUS_SHOULD_SET_LOGIN_PASSWD:
                Router.handle(this, UriCreator.setPass(), 1);
                break;
            case UserMyself.SETTINGS_STATUS_DONE:
                startPushService();
                updateUserModel();
                openMainActivity();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 更新用户信息
     */
    private void updateUserModel() {
        Api.get().getMyProfile()
                .compose(new NetTransformer<>("me", MyProfileBean.class))
                .subscribe(new NetSubscriber<>(o -> {
                    MyProfileBean bean = o;
                    MyProfileBean.UserBean user = bean.user;

                    // The status is rebuilt from the profile. It starts at SHOULD_SET_NAME, a
                    // non-empty name raises it to SHOULD_SET_PAYMENT_PASSWD, and
                    // has_payment_password sets DONE whatever the name is. For example, an empty
                    // name with a payment password gives DONE.
                    UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_SHOULD_SET_NAME);
                    UserMyself.setUserId(user.id);

                    if (!TextUtils.isEmpty(user.name)) {
                        UserMyself.setName(user.name);
                        UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_SHOULD_SET_PAYMENT_PASSWD);
                    }

                    if (!TextUtils.isEmpty(user.nickname)) {
                        // When both are present the nickname is written last, so it is the stored
                        // name.
                        UserMyself.setName(user.nickname);
                    }

                    if (user.has_payment_password) {
                        UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_DONE);
                        BxUtils.syncProfile(user);
                    }

                    finish();
                }));
    }

    private void startPushService() {
        PushManager.getInstance().connect();
    }

    public void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Uses the same request code 1 as the setup screens, so a result from here also goes to
        // onActivityResult.
        this.startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored. Any result except RESULT_EXIT, including a cancel from the
        // back key, runs authFlow again against the current status.
        if (resultCode == RESULT_EXIT) {
            finish();
        } else {
            authFlow();
        }
    }

}
