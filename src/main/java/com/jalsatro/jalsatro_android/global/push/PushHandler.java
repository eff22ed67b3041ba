/*
 * Processes one push frame, a JSON array whose first element names the business type. For
 * "new_msg", PushParser turns the second element into a message model, and its sender and target
 * users are written to the database. NotificationChecker then decides on a notification shown
 * through NotificationResolver, and a MsgEvent goes out on MsgBus. Frames come both from the
 * websocket and from Getui payloads.
 */
package com.jalsatro.jalsatro_android.global.push;

import android.content.Context;
import android.util.Log;

import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserDbHandler;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;
import com.jalsatro.jalsatro_android.extras.bus.LoadParams;
import com.jalsatro.jalsatro_android.extras.bus.MsgBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class PushHandler {

    private final static String TAG = "PushHandler";
    private Context mCtx;
    private long mNewMsgLimitLastStamp = 0L;
    private String mNewMsgLastStr = null;
    private JsonParser mJsonParser = new JsonParser();
    private MsgUserDbHandler mMsgUserDbHandler = new MsgUserDbHandler();
    private NotificationResolver mNotificationResolver;
    private NotificationChecker mNotificationChecker;
    private PushParser mPushParser;

    public PushHandler(
            Context context,
            PushParser pushParser,
            NotificationResolver notificationResolver,
            NotificationChecker notificationChecker) {
        this.mCtx = context;
        this.mPushParser = pushParser;
        this.mNotificationResolver = notificationResolver;
        this.mNotificationChecker = notificationChecker;
    }

    /**
     * Runs on the caller's thread, so the database writes and the lookup block whichever thread
     * delivered the frame.
     */
    public void handleNewFrame(String msgFrame) {
        handleNewFrameReal(msgFrame);
    }

    private void handleNewFrameReal(String msgFrame) {

        Log.d(TAG, "handleMsg");

        // Throws if the frame is not a JSON array or is empty; types other than "new_msg" are
        // ignored.
        JsonArray spJsonArray = mJsonParser.parse(msgFrame).getAsJsonArray();
        String bizType = spJsonArray.get(0).getAsString();
        switch (bizType) {
            case "new_msg":
                JsonObject msgHolderBeanJsonObject = spJsonArray.get(1).getAsJsonObject();
                handleNewMsg(msgHolderBeanJsonObject);
                break;
        }

        // Set after every frame, whether its type is recognized or not.
        mNewMsgLimitLastStamp = System.currentTimeMillis();
        mNewMsgLastStr = null;
    }

    private void handleNewMsg(JsonObject msgHolderBeanJsonObject) {

        // PushParser also queues asynchronous writes of these users; the synchronous write below
        // stores both rows before the lookup.
        MsgHolderModel msgHolderModel = mPushParser.msg(msgHolderBeanJsonObject);

        List<MsgUserModel> userList = new ArrayList<>();
        MsgUserModel senderUser = msgHolderModel.getSenderUser();
        userList.add(senderUser);
        userList.add(msgHolderModel.getTargetUser());
        mMsgUserDbHandler.insertOrUpdateSync(userList);

        // Computed after the users are stored, and it only gates the notification below.
        final boolean shouldNotify = mNotificationChecker.shouldNotify(msgHolderModel);

        if (shouldNotify) {
            String title = msgHolderModel.getTargetUser().getNickname();
            String desc = msgHolderModel.getBrief();
            MsgUserModel targetUser = msgHolderModel.getTargetUser();
            // The row found by target id and conversation type supplies the notification id.
            // Further messages in that conversation therefore replace one notification, and
            // NotificationResolver.clear cancels by the same primary id.
            MsgUserModel queryUserItem = mMsgUserDbHandler.queryByTargetIdAndConvTypeSync(
                    targetUser.getId(), targetUser.getConvType());
            mNotificationResolver.notifyNewMsg(
                    queryUserItem.getPrimaryId().intValue(),
                    title,
                    desc,
                    msgHolderModel.getTargetId(),
                    msgHolderModel.getTargetConvType());
        }

        // Posted for every new message, notified or not, with the id just below the new one's.
        MsgBus.getInstance()
                .post(new MsgEvent(
                        MsgEvent.NEW_MSG_COMING,
                        new LoadParams(
                                msgHolderModel.getTargetId(),
                                msgHolderModel.getTargetConvType(),
                                msgHolderModel.getId().decrementAndGet())));
    }
}
