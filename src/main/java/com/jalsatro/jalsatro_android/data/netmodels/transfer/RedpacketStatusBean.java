/*
 * Red packet status screen: title, avatar, image, description and one action with its text and
 * style.
 */
package com.jalsatro.jalsatro_android.data.netmodels.transfer;

public class RedpacketStatusBean {


    public String title;
    public String avatar;
    public String image;
    public String desc;
    public String action_text;
    public String action_style;
    public String action;
}
