/*
 * Holds one eagerly created preference wrapper over the file named app_pref, shared by the whole
 * process.
 */
package com.jalsatro.jalsatro_android.global.utils;

public class AppPreference extends SharedPreferenceUtils {

    private static final String DEFAULT_PREFERENCE_NAME = "app_pref";
    private static AppPreference mInstance = new AppPreference();
    private AppPreference() {
        super(DEFAULT_PREFERENCE_NAME);
    }

    public static AppPreference getInstance() {
        return mInstance;
    }
}
