package com.jalnero.wallet

import android.view.View
import com.jalnero.wallet.app.MyApplication
import com.jalnero.wallet.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsOnTheEmptyWalletPage() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(HomeActivity.HOME_WALLET, activity.viewPager.currentItem)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.data).visibility)
    }
}
