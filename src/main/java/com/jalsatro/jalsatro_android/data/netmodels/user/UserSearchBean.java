package com.jalsatro.jalsatro_android.data.netmodels.user;

import com.jalsatro.jalsatro_android.data.models.contact.PhoneBookModel;

public class UserSearchBean {


    /**
     * Same type, jalsatro and phonebook shape as contact list entries.
     */
    public String type;
    public MsgUserBean jalsatro;
    public PhoneBookModel phonebook;
}
