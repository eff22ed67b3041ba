/*
 * Maps Gson-parsed network beans to chat models. msgUser copies a user bean into MsgUserModel.
 * msgHolder builds a MsgHolderModel keyed by the other side of the conversation and chooses target
 * and sender according to conversation type and whether the logged-in user sent the message.
 * UserMyself.getUserId must already be set for that direction check to work.
 */
package com.jalsatro.jalsatro_android.global.utils;

import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserDbHandler;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;
import com.jalsatro.jalsatro_android.data.models.chat.helper.BigId;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.SentStatus;
import com.jalsatro.jalsatro_android.data.netmodels.chat.MsgHolderBean;
import com.jalsatro.jalsatro_android.data.netmodels.user.MsgUserBean;
import com.jalsatro.jalsatro_android.global.App;
import com.google.gson.JsonObject;

public class ParserUtil {


    private static MsgUserDbHandler mMsgUserDbHandler = new MsgUserDbHandler();
    private ParserUtil () {

    }

    /**
     * Gson returns null for a null JsonObject, and the bean overload then returns null.
     */
    public static MsgUserModel msgUser(JsonObject msgUserJsonObject){
        MsgUserBean msgUserBean = App.gson.fromJson(msgUserJsonObject, MsgUserBean.class);
        return ParserUtil.msgUser(msgUserBean);
    }

    public static MsgUserModel msgUser(MsgUserBean msgUserBean){
        if (msgUserBean == null) {
            return null;
        }
        MsgUserModel msgUserDbModel = new MsgUserModel();
        msgUserDbModel.setGender(msgUserBean.gender);
        msgUserDbModel.setAvatarUrl(msgUserBean.avatar_url);
        msgUserDbModel.setName(msgUserBean.name);
        msgUserDbModel.setId(msgUserBean.id);
        msgUserDbModel.setNickname(msgUserBean.nickname);
        msgUserDbModel.setConvType(ConversationType.parse(msgUserBean.conv_type));
        msgUserDbModel.setDesc(msgUserBean.desc);
        // The menu is stored as its toString text and left unset when absent.
        if (msgUserBean.menu != null) {
            msgUserDbModel.setMenu(msgUserBean.menu.toString());
        }
        return msgUserDbModel;
    }

    /**
     * Besides a null bean, which returns null, the sender must be non-null. The receiver is read
     * in the GROUP branch and in the sent-by-me branch.
     */
    public static MsgHolderModel msgHolder(MsgHolderBean msgHolderBean) {

        if(msgHolderBean == null){
            return null;
        }

        MsgHolderModel dbModel;
        ConversationType convType = ConversationType.parse(msgHolderBean.conv_type);

        String senderId = msgHolderBean.sender.id;
        MsgUserModel msgUserDbModel;
        // Group messages are always keyed by the receiver, the group, whoever sent them. The
        // sender user is recorded separately, and fromMe comes from comparing ids.
        switch (convType) {
            case GROUP:
                dbModel = MsgHolderModel.obtain(convType, msgHolderBean.receiver.id);
                dbModel.setFromMe(msgHolderBean.sender.id.equals(UserMyself.getUserId()));
                msgUserDbModel = msgUser(msgHolderBean.receiver);
                dbModel.setTargetUser(msgUserDbModel);
                msgUserDbModel = msgUser(msgHolderBean.sender);
                dbModel.setSenderUser(msgUserDbModel);
                dbModel.setSenderId(msgUserDbModel.getId());
                dbModel.setSenderConvType(msgUserDbModel.getConvType());
                break;
            default:
                // Direct messages are keyed by the other party, so both directions land in one
                // conversation. For example, when A is logged in, A sending to B is keyed by B,
                // and B sending to A is also keyed by B.
                if (senderId.equals(UserMyself.getUserId())) {
                    dbModel = MsgHolderModel.obtain(convType, msgHolderBean.receiver.id);
                    dbModel.setFromMe(true);
                    msgUserDbModel = msgUser(msgHolderBean.receiver);
                    dbModel.setTargetUser(msgUserDbModel);
                    msgUserDbModel = msgUser(msgHolderBean.sender);
                    dbModel.setSenderUser(msgUserDbModel);
                    // The sender id is taken from UserMyself rather than from the bean, and the
                    // sender type is fixed to PRIVATE.
                    dbModel.setSenderId(UserMyself.getUserId());
                    dbModel.setSenderConvType(ConversationType.PRIVATE);
                } else {
                    dbModel = MsgHolderModel.obtain(convType, msgHolderBean.sender.id);
                    dbModel.setFromMe(false);
                    msgUserDbModel = msgUser(msgHolderBean.sender);
                    dbModel.setTargetUser(msgUserDbModel);
                    // The same MsgUserModel instance serves as both target and sender.
                    dbModel.setSenderUser(msgUserDbModel);
                    dbModel.setSenderId(msgUserDbModel.getId());
                    dbModel.setSenderConvType(msgUserDbModel.getConvType());
                }
                break;
        }

        dbModel.setIsMute(msgHolderBean.is_mute);
        dbModel.setRequestId(msgHolderBean.request_id);
        dbModel.setContentType(ContentType.parse(msgHolderBean.content_type));
        // The content is stored as its JSON text.
        dbModel.setContent(msgHolderBean.content.toString());
        // An unparsable created_at becomes 0 through isoToUnix.
        dbModel.setCreatedAt(BxUtils.isoToUnix(msgHolderBean.created_at));
        // The message id also becomes lastId.
        dbModel.setId(new BigId(msgHolderBean.id));
        dbModel.setLastId(new BigId(msgHolderBean.id));
        dbModel.setPrevId(new BigId(msgHolderBean.prev_id));
        // Marked SENT because the message came from the server.
        dbModel.setSentStatus(SentStatus.SENT);
        dbModel.setBrief(msgHolderBean.brief);
        return dbModel;
    }
}
