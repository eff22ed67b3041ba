/*
 * Text message body held as a single string, serialized to and parsed from JSON under the key
 * "text" through the app's shared Gson instance.
 */
package com.jalsatro.jalsatro_android.data.models.chat.content;

import com.jalsatro.jalsatro_android.global.App;

public class TextMsg {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextMsg(String text) {
        this.text = text;
    }

    public static TextMsg fromJson(String str) {
        return App.gson.fromJson(str, TextMsg.class);
    }

    @Override
    public String toString() {
        return App.gson.toJson(this);
    }
}
