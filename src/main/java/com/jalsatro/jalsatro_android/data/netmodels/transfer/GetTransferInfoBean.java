/*
 * Transfer info response: the transfer uuid, the target user, the amount and available balance as
 * strings, a note, and whether the amount may be changed.
 */
package com.jalsatro.jalsatro_android.data.netmodels.transfer;

public class GetTransferInfoBean {


    public String transfer_uuid;
    public TargetBean target;
    public String btc_amount;
    public String btc_available;
    public String note;
    /**
     * Boxed Boolean, so it stays null when the response leaves it out, unlike the primitive flags
     * in TargetBean, which default to false.
     */
    public Boolean amount_can_be_modified;

    public static class TargetBean {
        public String id;
        public String name;
        public String nickname;
        public String gender;
        public String avatar_url;
        public boolean is_bot;
        public boolean is_outside;
        /**
         * Typed as Object, so the menu keeps whatever shape the parser gives it rather than a list
         * of MsgUserMenuBean.
         */
        public Object menu;
        public String btc_address;
    }

}
