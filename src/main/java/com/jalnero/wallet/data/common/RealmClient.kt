/*
 * Wraps one injected Realm for currencies, transactions and exchange rates. Reads return detached
 * copies made with copyFromRealm, so callers can use them without an open Realm. Each write runs
 * between beginTransaction and commitTransaction on the same instance.
 */
package com.jalnero.wallet.data.common

import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.data.http.fixerio.ExchangeRate
import com.jalnero.wallet.data.wallet.transaction.Transaction
import io.realm.Realm
import javax.inject.Inject

class RealmClient @Inject constructor(private val realm: Realm) {

  fun getCurrencies() : List<Currency> {
    val currencies = realm.where(Currency::class.java)
      .findAll()
    // Sorting happens on the detached copies, in ascending numeric rank order, so rank 2 comes
    // before rank 10.
    return realm.copyFromRealm(currencies)
                .sortedBy { it.rank.toInt() }
  }

  fun saveCurrencies(currencies: List<Currency>) {
    realm.beginTransaction()
    // copyToRealmOrUpdate upserts by primary key, so saving the same currency again replaces the
    // stored one.
    realm.copyToRealmOrUpdate(currencies)
    realm.commitTransaction()
  }

  fun getTransactions() : List<Transaction> {
    val transactions = realm.where(Transaction::class.java)
      .findAll()
    return realm.copyFromRealm(transactions)
  }

  fun updateTransactionsValues(currencies: List<Currency>, rates: List<ExchangeRate>) {
    realm.beginTransaction()
    // The query results are managed objects, so the changes below are saved when the transaction
    // commits.
    val realmTransactions = realm.where(Transaction::class.java)
      .findAll()

    realmTransactions.forEach { transaction ->
      val currency = currencies.firstOrNull { it.id == transaction.currencyBought.id }
      // A transaction whose bought currency is missing from the list keeps its old values.
      if (currency != null) {
        transaction.currencyBought.update(currency)
        transaction.spentCurrency.updateExchangeRate(rates)
      }
    }
    realm.commitTransaction()
  }

  fun updateTransaction(transaction: Transaction) {
    realm.beginTransaction()
    realm.copyToRealmOrUpdate(transaction)
    realm.commitTransaction()
  }

  fun deleteTransaction(transaction: Transaction) {
    realm.beginTransaction()
    val matching = realm.where(Transaction::class.java)
      .equalTo("id", transaction.id)
      .findAll()

    // Deletes every stored transaction with the same id, and does nothing if none match.
    matching.forEach {
      it.deleteFromRealm()
    }

    realm.commitTransaction()
  }

  // tries to fetch, if not returns USD
  fun getExchangeRate(name: String) : ExchangeRate {
    // When no rate matches the name, findFirst yields null and copyFromRealm throws. Any exception
    // here produces USD at 1.0.
    return try {
      val rate = realm.where(ExchangeRate::class.java)
        .equalTo("name", name)
        .findFirst()
      realm.copyFromRealm(rate)
    } catch (e: Exception) {
      ExchangeRate("USD", 1.0)
    }
  }

  fun getExchangeRates() : List<ExchangeRate> {
    val rates = realm.where(ExchangeRate::class.java)
      .findAll()
    return realm.copyFromRealm(rates)
  }

  fun saveExchangeRates(rates: List<ExchangeRate>) {
    realm.beginTransaction()
    realm.copyToRealmOrUpdate(rates)
    realm.commitTransaction()
  }

}
