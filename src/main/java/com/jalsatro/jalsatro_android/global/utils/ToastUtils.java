/*
 * Shows a short toast through the application context, so callers need no Activity.
 */
package com.jalsatro.jalsatro_android.global.utils;

import android.widget.Toast;

import com.jalsatro.jalsatro_android.global.App;

public class ToastUtils {

    private ToastUtils() {

    }

    public static void showShort(String str) {
        Toast.makeText(App.getCtx(), str, Toast.LENGTH_SHORT).show();
    }

}
