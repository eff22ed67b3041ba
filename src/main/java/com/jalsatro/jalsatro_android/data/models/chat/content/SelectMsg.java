package com.jalsatro.jalsatro_android.data.models.chat.content;

import com.jalsatro.jalsatro_android.global.App;

import java.util.List;

/**
 * Select message body: a text and the choices offered under it.
 */
public class SelectMsg {
    private String text;
    private List<SelectBean> select;

    public String getText() {
        return text;
    }

    public List<SelectBean> getSelect() {
        return select;
    }

    public static SelectMsg fromJson(String str) {
        return App.gson.fromJson(str, SelectMsg.class);
    }

    /**
     * One choice: its label and the URI routed on tap.
     */
    public static class SelectBean {
        private String desc;
        private String action;

        public String getDesc() {
            return desc;
        }

        public String getAction() {
            return action;
        }
    }
}
