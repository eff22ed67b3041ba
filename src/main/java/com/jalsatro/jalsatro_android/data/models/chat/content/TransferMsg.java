/*
 * Parses a transfer body from JSON with App.gson into three string fields exposed through getters;
 * absent keys give null.
 */
package com.jalsatro.jalsatro_android.data.models.chat.content;

import com.jalsatro.jalsatro_android.global.App;

/**
 * Transfer and red packet message body.
 */
public class TransferMsg {
    private String desc;
    private String comment;
    private String action;

    public String getDesc() {
        return desc;
    }

    public String getComment() {
        return comment;
    }

    public String getAction() {
        return action;
    }

    public static TransferMsg fromJson(String str) {
        return App.gson.fromJson(str, TransferMsg.class);
    }
}
