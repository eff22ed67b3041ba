/*
 * Own profile response: an action, QR code urls for the id and the BTC address, the user and the
 * actions to list.
 */
package com.jalsatro.jalsatro_android.data.netmodels.user;

import com.jalsatro.jalsatro_android.widgets.actions.ActionModel;

import java.util.List;

public class MyProfileBean {


    public String action;
    public String id_qrcode_url;
    public String btc_address_qrcode_url;
    public UserBean user;
    public List<ActionModel> actions;

    public static class UserBean {

        public String id;
        public String nickname;
        public String name;
        public String gender;
        public String avatar_url;
        public boolean is_bot;
        /**
         * Primitive flag, so it reads false when the response omits it.
         */
        public boolean has_payment_password;
        /**
         * Untyped wildcard list, unlike the MsgUserMenuBean list in MsgUserBean, so items must be
         * cast by the caller.
         */
        public List<?> menu;
        public String desc;
        public String btc_address;
    }
}
