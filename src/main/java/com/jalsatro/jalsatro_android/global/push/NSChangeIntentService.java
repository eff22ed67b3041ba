/*
 * Runs on its worker thread for each intent: reads the active network, stores it in
 * App.networkInfo and posts a NetInfoEvent saying whether any network exists, which PushManager
 * uses to connect or tear down its push socket. Intents started by NSChangeReceiver then release
 * its wake lock.
 */
package com.jalsatro.jalsatro_android.global.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jalsatro.jalsatro_android.extras.bus.NetInfoBus;
import com.jalsatro.jalsatro_android.extras.bus.NetInfoEvent;
import com.jalsatro.jalsatro_android.global.App;

public class NSChangeIntentService extends IntentService {

  private static final String TAG = "NetIntentService";

  public static final String EXTRA_FROM = "from";

  public static Intent create(Context ctx, String from) {
    Intent intent = new Intent(ctx, NSChangeIntentService.class);
    intent.putExtra(EXTRA_FROM, from);
    return intent;
  }

  public NSChangeIntentService() {
    super(TAG);
  }

  @Override protected void onHandleIntent(Intent intent) {
    Log.d(TAG, "handleIntent:" + intent.toString());

    ConnectivityManager connectivityManager =
        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // Stored before the post because PushManager's handler also checks
    // App.networkInfo.isConnected(), not just the event flag.
    App.networkInfo = networkInfo;
    NetInfoBus.getInstance().post(new NetInfoEvent(networkInfo != null));

    String extraFrom = intent.getStringExtra(EXTRA_FROM);
    // Only NSChangeReceiver's intents carry FROM and hold a wake lock to release.
    if (NSChangeReceiver.FROM.equals(extraFrom)) {
      NSChangeReceiver.completeWakefulIntent(intent);
    }
  }
}
