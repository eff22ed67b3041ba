/*
 * Receives Getui push SDK callbacks, and all but one only log. Message data is decoded to text and
 * handed to PushManager, which runs it through PushHandler as a push frame and then tries to open
 * its websocket.
 */
package com.jalsatro.jalsatro_android.global.push;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonParser;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GetuiIntentService extends GTIntentService {

    private JsonParser jsonParser = new JsonParser();

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d("GTIntentService", "onReceiveServicePid -> pid = " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.d("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // new String(byte[]) uses the platform default charset, and the text must be the JSON
        // array frame PushHandler expects, or parsing throws.
        String msgStr = new String(msg.getPayload());
        Log.d("GTIntentService", "onReceiveMessageData -> msg = " + msgStr);
        PushManager.getInstance().connectWithMsgIn(msgStr);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d("GTIntentService", "onReceiveOnlineState -> state = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdmsg) {
        Log.d("GTIntentService", "onReceiveCommandResult -> cmdmsg = " + cmdmsg);
    }
}
