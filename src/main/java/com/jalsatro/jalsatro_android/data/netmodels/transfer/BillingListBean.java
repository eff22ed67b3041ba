/*
 * Billing list response with a title, a description and one ActionsBean per entry; only the id is
 * numeric, while time, status, balance, detail colour and action all stay strings as received.
 */
package com.jalsatro.jalsatro_android.data.netmodels.transfer;

import java.util.List;

public class BillingListBean {


    public String title;
    public String desc;
    public List<ActionsBean> actions;

    public static class ActionsBean {
        public int id;
        public String time;
        public String status;
        public String desc;
        public String title;
        public String detail;
        public String detail_color;
        public String balance;
        public String action;
    }
}
