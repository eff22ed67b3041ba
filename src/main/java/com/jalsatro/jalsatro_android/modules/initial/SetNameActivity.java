/*
 * Takes a user name, checks it on the device, sends it to the server and records the next setup
 * step. Typing runs the name through isValidUserName, but that only changes the submit button's
 * colours. submit runs the same check before calling Api.setUsername; in its callback it stores
 * the name, sets the setting status to the payment-password step and finishes. Cancel deletes the
 * stored user info and closes the task's activities, while Back reports
 * LandingActivity.RESULT_EXIT to the caller.
 */
package com.jalsatro.jalsatro_android.modules.initial;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.modules.LandingActivity;
import com.jalsatro.jalsatro_android.widgets.SimpleTextWatcher;
import com.google.gson.JsonObject;

public class SetNameActivity extends BaseActivity {
    private static final String TAG = SetNameActivity.class.getSimpleName();

    private Button mSubmit;
    private EditText mUserName;
    private ScrollView mScroll;
    private View mParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_name);

        // Opens the /api/v1/tos path on Api.getHost() in a web view through Router.
        findViewById(R.id.register_already_registered_button).setOnClickListener(view -> Router.handle(this, UriCreator.webview(Api.getHost() + "/api/v1/tos")));

        mUserName = findViewById(R.id.user_name);
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(view -> submit(view));

        // finishAffinity closes this activity together with the ones below it in the task that
        // share its affinity, after the stored user info is deleted.
        findViewById(R.id.cancel).setOnClickListener(view -> {
            UserMyself.deleteUserInfo();
            finishAffinity();
        });

        mUserName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field instead of s and trims it, so a name of only spaces such as "  "
                // counts as empty and gets the disabled colours. The button keeps its click
                // listener, so submit has to check again.
                String userName = mUserName.getText().toString().trim();
                if (isValidUserName(userName)) {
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
            // The root view's height minus the parent's height is taken as the area the keyboard
            // covers. More than 128 dp counts as the keyboard being open.
            int heightDiff = mParent.getRootView().getHeight() - mParent.getHeight();
            if (heightDiff > DpUtils.dp2px(128.0F)) {
                // The scroll is posted with a 100 ms delay, so it runs after the current layout
                // pass and not inside the listener.
                mScroll.postDelayed(() -> mScroll.fullScroll(ScrollView.FOCUS_DOWN), 100L);
            }
        });

    }

    public void submit(View view) {
        String userName = mUserName.getText().toString().trim();
        if (isValidUserName(userName)) {
            // Nothing is sent for an invalid name. The stored name and setting status change only
            // inside the callback given to NetSubscriber, which then closes the screen.
            Api.get().setUsername(userName).compose(new NetTransformer<>(JsonObject.class)).subscribe(new NetSubscriber(bean -> {
                UserMyself.setName(userName);
                UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_SHOULD_SET_PAYMENT_PASSWD);
                finish();
            }));
        }
    }

    /**
     * A name is valid when it is non-empty and every char passes isPrintableAscii. For example,
     * "Bob 2" is valid and "José" fails on the é.
     */
    private boolean isValidUserName(String userName) {
        if (!TextUtils.isEmpty(userName) && isPrintableAsciiOnly(userName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for space through tilde (0x20 to 0x7E), plus carriage return and line feed. Tab
     * and any non-ASCII char return false.
     */
    public static boolean isPrintableAscii(char c) {
        return ' ' <= c && c <= '~' || c == '\r' || c == '\n';
    }

    /**
     * Stops at the first char that fails. An empty sequence returns true, which is why
     * isValidUserName also checks for emptiness.
     */
    public static boolean isPrintableAsciiOnly(final CharSequence sequence) {
        final int length = sequence.length();
        for (int i = 0; i < length; i++)
            if (!isPrintableAscii(sequence.charAt(i))) {
                return false;
            }
        return true;
    }

    /**
     * Back does more than pop this screen: it sets LandingActivity.RESULT_EXIT as the result for
     * whichever activity started it for a result.
     */
    @Override
    public void onBackPressed() {
        setResult(LandingActivity.RESULT_EXIT);
        finish();
    }
}
