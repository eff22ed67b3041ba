/*
 * Red packet detail response: header texts, the amount received and its unit, sender name and
 * avatar, a right-side action with its text, and a section description above the list of
 * receivers.
 */
package com.jalsatro.jalsatro_android.data.netmodels.transfer;

import java.util.List;

public class RedpacketDetailBean {


    public String title;
    public String subtitle;
    public String gotted_amount_unit;
    public String gotted_amount;
    public String desc;
    public String sender_nickname;
    public String sender_avatar;
    public String action_right;
    public String action_right_text;
    public String section_desc;
    /**
     * One ReceiversBean per person who took a share, each with name, avatar, amount, time and an
     * optional tip text and icon.
     */
    public List<ReceiversBean> receivers;

    public static class ReceiversBean {
        public String nickname;
        public String avatar;
        public String amount;
        public String time;
        public String tip;
        public String tip_icon;
    }
}
