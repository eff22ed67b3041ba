/*
 * Holds one chat message entry, either a real message or a synthetic timestamp marker. It carries
 * the routing fields (sender and target type and id), the content, the send status and
 * neighbouring ids. Entries come either from the full constructor, which sets the stored fields,
 * or from obtain, which fills in only the target and leaves the rest to setters. newTimestampMsg
 * builds on obtain. The sender and target user objects and the mute flag are outside the full
 * constructor, so they stay null or false until set explicitly.
 */
package com.jalsatro.jalsatro_android.data.models.chat;

import com.jalsatro.jalsatro_android.data.models.chat.helper.BigId;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.SentStatus;

public class MsgHolderModel {

    /**
     * Sets only targetConvType and targetId. For example, obtain(type, "42") gives targetId "42"
     * with contentType, content, id and createdAt null and fromMe false.
     */
    public static MsgHolderModel obtain(final ConversationType targetConvType, final String targetId) {
        MsgHolderModel holder = new MsgHolderModel();
        holder.setTargetConvType(targetConvType);
        holder.setTargetId(targetId);
        return holder;
    }

    /**
     * Builds a marker entry typed TIMESTAMP that carries only the target and the given time.
     * fromMe is set to false explicitly, and createdAtMs is boxed into createdAt.
     */
    public static MsgHolderModel newTimestampMsg(ConversationType conversationType, String targetId, long createdAtMs) {
        MsgHolderModel timestampHolder = obtain(conversationType, targetId);
        timestampHolder.setFromMe(false);
        timestampHolder.setContentType(ContentType.TIMESTAMP);
        timestampHolder.setCreatedAt(createdAtMs);
        return timestampHolder;
    }

    public void setSenderUser(MsgUserModel msgUserModel) {
        senderUser = msgUserModel;
    }

    public MsgUserModel getSenderUser() {
        return senderUser;
    }

    public void setTargetUser(MsgUserModel msgUserModel) {
        targetUser = msgUserModel;
    }

    public MsgUserModel getTargetUser() {
        return targetUser;
    }

    public boolean getIsMute() {
        return isMute;
    }

    public void setIsMute(boolean isMute) {
        this.isMute = isMute;
    }

    /**
     * Local database key, kept separate from id.
     */
    private Long primaryId;

    private BigId id;
    private String requestId;
    private ContentType contentType;
    private String content;
    private SentStatus sentStatus;

    private ConversationType senderConvType;
    private String senderId;
    private ConversationType targetConvType;
    private String targetId;
    private boolean fromMe;
    private Long createdAt;

    /**
     * Neither obtain nor newTimestampMsg sets these. They come only from the full constructor or
     * from setters.
     */
    private BigId prevId;
    private BigId lastId;
    private String brief;

    private boolean isMute;

    /**
     * Neither constructor sets these. They are attached afterwards through setSenderUser and
     * setTargetUser.
     */
    private MsgUserModel senderUser;

    private MsgUserModel targetUser;

    /**
     * Parameter order differs from field order: id follows prevId, and primaryId and lastId come
     * last. Positional calls must follow this list, not the field declarations. isMute, senderUser
     * and targetUser are not parameters.
     */
    public MsgHolderModel(String requestId, ContentType contentType, String content, SentStatus sentStatus,
                          ConversationType senderConvType, String senderId, ConversationType targetConvType,
                          String targetId, boolean fromMe, Long createdAt, BigId prevId, BigId id,
                          String brief, Long primaryId, BigId lastId) {
        this.requestId = requestId;
        this.contentType = contentType;
        this.content = content;
        this.sentStatus = sentStatus;
        this.senderConvType = senderConvType;
        this.senderId = senderId;
        this.targetConvType = targetConvType;
        this.targetId = targetId;
        this.fromMe = fromMe;
        this.createdAt = createdAt;
        this.prevId = prevId;
        this.id = id;
        this.brief = brief;
        this.primaryId = primaryId;
        this.lastId = lastId;
    }

    /**
     * Leaves every field null or false. obtain starts from this.
     */
    public MsgHolderModel() {
    }


    public String getRequestId() {
        return this.requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public ContentType getContentType() {
        return this.contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public SentStatus getSentStatus() {
        return this.sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public ConversationType getSenderConvType() {
        return this.senderConvType;
    }

    public void setSenderConvType(ConversationType senderConvType) {
        this.senderConvType = senderConvType;
    }

    public String getSenderId() {
        return this.senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * Primitive boolean, so an entry that never had it set reads false, as timestamp markers do.
     */
    public boolean getFromMe() {
        return this.fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public Long getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public BigId getPrevId() {
        return this.prevId;
    }

    public void setPrevId(BigId prevId) {
        this.prevId = prevId;
    }

    public BigId getId() {
        return this.id;
    }

    public void setId(BigId id) {
        this.id = id;
    }

    public String getBrief() {
        return this.brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public Long getPrimaryId() {
        return this.primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    public BigId getLastId() {
        return this.lastId;
    }

    public void setLastId(BigId lastId) {
        this.lastId = lastId;
    }

    public ConversationType getTargetConvType() {
        return this.targetConvType;
    }

    public void setTargetConvType(ConversationType targetConvType) {
        this.targetConvType = targetConvType;
    }

    public String getTargetId() {
        return this.targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }


}
