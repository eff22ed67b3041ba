/*
 * Parameters for loading messages of one conversation: target id, conversation type, message and
 * previous ids, and whether to force a network load. Shorter constructors fill in the missing
 * values and pass them down to the full one.
 */
package com.jalsatro.jalsatro_android.extras.bus;

import com.jalsatro.jalsatro_android.data.models.chat.helper.BigId;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;

public class LoadParams {
    public String targetId;
    public ConversationType conversationType;
    public BigId msgId;
    public BigId prevId;
    /**
     * Initialiser is overwritten by every constructor, since each ends in the full one.
     */
    public boolean forceNet = false;

    public LoadParams(String targetId, ConversationType conversationType, BigId msgId, BigId prevId, boolean forceNet) {
        this.targetId = targetId;
        this.conversationType = conversationType;
        this.msgId = msgId;
        this.prevId = prevId;

        this.forceNet = forceNet;
    }

    /**
     * Defaults forceNet to false.
     */
    public LoadParams(String targetId, ConversationType conversationType, BigId msgId, BigId prevId) {
        this(targetId, conversationType, msgId, prevId, false);
    }

    /**
     * Defaults prevId to BigId(0L).
     */
    public LoadParams(String targetId, ConversationType conversationType, BigId msgId) {
        this(targetId, conversationType, msgId, new BigId(0L));
    }

    /**
     * Defaults msgId to BigId(0L), so for example LoadParams(id, type) ends as msgId 0, prevId 0,
     * forceNet false.
     */
    public LoadParams(String targetId, ConversationType conversationType) {
        this(targetId, conversationType, new BigId(0L));
    }
}
