package com.jalsatro.jalsatro_android.modules.transfer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.utils.SharedPreferenceUtils;
import com.jalsatro.stubserver.State;
import com.jalsatro.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-process server the wallet tests drive the app against, with two users who hold payment passwords. */
class WalletServer {
    final State state = new State();
    final StubServer server = new StubServer(state);
    final State.User alice;
    final State.User bob;

    WalletServer() throws Exception {
        server.start(0);
        alice = user("Alice", "123456", "0.05");
        bob = user("Bob", "654321", "0");
        new SharedPreferenceUtils("api_pref").setString("api_host", server.host());
        Api.buildApiClient();
    }

    private State.User user(String name, String payPassword, String btc) {
        State.User u = state.addPeer("private", name);
        u.payPassword = payPassword;
        u.balance = new BigDecimal(btc);
        return u;
    }

    /** Puts the user's session cookie into the app's cookie jar, as sign-in does. */
    void signIn(State.User user) {
        PersistentCookieJar jar = (PersistentCookieJar) App.getOkHttpClient().cookieJar();
        jar.clear();
        HttpUrl url = HttpUrl.parse(server.host());
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "session=" + state.startSession(user) + "; Path=/")));
    }

    void stop() throws Exception {
        server.web.shutdown();
    }

    /** Runs the main looper until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Taps the digits on the password pad of the popup last shown. */
    static PopupWindow typePassword(String digits) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (char c : digits.toCharArray()) {
            key(popup.getContentView(), String.valueOf(c)).performClick();
        }
        return popup;
    }

    private static View key(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = key(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
