/*
 * Turns conversation records from the network into local models and stores them. saveConv builds a
 * ConvModel and a MsgUserModel for each ConvBean. It saves the peer user of every bean, but saves
 * a conversation only when its view_type is "chat", and returns the input list unchanged so
 * callers can keep using it. deleteConv removes the stored conversation that matches the bean's
 * peer id and conversation type.
 */
package com.jalsatro.jalsatro_android.modules.convs;

import com.jalsatro.jalsatro_android.data.models.chat.ConvDbHandler;
import com.jalsatro.jalsatro_android.data.models.chat.ConvModel;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserDbHandler;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;
import com.jalsatro.jalsatro_android.data.models.chat.helper.BigId;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.netmodels.chat.ConvBean;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.ParserUtil;

import java.util.ArrayList;
import java.util.List;

public class ConvDataHandler {
    private ConvDbHandler mConvDbHandler = new ConvDbHandler();
    private MsgUserDbHandler mMsgUserDbHandler = new MsgUserDbHandler();
    private static final String TAG = "ConvDataHandler";

    public List<ConvBean> saveConv(List<ConvBean> convBeanList) {
        List<ConvModel> resultList = new ArrayList<>();
        List<MsgUserModel> msgUserModels = new ArrayList<>();
        for (ConvBean convBean : convBeanList) {
            ConvModel convModel = new ConvModel();
            convModel.setId(new BigId(convBean.id));
            convModel.setUnReadCount(convBean.unread_count);
            convModel.setTime(BxUtils.isoToUnix(convBean.time));
            convModel.setIsMute(convBean.is_mute);
            convModel.setConversationType(ConversationType.parse(convBean.conv_type));
            convModel.setTargetId(convBean.peer.id);
            convModel.setLastDeletedMsgId(new BigId(convBean.last_delete_msg_id));

            // The peer user is collected for every bean, including beans whose ConvModel is
            // dropped below.
            MsgUserModel msgUserModel = ParserUtil.msgUser(convBean.peer);
            msgUserModels.add(msgUserModel);

            // The constant comes first, so a null view_type just skips the conversation instead of
            // throwing.
            if ("chat".equals(convBean.view_type)) {
                resultList.add(convModel);
            }
        }

        // Both writes run once after the loop with the full batches: users first, then
        // conversations.
        mMsgUserDbHandler.insertOrUpdateSync(msgUserModels);
        mConvDbHandler.insertOrUpdateById(resultList);
        return convBeanList;
    }

    public void deleteConv(ConvBean convBean) {
        // Matches on peer id plus type, not on the conversation's own id.
        mConvDbHandler.deleteByTargetIdAndConvType(convBean.peer.id, ConversationType.parse(convBean.conv_type));
    }
}
