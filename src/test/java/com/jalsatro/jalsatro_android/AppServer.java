package com.jalsatro.jalsatro_android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.utils.SharedPreferenceUtils;
import com.jalsatro.stubserver.State;
import com.jalsatro.stubserver.StubServer;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-process server stand-in that tests drive the app against, pointed at through the app's
 * "api_pref"/"api_host" setting, and the waits that go with it.
 */
public class AppServer {
    public final State state = new State();
    public final StubServer server = new StubServer(state);

    public AppServer() throws Exception {
        server.start(0);
        new SharedPreferenceUtils("api_pref").setString("api_host", server.host());
        Api.buildApiClient();
    }

    public State.User user(String name, String phone) {
        State.User user = state.addPeer("private", name);
        user.phone = phone;
        return user;
    }

    /** Leaves the app as a finished sign-in does: session cookie, stored identity and the user's database. */
    public void signIn(State.User user) {
        PersistentCookieJar jar = (PersistentCookieJar) App.getOkHttpClient().cookieJar();
        jar.clear();
        HttpUrl url = HttpUrl.parse(server.host());
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "session=" + state.startSession(user) + "; Path=/")));
        UserMyself.setUserId(user.id);
        UserMyself.setPhone(user.phone);
        UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_DONE);
        App.initDb(user.phone);
    }

    public void stop() throws Exception {
        server.web.shutdown();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The view under root that shows the text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
