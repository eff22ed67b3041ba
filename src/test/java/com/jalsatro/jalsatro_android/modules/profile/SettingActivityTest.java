/*
 * Tests the settings screen and holds the isOn and switchOf helpers, which
 * AccountSecurityActivityTest also uses. setUp signs in Ann on a fresh AppServer. Switch tests
 * click a row and poll the server's list with isOn. Sign-out tests go through the signOut helper,
 * which records the session cookie before signing out and waits until the server no longer knows
 * it. They then check the local state that was cleared, and that pushes still arrive after signing
 * in again.
 */
package com.jalsatro.jalsatro_android.modules.profile;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.modules.LandingActivity;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import okhttp3.HttpUrl;
import rx.Observable;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SettingActivityTest {
    private AppServer app;
    private State.User ann;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        ann = app.user("Ann", "+15550104");
        app.signIn(ann);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** is_on of the switch row `desc` in the list the server gives now. */
    static boolean isOn(Observable<Response<JsonObject>> list, String desc) {
        // Blocks on the first response and reads its "actions" array; each element has a "desc"
        // label and an "is_on" flag.
        JsonArray actions = list.toBlocking().first().body().getAsJsonArray("actions");
        for (JsonElement e : actions) {
            if (desc.equals(e.getAsJsonObject().get("desc").getAsString())) {
                return e.getAsJsonObject().get("is_on").getAsBoolean();
            }
        }
        // No row carries that label; the label becomes the failure message.
        throw new AssertionError(desc);
    }

    /** The switch of the row that shows `desc`. */
    static SwitchCompat switchOf(android.app.Activity activity, String desc) throws Exception {
        // The rows load asynchronously, so this waits until a row with the label is present.
        AppServer.await(() -> AppServer.findText(activity.findViewById(R.id.actions), desc) != null);
        ViewGroup row = (ViewGroup) AppServer.findText(activity.findViewById(R.id.actions), desc).getParent();
        // Takes the row's third child (index 2) as its switch, so the row layout must keep the
        // switch in that place.
        return (SwitchCompat) row.getChildAt(2);
    }

    @Test
    public void switchRowTurnsTheSettingOffOnTheServer() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat sw = switchOf(activity, "Others may add me to groups");
        sw.performClick();
        // The setting changes asynchronously after the click, so the server's list is polled until
        // the row reads off.
        AppServer.await(() -> !isOn(Api.get().setting(Api.NETWORK_VALUE), "Others may add me to groups"));
    }

    /** Signs out from the settings screen and waits until the server has ended the session. */
    private void signOut() throws Exception {
        // Takes the value of the first cookie held for the server, read before signing out, so the
        // session can be looked up on the server afterwards.
        String session = App.getOkHttpClient().cookieJar().loadForRequest(HttpUrl.parse(app.server.host())).get(0).value();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.btn_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the server no longer maps that session to a user, meaning the sign-out
        // request was handled.
        AppServer.await(() -> app.state.userOfSession(session) == null);
    }

    @Test
    public void signOutEndsTheSessionAndClearsTheUser() throws Exception {
        // Parsed before signing out so it can be used to look up the cookies that stay stored
        // afterwards.
        HttpUrl url = HttpUrl.parse(app.server.host());
        signOut();
        // Sign-out starts the landing screen through the application context.
        assertEquals(LandingActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserMyself.getUserId() == null || UserMyself.getUserId().isEmpty());
        // A new cookie jar reads the stored cookies back from shared preferences, so an empty
        // result shows nothing was kept on disk.
        assertTrue(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getCtx())).loadForRequest(url).isEmpty());
        // Signing in again with the same phone finds the dropped tables made again.
        App.initDb("+15550104");
        // The message user table is empty after the database is opened again for the same phone.
        assertTrue(App.daoSession.getMsgUserModelDao().loadAll().isEmpty());
    }

    /** A message that comes while signed out is not pushed to the old session's socket, so the push works after signing in again. */
    @Test
    public void pushWorksAfterSigningInAgainPastAMessageWhileSignedOut() throws Exception {
        State.User bob = app.user("Bob", "+15550105");
        // Robolectric's shadow lets the test read every notification the app has posted.
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // sendUntil must answer true, meaning the condition held: the "before" message was shown
        // as a notification.
        assertTrue(app.sendUntil(bob, ann.id, "before", () -> isNotified(notifications, "before")));
        signOut();
        // A second left for a push to reach the signed-out app.
        app.send(bob, ann.id, "while signed out");
        // The condition is never true, so this waits the full 1000 ms.
        AppServer.within(1000, () -> false);

        // Signed in again, the landing screen connects the push and opens the main screen.
        app.startSession(ann);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The landing screen finishes once it has moved on to the main screen.
        AppServer.await(landing::isFinishing);
        assertTrue(app.sendUntil(bob, ann.id, "after sign-in again", () -> isNotified(notifications, "after sign-in again")));
    }

    private static boolean isNotified(ShadowNotificationManager notifications, String text) {
        // String.valueOf turns a missing content text into the string "null", which never equals a
        // real message text.
        return notifications.getAllNotifications().stream().anyMatch(n -> text.equals(String.valueOf(shadowOf(n).getContentText())));
    }
}
