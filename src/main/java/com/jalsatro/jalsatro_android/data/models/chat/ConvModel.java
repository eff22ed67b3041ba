/*
 * Plain data holder for one conversation row as greenDAO stores it, with no logic beyond field
 * access. ConvDbHandler finds existing rows by id and writes primaryId, so the two must stay
 * distinct. primaryId is the local table key, and id is the identifier used to match an incoming
 * conversation to a stored row.
 */
package com.jalsatro.jalsatro_android.data.models.chat;

import com.jalsatro.jalsatro_android.data.models.chat.helper.BigId;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;

public class ConvModel {
    /**
     * Local database key. Leaving it null lets the database assign one on insert.
     */
    private Long primaryId;
    private BigId id;
    private Integer unReadCount;
    private Long time;
    private boolean isMute;
    private ConversationType conversationType;
    private String targetId;
    /**
     * Returned by ConvDbHandler's lookup by target and type. That lookup substitutes BigId(0L)
     * only when no row exists, not when this field is null.
     */
    private BigId lastDeletedMsgId;

    public ConvModel(Long primaryId, BigId id, Integer unReadCount, Long time,
            boolean isMute, ConversationType conversationType, String targetId,
            BigId lastDeletedMsgId) {
        this.primaryId = primaryId;
        this.id = id;
        this.unReadCount = unReadCount;
        this.time = time;
        this.isMute = isMute;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.lastDeletedMsgId = lastDeletedMsgId;
    }

    /**
     * Leaves every reference field null and isMute false.
     */
    public ConvModel() {
    }

    public Long getPrimaryId() {
        return this.primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    public BigId getId() {
        return this.id;
    }

    public void setId(BigId id) {
        this.id = id;
    }

    public Integer getUnReadCount() {
        return this.unReadCount;
    }

    public void setUnReadCount(Integer unReadCount) {
        this.unReadCount = unReadCount;
    }

    public Long getTime() {
        return this.time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public boolean getIsMute() {
        return this.isMute;
    }

    public void setIsMute(boolean isMute) {
        this.isMute = isMute;
    }

    public ConversationType getConversationType() {
        return this.conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return this.targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public BigId getLastDeletedMsgId() {
        return this.lastDeletedMsgId;
    }

    public void setLastDeletedMsgId(BigId lastDeletedMsgId) {
        this.lastDeletedMsgId = lastDeletedMsgId;
    }
}
