/*
 * Transfer status screen: title, subtitle, icon, description, comment and content, bill icon,
 * description and info, plus one action and its text.
 */
package com.jalsatro.jalsatro_android.data.netmodels.transfer;

public class TransferStatusBean {


    public String title;
    public String subtitle;
    public String icon;
    public String desc;
    public String comment;
    public String content;
    public String bill_icon;
    public String bill_desc;
    public String bill_info;
    public String action_text;
    public String action;

}
