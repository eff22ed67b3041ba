/*
 * Keeps the signed-in user's profile fields and setup progress in one shared-preferences store
 * opened under the prefix "usermodel". The store is reached only through static getters and
 * setters. Every value is read or written straight through the single static SharedPreferenceUtils
 * instance, so this class keeps no copy of its own. The integer settings status records which
 * setup step is pending, and deleteUserInfo calls clear on the same store.
 */
package com.jalsatro.jalsatro_android.data.models;

import com.jalsatro.jalsatro_android.global.utils.SharedPreferenceUtils;

public class UserMyself {
    private static final String SP_FILE_PREFIX = "usermodel";
    private static final String SP_NAME = "username";
    private static final String SP_PHONE = "phonenum";
    private static final String SP_NICKNAME = "nickname";
    private static final String SP_USER_ID = "uid";
    private static final String SP_AVATAR = "avatar";
    private static final String SP_SETTINGS_STATUS = "status";
    private static final String SP_COUNTRY_CODE = "country_code";
    /**
     * Setup-step codes stored under SP_SETTINGS_STATUS are not numbered in step order: DONE is 2
     * while the login-password steps are 3 and 4. Compare them by equality, never by range.
     */
    public static final int SETTINGS_STATUS_SHOULD_LOGIN = -1;
    public static final int SETTINGS_STATUS_SHOULD_SET_NAME = 0;
    public static final int SETTINGS_STATUS_SHOULD_SET_PAYMENT_PASSWD = 1;
    public static final int SETTINGS_STATUS_DONE = 2;
    public static final int SETTINGS_STATUS_SHOULD_SET_LOGIN_PASSWD = 3;
    public static final int SETTINGS_STATUS_SHOULD_INPUT_LOGIN_PASSWD = 4;

    /**
     * Created when the class is first loaded and shared by every accessor below, so all of them
     * touch the same store.
     */
    private static SharedPreferenceUtils sharedPreference = new SharedPreferenceUtils(SP_FILE_PREFIX);

    public static String getName() {
        return sharedPreference.getString(SP_NAME);
    }

    public static void setName(String name) {
        sharedPreference.setString(SP_NAME, name);
    }

    public static String getAvatar() {
        return sharedPreference.getString(SP_AVATAR);
    }

    public static void setAvatar(String avatar) {
        sharedPreference.setString(SP_AVATAR, avatar);
    }

    public static String getNickName() {
        return sharedPreference.getString(SP_NICKNAME);
    }

    public static void setPhone(String phone) {
        sharedPreference.setString(SP_PHONE, phone);
    }

    public static String getPhone() {
        return sharedPreference.getString(SP_PHONE);
    }

    public static void setNickName(String nickName) {
        sharedPreference.setString(SP_NICKNAME, nickName);
    }

    /**
     * Passes SETTINGS_STATUS_SHOULD_LOGIN (-1) as the fallback, so a store with no status written
     * yet is meant to read as needing login.
     */
    public static int getSettingStatus() {
        return sharedPreference.getInt(SP_SETTINGS_STATUS, SETTINGS_STATUS_SHOULD_LOGIN);
    }

    public static void setSettingStatus(int status) {
        sharedPreference.setInt(SP_SETTINGS_STATUS, status);
    }

    public static String getUserId() {
        return sharedPreference.getString(SP_USER_ID);
    }

    public static void setUserId(String uid) {
        sharedPreference.setString(SP_USER_ID, uid);
    }

    /**
     * Clears the one store that holds every field above, including the settings status, not only
     * the identity fields.
     */
    public static void deleteUserInfo() {
        sharedPreference.clear();
    }

    public static void setCountryCode(String countryCode) {
        sharedPreference.setString(SP_COUNTRY_CODE, countryCode);
    }

    public static String getCountryCode() {
        return sharedPreference.getString(SP_COUNTRY_CODE);
    }
}
