/*
 * Holds a balance response: title texts, the balance in bits and in BTC as strings, a warning
 * message, a title-side action and text, and the actions to show.
 */
package com.jalsatro.jalsatro_android.data.netmodels.profile;

import com.jalsatro.jalsatro_android.widgets.actions.ActionModel;

import java.util.List;

public class BalanceBean {


    public String title;
    public String subtitle;
    public String balance_bits;
    public String balance_bits_title;
    public String balance_btc;
    public String warning_msg;
    public String title_right_action;
    public String title_right_text;
    public List<ActionModel> actions;

}
