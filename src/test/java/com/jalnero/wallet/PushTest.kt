/*
 * Robolectric tests of the push services. receive runs MyFirebaseMessagingService with a delivery
 * intent and returns what the shadow NotificationManager has recorded in the test so far. The
 * messages check the title, body, channel and tap target. The token test starts
 * MyFirebaseInstanceIDService the same way and searches the log.
 */
package com.jalnero.wallet

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.jalnero.wallet.domain.push.MyFirebaseInstanceIDService
import com.jalnero.wallet.domain.push.MyFirebaseMessagingService
import com.jalnero.wallet.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    private val notifications = shadowOf(manager)

    /** Delivers a message the way Firebase starts the service, and returns what is posted. */
    private fun receive(vararg extras: Pair<String, String>): List<Notification> {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT")
        extras.forEach { intent.putExtra(it.first, it.second) }
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with the intent, as
        // the system would.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
        // The list grows across calls within one test; it is not limited to this message.
        return notifications.allNotifications
    }

    @Test
    fun messageIsPostedAsNotificationOpeningHome() {
        val n = receive("gcm.notification.title" to "Hi", "gcm.notification.body" to "Prices moved",
                "google.message_id" to "m1").single()
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Prices moved", n.extras.getString(Notification.EXTRA_TEXT))
        val channel = app.getString(R.string.default_notification_channel_id)
        assertEquals(channel, n.channelId)
        // The channel must also be registered with the manager, not only named on the
        // notification.
        assertEquals(channel, manager.getNotificationChannel(channel).id)
        assertEquals(HomeActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun untitledMessageUsesAppNameAndBodilessPostsNothing() {
        // A title without a body posts nothing. That leaves the list empty, so the next call's
        // single() sees only the untitled message.
        assertTrue(receive("gcm.notification.title" to "Hi", "google.message_id" to "m1").isEmpty())
        val n = receive("gcm.notification.body" to "Prices moved", "google.message_id" to "m2").single()
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun tokenRefreshLogsTheToken() {
        val intent = Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", "tok-42")
        Robolectric.buildService(MyFirebaseInstanceIDService::class.java, intent).create().startCommand(0, 1)
        // The log tag must be the service's class name, and the message must contain the token.
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseInstanceIDService").any { it.msg.contains("tok-42") })
    }
}
