/*
 * Decides from a parsed message and the open-chat values kept in AppPreference whether a system
 * notification is warranted; PushHandler calls it before notifying.
 */
package com.jalsatro.jalsatro_android.global.push;

import android.content.Context;

import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.global.utils.AppPreference;

public class NotificationChecker {

    /**
     * Preference keys for the open chat's target id and conversation type value; the type is read
     * with -1 as its default.
     */
    public static final String SP_CURR_CHAT_PEER = "current_chat_peer_id";
    public static final String SP_CURR_CONV_TYPE = "current_conv_type";
    private Context mCtx;

    public NotificationChecker(Context mCtx) {
        this.mCtx = mCtx;
    }

    public boolean shouldNotify(MsgHolderModel msgHolderModel) {
        boolean isFromMe = msgHolderModel.getFromMe();
        // 是自己发出去的消息
        if (isFromMe) {
            return false;
        }
        // 当前 chat peer 正是消息发送源，不需要提示
        if (msgHolderModel.getTargetId().equals(AppPreference.getInstance().getString(SP_CURR_CHAT_PEER))
                && msgHolderModel.getTargetConvType().value() == AppPreference.getInstance().getInt(SP_CURR_CONV_TYPE, -1)) {
            // Reached only when the id and the type value both match, so the same id under another
            // conversation type still notifies.
            return false;
        }

        // 静音模式提前返回不通知
        if (msgHolderModel.getIsMute()) {
            return false;
        }

        return true;
    }
}
