/*
 * Wraps a message-list response: a success flag and the messages.
 */
package com.jalsatro.jalsatro_android.data.netmodels.chat;

import java.util.List;

public class MsgListBean {

    public boolean ok;
    public List<MsgHolderBean> msgs;
}
