/*
 * Plain holder for one discover entry's icon URL, click action and description, filled by the
 * fragment and read by both adapters.
 */
package com.jalsatro.jalsatro_android.modules.discover;

public class AdapterDataModel {

    public String iconUrl;
    public String action;
    public String desc;
}
