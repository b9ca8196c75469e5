/*
 * Compares what transactions cost in US dollars with what they are worth now. The cost is
 * spentAmount divided by spentCurrency's usdExchangeRate. The current value is currencyBought's
 * priceUsd times quantity.
 */
package com.jalnero.wallet.domain.transaction

import com.jalnero.wallet.data.common.round
import com.jalnero.wallet.data.wallet.transaction.Transaction

class TransactionManager {
  companion object {

    fun totalValueInDollarBoughtTime(transactions: List<Transaction>): Double {
      return if (transactions.isEmpty()) {
        0.0
      } else {
        transactions
            .map { it.spentAmount / it.spentCurrency.usdExchangeRate }
            .sum()
      }
    }

    fun totalValueInDollarNow(transactions: List<Transaction>): Double {
      return if (transactions.isEmpty()) {
        0.0
      } else {
        transactions
            .map { it.currencyBought.priceUsd.toDouble() * it.quantity }
            .sum()
      }
    }

    /**
     * For example, a cost of 200 and a current value of 250 give (250 - 200) / 200 * 100 = 25
     * before round(). A zero on either side returns 0.0, which avoids dividing by zero.
     */
    fun percentageChange(boughtTime: Double, now: Double): Double {
      return if (boughtTime != 0.0 && now != 0.0) {
        ((now - boughtTime) / boughtTime * 100).round()
      } else 0.0
    }

    fun percentageChange(transaction: Transaction): Double {
      val boughtTime = transaction.spentAmount/transaction.spentCurrency.usdExchangeRate
      val now = transaction.currencyBought.priceUsd.toDouble() * transaction.quantity

      return percentageChange(boughtTime, now)
    }

  }
}
