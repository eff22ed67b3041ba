/*
 * On each connectivity broadcast, starts NSChangeIntentService holding a wake lock, tagging the
 * intent with FROM so the service releases that lock when done.
 */
package com.jalsatro.jalsatro_android.global.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class NSChangeReceiver extends WakefulBroadcastReceiver {

  private static final String TAG = "NetChangeReceiver";

  /**
   * Tag that NSChangeIntentService checks before releasing the wake lock.
   */
  public static final String FROM = "NetChangeReceiver";

  @Override public void onReceive(Context context, Intent intent) {
    Log.d(TAG, "receive net change");
    Intent i = NSChangeIntentService.create(context, FROM);
    startWakefulService(context, i);
  }
}
