package com.jalnero.wallet

import android.content.Context
import android.os.Looper
import com.jalnero.wallet.ui.home.HomeActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Starts the stub server once and points the app's three HTTP clients at it (the settings that
 * MarketClient, FixerIOClient and CoinDeskClient read when they are built).
 */
object StubBackend {
    val server: StubServer by lazy {
        StubServer.start(0).also {
            System.setProperty("wallet.market.api", it.baseUrl() + "v1/")
            System.setProperty("wallet.fixerio.api", it.baseUrl())
            System.setProperty("wallet.coindesk.api", it.baseUrl())
        }
    }
}

/** Opens the app as Android starts it, with its clients pointed at the stub server. */
fun launchHome(): HomeActivity {
    StubBackend.server
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
}

/** Runs the main looper until the condition holds: network answers come back on other threads. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Condition not met in $timeoutMillis ms" }
        Thread.sleep(20)
    }
}

/** Rows of one of the Amplitude SDK's local tables ("Events" or "Identifys"), read through the SDK. */
fun amplitudeStored(table: String = "Events"): List<JSONObject> {
    val helperClass = Class.forName("com.amplitude.api.DatabaseHelper")
    val helper = helperClass.getDeclaredMethod("getDatabaseHelper", Context::class.java)
            .apply { isAccessible = true }.invoke(null, RuntimeEnvironment.getApplication())
    return helperClass.getDeclaredMethod("get$table", Long::class.java, Long::class.java)
            .apply { isAccessible = true }.invoke(helper, -1L, -1L).let { it as List<*> }
            .map { it as JSONObject }
}
