/*
 * Stores the chosen fiat currency name and an app-launch counter in the private "app_preference"
 * SharedPreferences file. Reading defaultCurrency turns the saved name, or "USD" when none is
 * saved, into a FiatCurrency by looking up its rate through realmClient. The exchange rate
 * therefore always comes from that lookup and never from the preference file.
 */
package com.jalnero.wallet.domain.preference

import android.content.Context
import com.jalnero.wallet.data.common.RealmClient
import com.jalnero.wallet.data.fiat.FiatCurrency
import javax.inject.Inject

class AppPreferences @Inject constructor(private val context: Context,
                                         private val realmClient: RealmClient) {

  private val APP_PREFERENCE = "app_preference"
  private val DEFAULT_CURRENCY = "default_currency"
  private val APP_OPENED_COUNT = "app_opened_count"

  var defaultCurrency: FiatCurrency
    get() {
      context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
          .getString(DEFAULT_CURRENCY, "USD").let { currencyName ->
            val exchangeRate = realmClient.getExchangeRate(currencyName)
            return FiatCurrency(currencyName, exchangeRate.rate)
          }
    }
    set(fiatCurrency) {
      // Only the name is persisted, so the rate inside fiatCurrency is dropped and looked up again
      // on the next read.
      context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE).edit()
          .putString(DEFAULT_CURRENCY, fiatCurrency.name)
          .apply()
    }

  val appOpenedCount: Int
    get() = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
        .getInt(APP_OPENED_COUNT, 0)

  fun appOpened() {
    // The value is read and then written again, so on a fresh install the first call stores 0 + 1
    // = 1.
    context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE).edit()
        .putInt(APP_OPENED_COUNT, appOpenedCount + 1)
        .apply()
  }
}
