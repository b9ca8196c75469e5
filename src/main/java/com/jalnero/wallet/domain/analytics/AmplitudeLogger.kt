/*
 * Forwards app analytics to an Amplitude client: init sets it up with the build's app ID, then
 * events, screen views and portfolio user properties are passed straight through, while in-app
 * purchases are not recorded.
 */
package com.jalnero.wallet.domain.analytics

import com.amplitude.api.AmplitudeClient
import com.jalnero.wallet.app.BuildVariant
import com.jalnero.wallet.app.MyApplication
import com.jalnero.wallet.data.analytics.AnalyticsEvent
import com.jalnero.wallet.data.wallet.transaction.Transaction
import javax.inject.Inject
import org.json.JSONObject

class AmplitudeLogger @Inject constructor(app: MyApplication,
                                          private val amplitudeClient: AmplitudeClient) : AnalyticsLogger(app){

    override fun init() {
        // initialize returns the client, so foreground session tracking is switched on in the same
        // chain.
        amplitudeClient.initialize(app, BuildVariant.AMPLITUDE_APP_ID).enableForegroundTracking(app)
    }

    override fun onEvent(event: AnalyticsEvent) {
        amplitudeClient.logEvent(event.name, event.attributes)
    }

    override fun onScreenShow(screenName: String) {
        // A screen named "Home" is logged as the event "Home Screen Shown", with no attributes.
        amplitudeClient.logEvent("$screenName Screen Shown")
    }

    override fun onInAppPurchase() { }

    override fun updateUserProperties(initialAmount: Double, totalValue: Double, change: Double, transactions: List<Transaction>) {
        // Coins holds one bought-currency name per transaction, in order and with repeats, so its
        // length always equals Transaction Count.
        val map = hashMapOf<String, Any?>(
                Pair("Initial Amount", initialAmount),
                Pair("Total Value", totalValue),
                Pair("Change", change),
                Pair("Transaction Count", transactions.size),
                Pair("Coins", transactions.map { entry -> entry.currencyBought.name }))

        amplitudeClient.setUserProperties(JSONObject(map))
    }
}
