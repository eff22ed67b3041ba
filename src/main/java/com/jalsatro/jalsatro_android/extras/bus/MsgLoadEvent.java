/*
 * Load request sent on MsgLoadBus: a code for new, old or initial messages plus the LoadParams
 * describing the conversation and ids.
 */
package com.jalsatro.jalsatro_android.extras.bus;

public class MsgLoadEvent {

    /**
     * Codes start at 1001, apart from the 1 to 8 range used by MsgEvent.
     */
    public static final int LOAD_NEW = 1001;
    public static final int LOAD_OLD = 1002;
    public static final int LOAD_INIT = 1003;

    private int mWhat;

    private LoadParams mLoadParams;


    public MsgLoadEvent(int what, LoadParams loadParams) {
        this.mWhat = what;
        this.mLoadParams = loadParams;
    }

    public LoadParams getLoadParams() {
        return this.mLoadParams;
    }

    public int getWhat() {
        return this.mWhat;
    }
}
