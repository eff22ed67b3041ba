/*
 * Carries one chat message. Its ids, types and timestamp stay as strings, content stays an untyped
 * Gson JsonObject, and sender and receiver are user beans.
 */
package com.jalsatro.jalsatro_android.data.netmodels.chat;

import com.jalsatro.jalsatro_android.data.netmodels.user.MsgUserBean;
import com.google.gson.JsonObject;

public class MsgHolderBean {

    public String id;
    public String target_id;
    public String conv_type;
    public String content_type;
    public String request_id;
    public String prev_id;
    public String created_at;
    public String brief;
    public boolean is_mute;

    public JsonObject content;

    public MsgUserBean sender;
    public MsgUserBean receiver;
}
