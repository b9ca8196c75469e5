/*
 * Robolectric tests of start-up: the first page, the open counter, tab and pager sync, the menu,
 * and the rate or donate prompt by open number. They also check the Amplitude events and user
 * properties. launch sets the stored open count before the activity reads it. logs compares each
 * event's stored count before and after its block and waits for the Amplitude SDK's local table to
 * catch up.
 */
package com.jalnero.wallet

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import com.jalnero.wallet.app.MyApplication
import com.jalnero.wallet.data.wallet.transaction.Transaction
import com.jalnero.wallet.ui.home.HomeActivity
import com.jalnero.wallet.ui.transaction.newtransaction.DonateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Launches HomeActivity as the given open, with the stored count one less. */
    private fun launch(open: Int = 1): HomeActivity {
        // commit() writes synchronously, so the value is in place when the activity starts. For
        // example, launch(3) stores 2, and the first test shows that a start raises the count by
        // one.
        app.getSharedPreferences("app_preference", Context.MODE_PRIVATE).edit()
                .putInt("app_opened_count", open - 1).commit()
        // Clears dialogs from earlier launches, so getLatestDialog sees only this launch's dialog.
        ShadowDialog.reset()
        return launchHome()
    }

    private fun count(event: String) = amplitudeStored().count { it.getString("event_type") == event }

    /** Runs the block, then waits until the SDK has stored one more of each event. */
    private fun <T> logs(vararg events: String, block: () -> T): T {
        val before = events.map { count(it) }
        val result = block()
        // Each event needs at least one new row; waitUntil throws after its 10 second default.
        waitUntil { events.indices.all { count(events[it]) > before[it] } }
        return result
    }

    @Test
    fun startOpensTheEmptyWalletPageCountsTheOpenAndLogsIt() {
        val activity = logs("App Opened", "Wallet Screen Shown") { launch() }
        assertTrue(app is MyApplication)
        assertEquals(HomeActivity.HOME_WALLET, activity.viewPager.currentItem)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.data).visibility)
        assertEquals(1, activity.appPreferences.appOpenedCount)
    }

    @Test
    fun tabsAndSwipesMoveBetweenPagesInStep() {
        val activity = launch()
        logs("Currencies Screen Shown") { activity.findViewById<View>(R.id.currencies).performClick() }
        assertEquals(HomeActivity.HOME_CURRENCIES, activity.viewPager.currentItem)
        // Setting the pager directly must also select the news tab and log its screen.
        logs("News Screen Shown") { activity.viewPager.currentItem = HomeActivity.HOME_NEWS }
        assertTrue(activity.findViewById<View>(R.id.news).isSelected)
    }

    @Test
    fun menuDonatesAndShares() {
        val activity = launch()
        logs("Donate Screen Shown") { shadowOf(activity).clickMenuItem(R.id.donate) }
        assertTrue(activity.supportFragmentManager.fragments.any { it is DonateFragment })
        shadowOf(activity).clickMenuItem(R.id.share)
        // Share starts a chooser that wraps an ACTION_SEND intent carrying the app's share text.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(app.getString(R.string.share_app_link), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun ratePromptShowsOnItsOpens() {
        // Opens 2, 3, 4, 9, 10, 11, 16 and each multiple of 5 up to 75 are tried, each from a
        // fresh launch. Only the opens that show a prompt stay in the map.
        val shown = (1..75).filter { it % 5 == 0 || it in listOf(2, 3, 4, 9, 10, 11, 16) }.associateWith { open ->
            val activity = launch(open)
            when {
                // Checked before the dialog, so an open showing both would count as donate.
                activity.supportFragmentManager.fragments.any { it is DonateFragment } -> "donate"
                (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true -> "rate"
                else -> null
            }
        }.filterValues { it != null }
        // So opens 3, 10, 30 and 45 ask for a rating and 60 and 75 show donate. Opens 2, 4, 5, 9,
        // 11, 16 and the other multiples of 5 show nothing.
        assertEquals(mapOf(3 to "rate", 10 to "rate", 30 to "rate", 45 to "rate", 60 to "donate", 75 to "donate"), shown)

        val activity = launch(3)
        logs("Rate App") { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        assertEquals("market://details?id=com.jalnero.wallet", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun userPropertiesReachTheAmplitudeStore() {
        val activity = launch()
        val before = amplitudeStored("Identifys").size
        // Only 150.0 and the one-item list are checked; they land as Total Value and Transaction
        // Count under $set.
        activity.analytics.updateUserProperties(100.0, 150.0, 50.0, listOf(Transaction()))
        waitUntil { amplitudeStored("Identifys").size > before }
        // The backslash keeps Kotlin from reading $set as a string template.
        val set = amplitudeStored("Identifys").last().getJSONObject("user_properties").getJSONObject("\$set")
        assertEquals(150.0, set.getDouble("Total Value"), 0.0)
        assertEquals(1, set.getInt("Transaction Count"))
    }
}
