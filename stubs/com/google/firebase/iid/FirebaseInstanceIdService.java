// Stand-in for Firebase's FirebaseInstanceIdService written for this project; not the library's
// code. A started service: an intent with action "com.google.firebase.INSTANCE_ID_EVENT" sets
// FirebaseInstanceId's token from the String extra "token" (if present) and calls onTokenRefresh;
// the service then stops itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

  public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
  public static final String EXTRA_TOKEN = "token";

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
      String token = intent.getStringExtra(EXTRA_TOKEN);
      if (token != null) {
        FirebaseInstanceId.getInstance().setToken(token);
      }
      onTokenRefresh();
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  /** Called when the token is refreshed; does nothing by default. */
  public void onTokenRefresh() {
  }
}
