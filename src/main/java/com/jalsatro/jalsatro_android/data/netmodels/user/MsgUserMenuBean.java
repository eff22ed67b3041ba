/*
 * One menu entry of a user: display text and the action string it triggers.
 */
package com.jalsatro.jalsatro_android.data.netmodels.user;

import com.jalsatro.jalsatro_android.global.App;

public class MsgUserMenuBean {


    public String desc;
    public String action;

    @Override
    public String toString() {
        // Serialises through the shared App.gson instance, so toString yields this entry as JSON.
        return App.gson.toJson(this);
    }
}
