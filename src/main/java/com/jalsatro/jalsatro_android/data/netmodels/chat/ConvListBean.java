/*
 * Wraps a conversation-list response with a success flag, a header holding title, subtitle and
 * action, and the conversations.
 */
package com.jalsatro.jalsatro_android.data.netmodels.chat;

import java.util.List;

public class ConvListBean {

    public boolean ok;
    public HeaderBean header;
    public List<ConvBean> convs;

    public static class HeaderBean {

        public String title;
        public String subtitle;
        public String action;
    }

}
