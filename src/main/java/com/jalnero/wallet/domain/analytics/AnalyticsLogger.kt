/*
 * Base type for one analytics back end, holding the application for subclasses; AnalyticsClient
 * calls init first, then the event, screen, purchase and user-property hooks.
 */
package com.jalnero.wallet.domain.analytics

import com.jalnero.wallet.app.MyApplication
import com.jalnero.wallet.data.analytics.AnalyticsEvent
import com.jalnero.wallet.data.wallet.transaction.Transaction

abstract class AnalyticsLogger(protected val app: MyApplication) {
    abstract fun init()

    abstract fun onEvent(event: AnalyticsEvent)

    abstract fun onScreenShow(screenName: String)

    abstract fun onInAppPurchase()

    abstract fun updateUserProperties(initialAmount: Double, totalValue: Double, change: Double, transactions: List<Transaction>)
}
