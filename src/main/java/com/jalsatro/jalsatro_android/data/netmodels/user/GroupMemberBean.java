/*
 * One group member: the user, whether it can be modified, and a status string.
 */
package com.jalsatro.jalsatro_android.data.netmodels.user;

public class GroupMemberBean {

    public MsgUserBean user;
    public boolean can_modify;
    public String status;

}
