package com.jalsatro.jalsatro_android.data.netmodels.contact;

import com.jalsatro.jalsatro_android.data.models.contact.PhoneBookModel;
import com.jalsatro.jalsatro_android.data.netmodels.user.MsgUserBean;

import java.util.List;

/**
 * Contact response with pinned and regular entries; both kinds carry a type plus jalsatro and
 * phonebook fields.
 */
public class ContactListBean {


    public boolean ok;
    public List<PinnedBean> pinned;
    public List<ContactsBean> contacts;

    public static class PinnedBean {
        public String type;
        public MsgUserBean jalsatro;
        public PhoneBookModel phonebook;
    }

    public static class ContactsBean {
        /**
         * index exists only on regular contacts, not on pinned entries.
         */
        public String index;
        public String type;
        public MsgUserBean jalsatro;
        public PhoneBookModel phonebook;
    }
}
