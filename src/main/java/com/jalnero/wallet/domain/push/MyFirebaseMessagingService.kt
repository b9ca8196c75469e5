/*
 * Turns incoming Firebase messages that have a non-empty notification body into system
 * notifications that open HomeActivity when tapped. onMessageReceived builds the notification with
 * builder() and attaches a PendingIntent. It then calls setupNotificationChannel before notify, so
 * on Android O and later the channel the builder names exists before anything is posted. Messages
 * with no notification payload or an empty body are only logged.
 */
package com.jalnero.wallet.domain.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalnero.wallet.R
import com.jalnero.wallet.ui.home.HomeActivity
import com.orhanobut.logger.Logger

class MyFirebaseMessagingService : FirebaseMessagingService() {

  override fun onMessageReceived(remoteMessage: RemoteMessage?) {
    Log.d(tag, "onMessageReceived: " + remoteMessage?.notification?.body)

    // remoteMessage is nullable in this signature, and a null message produces nothing beyond the
    // log line above.
    remoteMessage?.let {
      // Check if message contains a notification payload.
      if (!TextUtils.isEmpty(remoteMessage.notification?.body)) {

        Log.d(tag, "Notification Message Body: " + remoteMessage.notification!!.body)

        // No large icon is passed, and a null title is replaced by the app name inside builder().
        val builder: Notification.Builder = builder(applicationContext, null,
            remoteMessage.notification!!.title,
            remoteMessage.notification!!.body!!)

        val intent = Intent(applicationContext, HomeActivity::class.java)

        // Every notification uses request code 0 and the same intent, so they share one
        // PendingIntent. FLAG_UPDATE_CURRENT reuses it, and FLAG_ONE_SHOT lets it be sent only
        // once.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(pendingIntent)

        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        setupNotificationChannel(notificationManager)
        // The message ID is the tag and the message's hashCode is the numeric ID. Separate
        // messages therefore normally get separate entries instead of replacing each other.
        notificationManager.notify(remoteMessage.messageId, remoteMessage.hashCode(), builder.build())

        Logger.d("Display notification")
      }
    }
  }

  private fun builder(context: Context, largeIcon: Bitmap?, title: String?, content: String): Notification.Builder {
    val builder: Notification.Builder
    // On O and later the builder must carry a channel ID, and it is the same ID that
    // setupNotificationChannel registers.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder = Notification.Builder(context, applicationContext
          .getString(R.string.default_notification_channel_id))
    } else {
      @Suppress("DEPRECATION")
      builder = Notification.Builder(context)
    }
    builder.setContentTitle(title ?: getString(R.string.app_name))        // required
    builder.setContentText(content)  // required
    builder.setSmallIcon(R.drawable.ic_stat_notification)               // required
    builder.setAutoCancel(true)
    // Defaults and priority shape alerting on devices before O, where notifications have no
    // channel. On newer devices the channel's importance applies instead.
    builder.setDefaults(Notification.DEFAULT_ALL)
    builder.setPriority(Notification.PRIORITY_HIGH)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder.setColor(context.resources.getColor(R.color.default_notification_color))
    }
    if (largeIcon != null) {
      builder.setLargeIcon(largeIcon)
    }
    return builder
  }

  private fun setupNotificationChannel(notificationManager: NotificationManager) {
    // Since android Oreo notification channel is needed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channelId = applicationContext
          .getString(R.string.default_notification_channel_id)

      val channelName: CharSequence = getString(R.string.app_name)
      val channelDescription = getString(R.string.app_name)
      val channelImportance = NotificationManager.IMPORTANCE_DEFAULT

      val notificationChannel = NotificationChannel(channelId, channelName, channelImportance)

      notificationChannel.description = channelDescription
      notificationChannel.enableLights(true)
      notificationChannel.lightColor = Color.GREEN
      notificationChannel.enableVibration(true)
      notificationChannel.vibrationPattern = longArrayOf(100, 100, 100)

      // This runs for every message, but creating a channel whose ID already exists does not add a
      // second channel.
      notificationManager.createNotificationChannel(notificationChannel)
    }
  }

  companion object {
    private val tag = MyFirebaseMessagingService::class.java.toString()
  }

}
