package com.jalsatro.jalsatro_android.modules.contact;

import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;
import com.jalsatro.jalsatro_android.data.models.contact.PhoneBookModel;

/**
 * Holds one row, which is either a jalsatro user or a phonebook contact chosen by type. The default
 * is TYPE_JALSATRO, and nothing ties the filled field to the type.
 */
public class AdapterDataModel {

    public static final int TYPE_JALSATRO = 1;
    public static final int TYPE_PHONEBOOK = 2;
    private int type = TYPE_JALSATRO;

    private MsgUserModel jalsatroUser;
    private PhoneBookModel phoneBookUser;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MsgUserModel getJalsatroUser() {
        return jalsatroUser;
    }

    public void setJalsatroUser(MsgUserModel jalsatroUser) {
        this.jalsatroUser = jalsatroUser;
    }

    public PhoneBookModel getPhoneBookUser() {
        return phoneBookUser;
    }

    public void setPhoneBookUser(PhoneBookModel phoneBookUser) {
        this.phoneBookUser = phoneBookUser;
    }
}
