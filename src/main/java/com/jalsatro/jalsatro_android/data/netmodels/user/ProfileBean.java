/*
 * Profile response for another user or a group: the user with its actions and one main action and
 * text.
 */
package com.jalsatro.jalsatro_android.data.netmodels.user;

import com.jalsatro.jalsatro_android.widgets.actions.ActionModel;

import java.util.List;

public class ProfileBean {


    public MsgUserBean user;
    public List<ActionModel> actions;
    public String action;
    public String action_text;

    /**
     * Title and members carry group data; a plain user profile may leave them null.
     */
    public String title;
    public List<GroupMemberBean> members;

}
