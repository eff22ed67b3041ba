package com.jalsatro.jalsatro_android.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.jalsatro.jalsatro_android.data.dao.DaoMaster;
import com.jalsatro.jalsatro_android.data.dao.DaoSession;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.global.network.ReqHeaderInterceptor;
import com.jalsatro.jalsatro_android.global.push.NSChangeIntentService;
import com.jalsatro.jalsatro_android.global.utils.SignOutUtils;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;

import org.greenrobot.greendao.database.Database;

import java.io.File;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class App extends Application {

    private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;

    private static Context ctx;
    private static OkHttpClient okHttpClient;

    public static Gson gson = new Gson();
    /**
     * Sent as Accept-Language by ReqHeaderInterceptor.
     */
    public static String language;
    /**
     * Last active network, kept current by NSChangeIntentService; null when there is none.
     */
    public static NetworkInfo networkInfo;
    /**
     * Null until initDb has opened the signed-in user's database.
     */
    public static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: several classes read it in their static initialisers.
        ctx = getApplicationContext();
        Locale locale = Locale.getDefault();
        language = TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallback());
        startService(NSChangeIntentService.create(this, "App"));

        String phone = UserMyself.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            initDb(phone);
        }
    }

    public static Context getCtx() {
        return ctx;
    }

    /**
     * One client for the whole app: the cookie jar holds the session, and the HTTP cache serves
     * the "only-if-cached" requests of CacheOb.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .cache(new Cache(new File(ctx.getCacheDir(), "http"), HTTP_CACHE_SIZE))
                    .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(ctx)))
                    .addInterceptor(new ReqHeaderInterceptor())
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Each account has its own database, "bx" plus the phone number. SignOutUtils drops its tables
     * but keeps the file, so they are made again here.
     */
    public static void initDb(String phone) {
        Database db = new DaoMaster.DevOpenHelper(ctx, "bx" + phone).getWritableDb();
        DaoMaster.createAllTables(db, true);
        daoSession = new DaoMaster(db).newSession();
    }

    /**
     * With confirm, the prompt is shown on the given activity, or on the current one when null,
     * and the user is signed out only on OK.
     */
    public static void signOut(boolean confirm, String prompt, Activity activity) {
        Activity host = activity != null ? activity : ActivityLifecycleCallback.getActivity();
        if (!confirm || host == null) {
            SignOutUtils.signOut();
            return;
        }
        new AlertDialog.Builder(host)
                .setMessage(prompt)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> SignOutUtils.signOut())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
