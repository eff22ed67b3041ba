package com.jalsatro.jalsatro_android;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.google.gson.JsonObject;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.extras.bus.InputTypeBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgLoadBus;
import com.jalsatro.jalsatro_android.extras.bus.NetInfoBus;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.message.MsgSender;
import com.jalsatro.jalsatro_android.global.push.PushManager;
import com.jalsatro.jalsatro_android.global.utils.SharedPreferenceUtils;
import com.jalsatro.stubserver.State;
import com.jalsatro.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-process server stand-in that tests drive the app against, pointed at through the app's
 * "api_pref"/"api_host" setting, and the waits and taps that go with it.
 */
public class AppServer {
    public final State state = new State();
    public final StubServer server = new StubServer(state);

    public AppServer() throws Exception {
        dropSingletons();
        server.start(0);
        new SharedPreferenceUtils("api_pref").setString("api_host", server.host());
        Api.buildApiClient();
    }

    public State.User user(String name, String phone) {
        synchronized (state) {
            State.User user = state.addPeer("private", name);
            user.phone = phone;
            return user;
        }
    }

    /**
     * Leaves the app as a finished sign-in does: session cookie, stored identity, the user's database,
     * a message sender on it, and the push manager the landing screen starts (its loader answers the
     * chat screens' loads).
     */
    public void signIn(State.User user) throws Exception {
        startSession(user);
        Constructor<MsgSender> fresh = MsgSender.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        setStatic(MsgSender.class, "mInstance", fresh.newInstance());
        setStatic(PushManager.class, "mInstance", null);
        PushManager.getInstance();
    }

    /** Leaves the app as the sign-in screens do: session cookie, stored identity and the user's database. */
    public void startSession(State.User user) {
        String session;
        synchronized (state) {
            session = state.startSession(user);
        }
        PersistentCookieJar jar = (PersistentCookieJar) App.getOkHttpClient().cookieJar();
        jar.clear();
        HttpUrl url = HttpUrl.parse(server.host());
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "session=" + session + "; Path=/")));
        UserMyself.setUserId(user.id);
        UserMyself.setPhone(user.phone);
        UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_DONE);
        App.initDb(user.phone);
    }

    /** `from` writes the text to the target: the server stores it and pushes it to the receivers' open sockets. */
    public void send(State.User from, String targetId, String text) {
        JsonObject content = new JsonObject();
        content.addProperty("text", text);
        synchronized (state) {
            server.chat.deliver(from, targetId, "text", content, null, text);
        }
    }

    /** `from` writes the text to the target again until `shown` holds, since the push socket may not be open on the server's side yet. */
    public boolean sendUntil(State.User from, String targetId, String text, BooleanSupplier shown) throws Exception {
        PushManager.getInstance().connect();
        for (int i = 0; i < 5; i++) {
            send(from, targetId, text);
            if (within(2000, shown)) {
                return true;
            }
        }
        return false;
    }

    public void stop() throws Exception {
        server.web.shutdown();
    }

    /**
     * The app's singletons outlive a test (each test has its own application and database): dropped,
     * no earlier test's client, push socket, loader or bus subscriber is left.
     */
    public static void dropSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {PushManager.class, MsgBus.class, MsgLoadBus.class, NetInfoBus.class, InputTypeBus.class}) {
            setStatic(type, "mInstance", null);
        }
        setStatic(App.class, "okHttpClient", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, for at most the given time; answers whether it held. */
    public static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(getMainLooper()).idle();
        }
        return true;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", within(5000, condition));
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

    /** Taps the view as a finger would: the nearest of it and its parents that listens for clicks takes it. */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The RecyclerView row that holds the view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The one activity the app's package manager finds for the intent. */
    public static String screenOf(Intent intent) {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        return found.get(0).activityInfo.name;
    }

    /** A started activity that shows the fragment, as the app's tab screens host theirs. */
    public static ActivityController<AppCompatActivity> host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        controller.setup().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return controller;
    }
}
