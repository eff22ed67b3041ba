/*
 * Shows and cancels chat notifications. notifyNewMsg wraps a conversation URI from UriCreator in a
 * one-shot PendingIntent and posts it with sound, vibration and auto-cancel under the caller's id.
 * clear looks up the conversation's stored user row on an io thread and cancels by that row's
 * primary id, the same id PushHandler posts with.
 */
package com.jalsatro.jalsatro_android.global.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserDbHandler;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.global.route.UriCreator;

import rx.Observable;
import rx.schedulers.Schedulers;

public class NotificationResolver {

    private Context mCtx;
    private MsgUserDbHandler mMsgUserDbHandler = new MsgUserDbHandler();
    private NotificationManager notificationManager;
    private Bitmap mLargeIcon;
    private String mAppName;

    public NotificationResolver(Context mCtx){
        this.mCtx = mCtx;
        notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The large icon bitmap and the app name are loaded once and reused for every
        // notification.
        mLargeIcon = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.bitchat_logo);
        mAppName = mCtx.getResources().getString(R.string.app_name);
    }

    public void notifyNewMsg(
            int notifyId, final String notifyTitle, final String notifyDesc,
            final String targetId, final ConversationType conversationType) {
        PendingIntent pendingIntent = createChatPendingIntent(targetId, conversationType);
        notify(notifyTitle, notifyDesc, notifyId, pendingIntent);
    }

    private void notify(String title, String desc, int notifyId, PendingIntent pendingIntent) {

        Notification.Builder builder = new Notification.Builder(mCtx)
                .setContentTitle(title)
                .setContentText(desc)
                .setSmallIcon(R.drawable.bitchat_logo)
                .setLargeIcon(mLargeIcon)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[] { 200, 200 })
                .setAutoCancel(true)
                .setTicker(mAppName + ": " + desc);
        // Posting under an id that is still shown replaces that notification, so one conversation
        // keeps a single entry.
        notificationManager.notify(notifyId, builder.build());
    }

    private PendingIntent createChatPendingIntent(String targetId, ConversationType conversationType) {
        Intent intent = new Intent();
        intent.setData(UriCreator.conversation(targetId, conversationType));

        // The intent holds only a data URI, so the activity is resolved from it; different URIs
        // keep the PendingIntents distinct despite the shared request code 0.
        return PendingIntent.getActivity(mCtx, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    public void clear(String targetId, ConversationType conversationType) {
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .subscribe(integer -> {
                    // The lookup is synchronous, hence the io thread; the conversation's user row
                    // must already exist for its primary id to be read.
                    MsgUserModel item = new MsgUserDbHandler().queryByTargetIdAndConvTypeSync(targetId, conversationType);
                    notificationManager.cancel(item.getPrimaryId().intValue());
                });
    }
}
