/*
 * Reads the distribution channel name from the app's manifest meta-data and falls back to a fixed
 * default.
 */
package com.jalsatro.jalsatro_android.global.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {

    private static final String META_CHANNEL = "CHANNEL";
    private static final String DEFAULT_CHANNEL = "official";

    private ChannelUtil() {

    }

    /**
     * The distribution channel from the manifest's "CHANNEL" meta-data, or "official" when none is
     * set. Never null.
     */
    public static String getChannel(Context ctx) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString gives null for a missing key or a non-string value, and either case
            // falls through to the default.
            if (info.metaData != null && info.metaData.getString(META_CHANNEL) != null) {
                return info.metaData.getString(META_CHANNEL);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The error is only printed, and the default is returned.
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }
}
