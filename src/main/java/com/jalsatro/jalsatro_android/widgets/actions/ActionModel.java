/*
 * Holds one action row's data as public fields; type selects a link row using action and comment,
 * or a toggle row using the switch fields.
 */
package com.jalsatro.jalsatro_android.widgets.actions;

public class ActionModel {
    public String type;

    public String icon_url;
    public String desc;
    public String action;
    public boolean separator;

    //for switch
    public boolean is_on;
    public String on;//off->on
    public String off;//on->off
    public String alert_title;
    public String alert_desc;

    //for normal
    public String comment;

}
