/*
 * Callback that both input fragments call when their switch button is tapped.
 */
package com.jalsatro.jalsatro_android.modules.chat.input;

import android.view.View;

public interface OnSwitchListener {
    int INPUT_FRAGMENT_TYPE_NORMAL = 0;
    int INPUT_FRAGMENT_TYPE_VENDOR = 1;

    void onInputSwitch(View v, int type);
}
