/*
 * Carries one conversation from a list response. Its type and view type arrive as strings,
 * alongside the mute flag, unread count, last deleted message id, display fields, peer user and
 * per-conversation action strings.
 */
package com.jalsatro.jalsatro_android.data.netmodels.chat;

import com.jalsatro.jalsatro_android.data.netmodels.user.MsgUserBean;
import com.jalsatro.jalsatro_android.global.App;

public class ConvBean {

    public long id;
    public String conv_type;
    public boolean is_mute;
    public long last_delete_msg_id;
    public int unread_count;
    public ActionsBean actions;
    public String time;
    public String view_type;
    public String avatar_url;
    public String title;
    public String desc;
    public MsgUserBean peer;

    public static class ActionsBean {

        public String mute;
        public String unmute;
        public String delete;
        public String open;

        @Override
        public String toString() {
            // Serializes the four action strings to JSON through the shared App.gson instance.
            return App.gson.toJson(this);
        }
    }
}
