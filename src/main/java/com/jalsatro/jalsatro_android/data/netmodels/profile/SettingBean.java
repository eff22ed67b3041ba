/*
 * Settings response with an ok flag, an error string and the list of actions to show.
 */
package com.jalsatro.jalsatro_android.data.netmodels.profile;

import com.jalsatro.jalsatro_android.widgets.actions.ActionModel;

import java.util.List;

public class SettingBean {


    public boolean ok;
    public String error;
    public List<ActionModel> actions;

}
