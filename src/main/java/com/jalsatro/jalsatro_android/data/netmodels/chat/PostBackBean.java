/*
 * Carries the reply to a posted message: a success flag, the resulting message and an error
 * string.
 */
package com.jalsatro.jalsatro_android.data.netmodels.chat;

public class PostBackBean {

    public boolean ok;
    public MsgHolderBean msg;
    public String error;
}
