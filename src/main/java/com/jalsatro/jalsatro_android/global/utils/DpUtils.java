package com.jalsatro.jalsatro_android.global.utils;

import android.content.res.Resources;

public class DpUtils {

    private DpUtils() {

    }

    /**
     * Uses the system display metrics, so it works in static initialisers before any view exists.
     * Rounds to the nearest pixel, but a positive size never becomes 0.
     */
    public static int dp2px(float dp) {
        int px = (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
        return px == 0 && dp > 0 ? 1 : px;
    }
}
