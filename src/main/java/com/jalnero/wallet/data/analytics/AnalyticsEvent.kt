/*
 * Builds named analytics events, each carrying an optional JSON object of attributes. The private
 * constructor means events can only be created through the companion's factory functions. Those
 * factories fill attributes through one shared helper. The four transaction events all record the
 * same five transaction fields.
 */
package com.jalnero.wallet.data.analytics

import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.data.wallet.transaction.Transaction
import com.orhanobut.logger.Logger
import org.json.JSONObject

class AnalyticsEvent private constructor(val name: String, val attributes: JSONObject? = null) {

    companion object {

        /**
         * Puts each pair into a new JSONObject in argument order. If put throws, for example on a
         * value JSONObject rejects, the error is logged and the pairs added before it are kept
         * while the rest are dropped. A pair whose value is null leaves that key absent.
         */
        private fun attribute(vararg attrs: Pair<String, Any?>): JSONObject {
            val json = JSONObject()

            try {
                attrs.forEach {
                    json.put(it.first, it.second)
                }
            } catch (e: Exception) {
                Logger.e("Error while generating attributes: ${e.message}", e)
                e.printStackTrace()
            }

            return json
        }

        fun appOpened() = AnalyticsEvent("App Opened")

        /**
         * The attribute holds only the currency name, so currencies sharing a name cannot be told
         * apart here.
         */
        fun currencyClicked(currency: Currency) = AnalyticsEvent("Currency Clicked", attribute("currency" to currency.name))

        fun newTransactionClicked() = AnalyticsEvent("New Transaction Clicked")

        fun newTransactionCreated(transaction: Transaction) = AnalyticsEvent("New Transaction Created", attribute(
                "quantity" to transaction.quantity,
                "spentAmount" to transaction.spentAmount,
                "spentCurrency" to transaction.spentCurrency.name.orEmpty(),
                "currencyBoughtId" to transaction.currencyBought.id,
                "currencyBoughtName" to transaction.currencyBought.name
        ))

        fun transactionUpdated(transaction: Transaction) = AnalyticsEvent("Transaction Updated", attribute(
                "quantity" to transaction.quantity,
                "spentAmount" to transaction.spentAmount,
                "spentCurrency" to transaction.spentCurrency.name.orEmpty(),
                "currencyBoughtId" to transaction.currencyBought.id,
                "currencyBoughtName" to transaction.currencyBought.name
        ))

        fun transactionDeleted(transaction: Transaction) = AnalyticsEvent("Transaction Deleted", attribute(
                "quantity" to transaction.quantity,
                "spentAmount" to transaction.spentAmount,
                "spentCurrency" to transaction.spentCurrency.name.orEmpty(),
                "currencyBoughtId" to transaction.currencyBought.id,
                "currencyBoughtName" to transaction.currencyBought.name
        ))

        fun transactionClicked(transaction: Transaction) = AnalyticsEvent("Transaction Clicked", attribute(
                "quantity" to transaction.quantity,
                "spentAmount" to transaction.spentAmount,
                "spentCurrency" to transaction.spentCurrency.name.orEmpty(),
                "currencyBoughtId" to transaction.currencyBought.id,
                "currencyBoughtName" to transaction.currencyBought.name
        ))

        fun shareClicked() = AnalyticsEvent("Share Clicked")

        fun rateApp() = AnalyticsEvent("Rate App")
    }

}
