/*
 * Walks a new phone through sign-in, password, name and payment password. Each step is built from
 * the intent LandingActivity starts for a result. nextStep hands the previous step's result back
 * to the landing screen, so it routes on the stored setting status to the next screen. The
 * statuses seen are 3 after the SMS sign-in, 0 after the password, 1 after the name and 2 after
 * the payment password. Other tests cover a wrong SMS code, the terms page, and the three-screen
 * payment password change reached by deep link.
 */
package com.jalsatro.jalsatro_android.modules.initial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.modules.LandingActivity;
import com.jalsatro.jalsatro_android.modules.webview.WebviewActivity;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in of a new phone against the server stand-in, each step opened the way LandingActivity's
 * authFlow opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SignInFlowTest {

    /**
     * The form's "+1" prefix plus the typed "5551234" gives this number.
     */
    private static final String PHONE = "+15551234";

    private AppServer app;
    private Activity landing;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        // Clearing the stored user makes the landing screen start signed out. Until a sign-in
        // succeeds, the status reads -1.
        UserMyself.deleteUserInfo();
        landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void newPhoneSignsInUpToStatus2() throws Exception {
        Activity login = nextStep();
        sendCode(login);
        type(login, R.id.login_code, app.server.accounts.lastCode(PHONE));
        login.findViewById(R.id.login_sign_in_button).performClick();
        AppServer.await(login::isFinishing);
        // Status 3 routes the landing screen to the password screen.
        assertEquals(3, UserMyself.getSettingStatus());

        Activity setPass = nextStep();
        assertTrue(setPass instanceof LoginPasswordActivity);
        type(setPass, R.id.etPass, "secret");
        setPass.findViewById(R.id.send).performClick();
        AppServer.await(setPass::isFinishing);
        // Status 0 routes the landing screen to the name screen.
        assertEquals(0, UserMyself.getSettingStatus());

        Activity setName = nextStep();
        assertTrue(setName instanceof SetNameActivity);
        type(setName, R.id.user_name, "Alice");
        setName.findViewById(R.id.submit).performClick();
        AppServer.await(setName::isFinishing);
        // Status 1 routes the landing screen to the payment password screen.
        assertEquals(1, UserMyself.getSettingStatus());

        Activity setPayPass = nextStep();
        assertTrue(setPayPass instanceof SetPayPassActivity);
        type(setPayPass, R.id.user_pay_pass, "123456");
        setPayPass.findViewById(R.id.submit).performClick();
        AppServer.await(setPayPass::isFinishing);
        assertEquals(2, UserMyself.getSettingStatus());
        assertEquals("Alice", UserMyself.getName());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        Activity login = nextStep();
        sendCode(login);
        // Picks a six-digit code that differs from the one issued, so the code is wrong whatever
        // the server chose.
        String wrong = "000000".equals(app.server.accounts.lastCode(PHONE)) ? "111111" : "000000";
        type(login, R.id.login_code, wrong);
        login.findViewById(R.id.login_sign_in_button).performClick();
        AppServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The status stays -1, so the failed attempt stored nothing.
        assertEquals(-1, UserMyself.getSettingStatus());
    }

    @Test
    public void termsButtonOpensTheTermsPage() throws Exception {
        Activity setName = Robolectric.buildActivity(SetNameActivity.class).setup().get();
        setName.findViewById(R.id.register_already_registered_button).performClick();
        Intent terms = shadowOf(setName).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), AppServer.screenOf(terms));
        WebView page = Robolectric.buildActivity(WebviewActivity.class, terms).setup().get().findViewById(R.id.webview);
        // The page loaded is the API host followed by "/api/v1/tos".
        assertEquals(Api.getHost() + "/api/v1/tos", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void payPasswordChangeAsksForTheCurrentThenTheNewOneTwice() throws Exception {
        State.User ann = app.user("Ann", "+15550109");
        // Setting the user's current payment password on the server lets the first step check it.
        ann.payPassword = "123456";
        app.signIn(ann);
        // The change starts from the deep link. Each later step is built from the intent the step
        // before it started.
        Activity current = changeStep(new Intent(Intent.ACTION_VIEW, Uri.parse("jalsatro://changepaymentpassword")),
                "Enter your current payment password", "123456");
        Activity fresh = changeStep(shadowOf(current).getNextStartedActivity(), "Enter a new payment password", "654321");
        Activity again = changeStep(shadowOf(fresh).getNextStartedActivity(), "Enter the new payment password again", "654321");
        AppServer.await(again::isFinishing);
        // The server holds the new password only after all three screens are submitted.
        assertEquals("654321", ann.payPassword);
    }

    /** Opens a step of the payment password change, checks what it asks for, and submits the password. */
    private static Activity changeStep(Intent intent, String asks, String password) {
        Activity step = Robolectric.buildActivity(SetPayPassActivity.class, intent).setup().get();
        // Each step shows its prompt in the same text view, so the prompt tells which of the three
        // steps is showing.
        assertEquals(asks, ((TextView) step.findViewById(R.id.bitchat_set_account)).getText().toString());
        type(step, R.id.user_pay_pass, password);
        step.findViewById(R.id.submit).performClick();
        return step;
    }

    /** Types the number (after the form's "+1") and asks for the SMS code. */
    private void sendCode(Activity login) throws Exception {
        type(login, R.id.login_phone, "5551234");
        login.findViewById(R.id.login_send_sms_button).performClick();
        // Waits until the server has issued a code for the full number.
        AppServer.await(() -> app.server.accounts.lastCode(PHONE) != null);
    }

    /**
     * Hands the last step's result back to the landing screen (the first time, waits for its
     * splash timer), then starts the activity it routes to.
     */
    private Activity nextStep() throws Exception {
        ShadowActivity shadow = shadowOf(landing);
        // The shadow's list is peeked first: if a step was already started, it is consumed and
        // RESULT_CANCELED is delivered for it, so the landing screen can route again.
        ShadowActivity.IntentForResult last = shadow.peekNextStartedActivityForResult();
        if (last != null) {
            shadow.getNextStartedActivityForResult();
            shadow.receiveResult(last.intent, Activity.RESULT_CANCELED, null);
        }
        // On the first call, this also waits out the landing screen's splash timer.
        AppServer.await(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.peekNextStartedActivityForResult().intent;
        // The activity class comes from the intent's target, so the step is built as the type the
        // landing screen chose.
        Class<? extends Activity> type = Class.forName(AppServer.screenOf(intent)).asSubclass(Activity.class);
        // A copy, since building sets its component and receiveResult must find the intent as sent.
        return Robolectric.buildActivity(type, new Intent(intent)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
