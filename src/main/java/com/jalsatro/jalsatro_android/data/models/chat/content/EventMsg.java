package com.jalsatro.jalsatro_android.data.models.chat.content;

import com.jalsatro.jalsatro_android.global.App;

/**
 * Event message body. The display text sits under "text", so own event rows can be read back
 * as a TextMsg.
 */
public class EventMsg {
    private String text;
    private String event;

    public EventMsg(String text, String event) {
        this.text = text;
        this.event = event;
    }

    @Override
    public String toString() {
        return App.gson.toJson(this);
    }
}
