/*
 * Adds group-member selection state to a contact row: whether it may be modified, whether a
 * checkbox shows, and a NONE or SELECTED status.
 */
package com.jalsatro.jalsatro_android.data.models.contact;

public class GroupMemberItemModel extends ContactItemModel {

    public static final String NONE= "none";
    public static final String SELECTED= "selected";

    public boolean canModify = false;
    public boolean showBox = false;
    public String status;
}
