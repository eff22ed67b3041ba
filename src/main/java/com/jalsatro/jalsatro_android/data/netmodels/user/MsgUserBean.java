/*
 * User as seen in messages: id, names, gender, avatar, bot flag, description, conversation type,
 * menu entries and a BTC address; it is reused inside contact, search, profile and group member
 * models.
 */
package com.jalsatro.jalsatro_android.data.netmodels.user;

import java.util.List;

public class MsgUserBean {


    public String id;
    public String nickname;
    public String name;
    public String gender;
    public String avatar_url;
    public boolean is_bot;
    public String desc;
    public String conv_type;
    /**
     * Each entry is a MsgUserMenuBean pairing display text with an action string.
     */
    public List<MsgUserMenuBean> menu;

    public String btc_address;


}
