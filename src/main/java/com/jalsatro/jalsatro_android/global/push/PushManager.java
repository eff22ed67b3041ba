/*
 * Process-wide singleton that keeps at most one OkHttp websocket open to the push server while the
 * user's setting status is done. Network events from NetInfoBus start a connect or a teardown. A
 * failure or close tears down the socket and, while the network is connected, schedules a
 * reconnect after a doubling delay that restarts on open and on each pong. Text frames and Getui
 * payloads both go to PushHandler.
 */
package com.jalsatro.jalsatro_android.global.push;

import android.content.Context;
import android.util.Log;

import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.extras.bus.NetInfoBus;
import com.jalsatro.jalsatro_android.extras.bus.NetInfoEvent;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.message.MsgDataLoader;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketCall;
import okhttp3.ws.WebSocketListener;

import okio.Buffer;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class PushManager {

    private static final String TAG = "PushManager";
    /**
     * Values are in seconds; a write timeout of 0 disables it in OkHttp.
     */
    private static final int CONNECT_TIMEOUT = 10;
    private static final int READ_TIMEOUT = 40;
    private static final int PING_INTERVAL = 30; // ping 频率  30

    private static PushManager mInstance;
    private OkHttpClient mOkHttpClient;
    private Subscription mPingSubscription;
    private WebSocket mWebSocket;
    /** True from a connect until its socket opens or fails, so a second connect opens no second socket. */
    private volatile boolean mConnecting;
    private static MsgDataLoader mChatDataLoader;
    private PushHandler mPushHandler;
    private NotificationChecker mNotificationChecker;
    private NotificationResolver mNotificationResolver;
    /**
     * Exponent of the reconnect delay in seconds; -1 means the next loss waits 2^0 = 1 second.
     */
    private int retryPower = -1;

    private WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {

            Log.d(TAG, "onOpen ..");

            onConnectionOpen(webSocket);
        }

        @Override
        public void onFailure(IOException e, Response response) {

            Log.d(TAG, "onFailure ..");

            e.printStackTrace();

            // Cleared before teardown so the retry timer's connect is not turned away as still
            // connecting.
            mConnecting = false;
            onConnectionLoss();
        }

        @Override
        public void onMessage(ResponseBody message) throws IOException {
            String text = message.string();

            Log.d(TAG, "onMessage ..  content:" + text);

            message.close();

            mPushHandler.handleNewFrame(text);
        }

        @Override
        public void onPong(Buffer payload) {
            Log.d(TAG, "onPong ..");
            // A pong shows the link works, so the backoff restarts from 1 second.
            onPingRefresh();
        }

        @Override
        public void onClose(int code, String reason) {

            Log.d(TAG, "onClose ..  code:" + code + "  reason:" + reason);

            onConnectionLoss();
        }
    };

    private PushManager() {

        Context context = App.getCtx();
        mNotificationResolver = new NotificationResolver(context);
        mNotificationChecker = new NotificationChecker(context);
        mPushHandler = new PushHandler(context, new PushParser(), mNotificationResolver, mNotificationChecker);
        mChatDataLoader = new MsgDataLoader();

        mOkHttpClient = App.getOkHttpClient();
        // Derived from the app's shared client, which keeps its own settings; this copy adds the
        // push timeouts.
        mOkHttpClient = mOkHttpClient.newBuilder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .build();

        NetInfoBus.getInstance()
                .toObserverable()
                .subscribe(new Action1<NetInfoEvent>() {
                    @Override
                    public void call(NetInfoEvent netInfoEvent) {
                        handleNetStateChange(netInfoEvent.hasNetworkInfo());
                    }
                });
    }

    private void resetRetryPower() {
        retryPower = -1;
    }

    /**
     * Built lazily on the first call, so App.getCtx() must return a usable context by then.
     */
    public static PushManager getInstance() {
        if (mInstance == null) {
            synchronized (PushManager.class) {
                if (mInstance == null) {
                    mInstance = new PushManager();
                }
            }
        }
        return mInstance;
    }

    private void handleNetStateChange(boolean hasNetworkInfo) {
        // Connects only if the event reports a network and the stored info says connected.
        // Otherwise it tears down, which still schedules a retry if the stored info says
        // connected.
        if(hasNetworkInfo && App.networkInfo != null && App.networkInfo.isConnected()) {
            Log.d(TAG, "hasNetworkInfo");
            connect();
        } else {
            Log.d(TAG, "noNetworkInfo");
            onConnectionLoss();
        }
    }

    public synchronized void connect() {
        // Does nothing while a socket is opening or open or when setting status is not 2, so
        // pending retry timers stop reconnecting once the status changes.
        if (mConnecting || mWebSocket != null || UserMyself.getSettingStatus() != UserMyself.SETTINGS_STATUS_DONE) {
            return;
        }
        String uri = Api.getWebsocketUri();
        Request request = new Request.Builder().url(uri).build();
        WebSocketCall webSocketCall = WebSocketCall.create(mOkHttpClient, request);
        mConnecting = true;
        // Returns at once; onOpen or onFailure later clears mConnecting.
        webSocketCall.enqueue(webSocketListener);
    }

    public void connectWithMsgIn(String msgStr) {
        // The frame is handled before connecting, so the payload is processed even when connect
        // returns early.
        mPushHandler.handleNewFrame(msgStr);
        connect();
    }

    private void onPingRefresh() {
        resetRetryPower();
    }

    /**
     * Synchronized with connect so mWebSocket and mConnecting change together. Any previous ping
     * timer is cancelled, then an empty ping is sent every 30 seconds, the first one 30 seconds
     * after opening.
     */
    private synchronized void onConnectionOpen(WebSocket webSocket) {
        mWebSocket = webSocket;
        mConnecting = false;
        unSubscribePing();
        mPingSubscription = Observable.interval(PING_INTERVAL, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                try {
                    mWebSocket.sendPing(new Buffer());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    unSubscribePing();
                    e.printStackTrace();
                }
            }
        });
        onPingRefresh();
    }

    private void onConnectionLoss() {
        // Closes with the normal code 1000 and drops the reference, so connect may open a new
        // socket.
        if (mWebSocket != null) {
            try { mWebSocket.close(1000, "close"); } catch (Exception e) { e.printStackTrace(); }
            mWebSocket = null;
        }
        unSubscribePing();

        if(App.networkInfo != null && App.networkInfo.isConnected()) {
            // After a reset, the first loss gives retryPower 0 and a 1 s delay, then 2, 4 and 8 s
            // while losses continue without an open or pong.
            retryPower++;
            long result = (long) Math.pow(2, retryPower);
            Log.d(TAG, " retry: " + retryPower + "  result:" + result);
            // When offline, no timer is set and the next network event reconnects; the timer's
            // connect repeats all of its guards.
            Observable.timer(result, TimeUnit.SECONDS)
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            connect();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    private void unSubscribePing() {
        if (mPingSubscription != null && !mPingSubscription.isUnsubscribed()) {
            mPingSubscription.unsubscribe();
        }
    }

    public void init() {

    }


    public NotificationResolver getNotificationResolver() {
        return mNotificationResolver;
    }
}
