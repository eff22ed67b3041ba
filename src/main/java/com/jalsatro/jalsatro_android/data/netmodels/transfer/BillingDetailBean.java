/*
 * Billing detail response: a title and subtitle followed by rows, each an InfoListBean carrying a
 * type, a key and a value.
 */
package com.jalsatro.jalsatro_android.data.netmodels.transfer;

import java.util.List;

public class BillingDetailBean {


    public String title;
    public String subtitle;
    public List<InfoListBean> info_list;

    public static class InfoListBean {
        public String type;
        public String key;
        public String value;
    }
}
