/*
 * Chat message actions, each carrying a label read from string resources through the app context
 * when the enum class first initializes; toString returns that label rather than the constant
 * name.
 */
package com.jalsatro.jalsatro_android.modules.chat;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;

public enum ContextMenu {
    COPY(App.getCtx().getString(R.string.copy)),
    FORWARD(App.getCtx().getString(R.string.forward)),
    SAVE(App.getCtx().getString(R.string.save_to_gallery));

    private String label;
    ContextMenu(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
