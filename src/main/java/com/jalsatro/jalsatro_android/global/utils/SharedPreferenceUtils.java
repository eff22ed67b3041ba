/*
 * Wraps one private SharedPreferences file, named by the caller and opened from the application
 * context. Each typed setter refuses a null or empty key and returns false. Otherwise it writes
 * synchronously with commit and returns that result. Getters return the caller's default, or null
 * for strings, when the key is missing. Reading a key stored as another type throws
 * ClassCastException.
 */
package com.jalsatro.jalsatro_android.global.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalsatro.jalsatro_android.global.App;

public class SharedPreferenceUtils {

    /**
     * Package-private, so subclasses such as AppPreference and other classes in this package can
     * reach the underlying preferences.
     */
    SharedPreferences sharedPreferences;

    public SharedPreferenceUtils(String sharedPreferenceName) {
        sharedPreferences = App.getCtx().getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * commit blocks until the write finishes and reports whether it succeeded. A null or empty key
     * writes nothing.
     */
    public boolean setString(String key, String value) {
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            result = editor.commit();
        }
        return result;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public boolean setBoolean(String key, boolean value) {
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            result = editor.commit();
        }
        return result;
    }

    public long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public boolean setLong(String key, long value) {
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            result = editor.commit();
        }
        return result;
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public boolean setInt(String key, int value) {
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Unlike the setters, remove does not check the key.
     */
    public boolean remove(String key) {
        return sharedPreferences.edit().remove(key).commit();
    }

    /**
     * apply writes asynchronously and reports no result, unlike the commit used elsewhere in this
     * class.
     */
    public void clear() {
        sharedPreferences.edit().clear().apply();
    }
}
