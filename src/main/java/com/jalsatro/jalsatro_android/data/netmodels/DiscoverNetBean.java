/*
 * Carries the discover-page data: one banner with a picture and action, and a list of typed
 * sections whose items each have a description, an icon URL and an action.
 */
package com.jalsatro.jalsatro_android.data.netmodels;

import java.util.List;

public class DiscoverNetBean {

    public BannerBean banner;
    public List<DataBean> data;

    public static class BannerBean {

        public String pic;
        public String action;
    }

    public static class DataBean {

        public String type;
        public List<ItemsBean> items;

        public static class ItemsBean {

            public String desc;
            public String icon_url;
            public String action;
        }
    }
}
