/*
 * Signs the user out by sending the server's sign-out request in the background and then wiping
 * local state at once. clear() unbinds the push alias, empties stored cookies, drops the per-phone
 * database tables, deletes the cache directory, erases the saved user info and preferences, and
 * then starts LandingActivity in a fresh task.
 */
package com.jalsatro.jalsatro_android.global.utils;

import android.content.Intent;
import android.util.Log;

import com.jalsatro.jalsatro_android.data.dao.DaoMaster;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.modules.LandingActivity;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.igexin.sdk.PushManager;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignOutUtils {

    private static final String TAG = "SignOut";

    private SignOutUtils() {

    }

    /**
     * Local data is cleared without waiting for the request, and a request failure is only
     * printed, so the user is signed out locally either way.
     */
    public static void signOut() {
        Api.get().signOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {

                }, throwable -> {
                    throwable.printStackTrace();
                });

        clear();
    }

    private static void clear() {
        // The user id here and the phone in the database name are read before
        // UserMyself.deleteUserInfo runs further down.
        PushManager.getInstance().unBindAlias(App.getCtx(), UserMyself.getUserId() + "", false);

        // 清除 cookies
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getCtx()));
        cookieJar.clear();
        Log.d(TAG, "clear cookie");

        // 清除数据库
        try {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(App.getCtx(), "bx" + UserMyself.getPhone());
            // Passing true drops only the tables that exist, and any failure is caught so the
            // steps after it still run.
            DaoMaster.dropAllTables(helper.getWritableDb(), true);
            helper.close();
            Log.d(TAG, "db table drop");
        } catch (Exception e) {
            e.printStackTrace();
        }

        deleteCache();
        Log.d(TAG, "clear cache");

        // 清除本地存储的个人信息
        UserMyself.deleteUserInfo();
        Log.d(TAG, "clear KV store");

        AppPreference.getInstance().clear();
        Log.d(TAG, "clear appPreference store");

        Intent intent = new Intent(App.getCtx(), LandingActivity.class);
        // NEW_TASK is required because the start comes from the application context, and
        // CLEAR_TASK removes the screens already on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getCtx().startActivity(intent);
    }


    public static void deleteCache() {
        try {
            File dir = App.getCtx().getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first and stops at the first child that fails, returning false and leaving
     * later entries in place. A null argument, or a path that is neither a file nor a directory,
     * returns false. The argument itself is deleted last, so deleteCache also removes the cache
     * directory.
     */
    public static boolean deleteDir(File dir) {
        if (null == dir) {
            return false;
        }

        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
