/*
 * Parses an article message body from JSON into four string fields read through getters; a key
 * missing from the JSON leaves its field null.
 */
package com.jalsatro.jalsatro_android.data.models.chat.content;

import com.jalsatro.jalsatro_android.global.App;

/**
 * Article message body, keys title/desc/background/action as MsgSender posts them.
 */
public class ArticleMsg {
    private String title;
    private String desc;
    private String background;
    private String action;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getBackground() {
        return background;
    }

    public String getAction() {
        return action;
    }

    /**
     * Gson maps by field name, so each field name must equal its JSON key.
     */
    public static ArticleMsg fromJson(String str) {
        return App.gson.fromJson(str, ArticleMsg.class);
    }
}
