/*
 * Holds one msg_user row as plain fields. The full constructor takes them in the table's column
 * order, the order MsgUserModelDao.readEntity passes them in. The no-argument constructor plus
 * setters lets an instance be filled field by field. primaryId stays null until the row is
 * inserted and the DAO writes the assigned row id back.
 */
package com.jalsatro.jalsatro_android.data.models.chat;

import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;

/**
 * One cached peer: a user, bot or group. primaryId is the local row key; id is the server id that
 * MsgUserDbHandler matches on when upserting.
 */
public class MsgUserModel {
    /**
     * A null value here counts as having no key in MsgUserModelDao, which then leaves it unbound
     * so SQLite picks one.
     */
    private Long primaryId;
    private String id;
    private String nickname;
    private String name;
    private String gender;
    private String avatarUrl;
    private String desc;
    /**
     * Stored as a number in the convType column through the DAO's converter; null is stored as
     * NULL.
     */
    private ConversationType convType;
    /**
     * JSON array of MsgUserMenuBean, as ParserUtil stores it.
     */
    private String menu;

    /**
     * Parameter order must match the msg_user columns, since MsgUserModelDao calls it
     * positionally.
     */
    public MsgUserModel(Long primaryId, String id, String nickname, String name, String gender,
            String avatarUrl, String desc, ConversationType convType, String menu) {
        this.primaryId = primaryId;
        this.id = id;
        this.nickname = nickname;
        this.name = name;
        this.gender = gender;
        this.avatarUrl = avatarUrl;
        this.desc = desc;
        this.convType = convType;
        this.menu = menu;
    }

    public MsgUserModel() {
    }

    public Long getPrimaryId() {
        return this.primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ConversationType getConvType() {
        return this.convType;
    }

    public void setConvType(ConversationType convType) {
        this.convType = convType;
    }

    public String getMenu() {
        return this.menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }
}
