/*
 * Message event sent on MsgBus: a what code says what happened and decides which payload is set,
 * either one MsgHolderModel, a list of them, or neither, plus the LoadParams that started it.
 */
package com.jalsatro.jalsatro_android.extras.bus;

import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;

import java.util.List;

public class MsgEvent {


    /**
     * Codes 1 to 3 mark incoming messages: one, a new list, or an older page.
     */
    public static final int MSG_SINGLE_COMING = 1;
    public static final int MSG_LIST_COMING = 2;
    public static final int MSG_OLD_LIST_COMING = 3;

    /**
     * Codes 4 to 6 follow an outgoing message from sending to sent or failed.
     */
    public static final int MSG_SENDING = 4;
    public static final int MSG_SENT = 5;
    public static final int MSG_SENT_FAILED = 6;

    public static final int MSG_NO_MORE_OLD = 7;

    public static final int NEW_MSG_COMING = 8;

    /**
     * Stays -1 only if no constructor sets it; each one here does.
     */
    private int mWhat = -1;

    private LoadParams mLoadParams;
    private MsgHolderModel mMsgHolder;
    private List<MsgHolderModel> mMsgHolderList;

    /**
     * Code only; getters for load params and payloads return null.
     */
    public MsgEvent(int what) {
        this.mWhat = what;
    }

    /**
     * Single message payload, for example MSG_SINGLE_COMING or the sending codes; the list stays
     * null.
     */
    public MsgEvent(int what, MsgHolderModel msgHolderModel, LoadParams loadParams) {
        this.mWhat = what;
        this.mMsgHolder = msgHolderModel;
        this.mLoadParams = loadParams;
    }

    /**
     * No message payload, for example MSG_NO_MORE_OLD with the params of the load that found
     * nothing.
     */
    public MsgEvent(int what, LoadParams loadParams) {
        this.mWhat = what;

        this.mLoadParams = loadParams;
    }

    /**
     * List payload, for example MSG_LIST_COMING or MSG_OLD_LIST_COMING; the single message stays
     * null.
     */
    public MsgEvent(int what, List<MsgHolderModel> msgModelList, LoadParams loadParams) {
        this.mWhat = what;
        this.mMsgHolderList = msgModelList;
        this.mLoadParams = loadParams;
    }

    public LoadParams getLoadParams() {
        return this.mLoadParams;
    }

    public MsgHolderModel getMsgHolder() {
        return this.mMsgHolder;
    }

    public List<MsgHolderModel> getMsgHolderList() {
        return this.mMsgHolderList;
    }

    /**
     * Replaces the single message after construction, leaving code and list unchanged.
     */
    public void setMsg(MsgHolderModel msgHolderModel) {
        this.mMsgHolder = msgHolderModel;
    }

    public int getWhat() {
        return this.mWhat;
    }
}
