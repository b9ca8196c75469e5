/*
 * Handles Firebase instance-ID token refreshes by reading the new token and writing it to the
 * debug log.
 */
package com.jalnero.wallet.domain.push

import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {

  private val TAG = "MyFirebaseInstanceIDService"

  override fun onTokenRefresh() {
    //Get the new token
    val refreshedToken = FirebaseInstanceId.getInstance().token
    //Log it
    Log.d(TAG, "Refreshed token: ${refreshedToken!!}")
  }

}
