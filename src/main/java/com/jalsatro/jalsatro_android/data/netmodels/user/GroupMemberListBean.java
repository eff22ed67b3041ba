/*
 * Group member list response: a title, an action url and the members.
 */
package com.jalsatro.jalsatro_android.data.netmodels.user;

import java.util.List;

public class GroupMemberListBean {


    public String title;
    public String action_url;
    public List<GroupMemberBean> member_list;

}
