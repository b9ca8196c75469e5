// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService written for this project; not
// the library's code. A started service: an intent with action "com.google.firebase.MESSAGING_EVENT"
// is turned into a RemoteMessage (from its extras) and handed to onMessageReceived; the service
// then stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

  public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
      onMessageReceived(new RemoteMessage(intent.getExtras()));
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  /** Called for each received message; does nothing by default. */
  public void onMessageReceived(RemoteMessage remoteMessage) {
  }
}
