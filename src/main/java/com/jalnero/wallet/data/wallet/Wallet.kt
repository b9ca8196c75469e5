/*
 * Pairs a wallet name with its Currency as an immutable value type.
 */
package com.jalnero.wallet.data.wallet

import com.jalnero.wallet.data.http.coinmarketcap.Currency

data class Wallet(val name : String, val currency: Currency)
