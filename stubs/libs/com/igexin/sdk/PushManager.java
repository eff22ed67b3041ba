package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Getui push SDK (not served here): no push server is reached. The alias bound to
 * this device is kept in the SharedPreferences file "igexin_push" under "alias" until it is
 * unbound.
 */
public class PushManager {

    private static final String PREFS = "igexin_push";
    private static final String KEY_ALIAS = "alias";

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public boolean bindAlias(Context context, String alias) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ALIAS, alias).commit();
    }

    /**
     * Unbinds only when alias is the bound one; isSelf (this device only, or every device bound to
     * the alias) makes no difference here as there is just this device.
     */
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!alias.equals(prefs.getString(KEY_ALIAS, null))) {
            return false;
        }
        return prefs.edit().remove(KEY_ALIAS).commit();
    }
}
