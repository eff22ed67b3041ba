package com.jalsatro.jalsatro_android.global.push;

import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserDbHandler;
import com.jalsatro.jalsatro_android.data.netmodels.chat.MsgHolderBean;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.utils.ParserUtil;
import com.google.gson.JsonObject;

public class PushParser {

    /**
     * Static, so each constructor call replaces the handler shared by all instances.
     */
    private static MsgUserDbHandler mMsgUserDbHandler;

    public PushParser() {
        mMsgUserDbHandler = new MsgUserDbHandler();
    }

    /**
     * Converts via Gson and ParserUtil, and queues writes of both sender and target users, which
     * may land after the model is returned.
     */
    public MsgHolderModel msg(JsonObject msgHolderBeanJsonObject) {
        MsgHolderBean msgHolderBean = App.gson.fromJson(msgHolderBeanJsonObject, MsgHolderBean.class);
        MsgHolderModel msgHolderModel = ParserUtil.msgHolder(msgHolderBean);
        mMsgUserDbHandler.insertOrUpdate(msgHolderModel.getSenderUser());
        mMsgUserDbHandler.insertOrUpdate(msgHolderModel.getTargetUser());
        return msgHolderModel;
    }
}
