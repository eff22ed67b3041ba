/*
 * Holds one row of a contact list, which refers either to an app user or to a phone-book entry,
 * plus a type tag, an index string, an action, a pin flag and a divider style.
 */
package com.jalsatro.jalsatro_android.data.models.contact;

import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;

public class ContactItemModel {

    /**
     * These type strings match the field names jalsatro and phonebook.
     */
    public static final String TYPE_USER = "jalsatro";
    public static final String TYPE_PHONE = "phonebook";

    /**
     * Divider styles for dividerType; a new item starts with TYPE_DIVIDER_NONE.
     */
    public static final int TYPE_DIVIDER_TEXT = 1;
    public static final int TYPE_DIVIDER_DIVIDER = 2;
    public static final int TYPE_DIVIDER_NONE = 3;

    public int dividerType = TYPE_DIVIDER_NONE;
    public String index;
    public String type;
    public String action;
    public boolean isPinned = false;
    public MsgUserModel jalsatro;
    public PhoneBookModel phonebook;
}
