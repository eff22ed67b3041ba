/*
 * Conversation menu actions, each with a label from a string resource that toString returns. The
 * labels are resolved once, when the enum first loads, through App.getCtx().
 */
package com.jalsatro.jalsatro_android.modules.convs;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;

public enum ConvContextMenu {
    DELETE(App.getCtx().getString(R.string.delete)),
    MUTE(App.getCtx().getString(R.string.mute)),
    UNMUTE(App.getCtx().getString(R.string.unmute));

    private String str;

    ConvContextMenu(String str) {
        this.str = str;
    }

    @Override
    public String toString() {
        return str;
    }
}
