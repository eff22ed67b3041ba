/*
 * Red packet query response: a description, avatar and total amount with units, followed by
 * DetailsBean rows with id, title, time, amount and tip.
 */
package com.jalsatro.jalsatro_android.data.netmodels.transfer;

import java.util.List;

public class RedpacketQueryBean {


    public String desc;
    public String avatar;
    public String amount;
    public String amount_units;
    public List<DetailsBean> details;

    public static class DetailsBean {
        public String id;
        public String title;
        public String time;
        public String amount;
        public String tip;
    }
}
