/*
 * Describes one popup-menu entry: description text, icon URL and action string.
 */
package com.jalsatro.jalsatro_android.data.netmodels;

public class PopmenuBean {

    public String desc;
    public String icon_url;
    public String action;
}
