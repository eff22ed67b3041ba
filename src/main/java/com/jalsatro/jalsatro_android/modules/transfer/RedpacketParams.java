/*
 * Holds one red packet payment; RedPacketSenderActivity fills every field but payPasswd, and
 * RedpacketPopWindow reads the fields for sendRedpacket.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;

public class RedpacketParams {
        public String targetId;
        public String sequence;
        public String amountBtc;
        public String amountBits;
        public String totalNum;
        public ConversationType conversationType;
        public String payPasswd;
        public String note;
        public String requestId;
}
