/*
 * Fans each analytics call out to every logger given at construction, in the order they were
 * passed; each logger's init runs once, inside the constructor, before any call can reach it.
 */
package com.jalnero.wallet.domain.analytics

import com.jalnero.wallet.data.analytics.AnalyticsEvent
import com.jalnero.wallet.data.wallet.transaction.Transaction

class AnalyticsClient(vararg loggers: AnalyticsLogger){

    private val loggers = ArrayList<AnalyticsLogger>(loggers.size)

    init {
        loggers.forEach {
            this.loggers.add(it)
            it.init()
        }
    }

    /**
     * With no loggers passed, this and every other method does nothing.
     */
    fun onEvent(event: AnalyticsEvent) {loggers.forEach { it.onEvent(event) }}

    fun onScreenShown(screenName: String) {loggers.forEach { it.onScreenShow(screenName) }}

    fun onInAppPurchase() {loggers.forEach { it.onInAppPurchase() }}

    fun updateUserProperties(initialAmount: Double, totalValue: Double, change: Double, transactions: List<Transaction>) {
        loggers.forEach { it.updateUserProperties(initialAmount, totalValue, change, transactions) }
    }
}
