/*
 * Prints, rather than asserts, what a user sees on the three pages once the stub server has
 * answered. The 4000dp screen height lets many rows attach. texts flattens each row into its
 * TextView texts, joined by " | ".
 */
package com.jalnero.wallet

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnero.wallet.ui.currencies.CurrenciesFragment
import com.jalnero.wallet.ui.currencies.PostsFragment
import com.jalnero.wallet.ui.transaction.TransactionsFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Starts the stub server, opens the app as a user does and prints what its three pages show. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h4000dp")
class StartApp {
    @Test
    fun start() {
        val activity = launchHome()
        val pages = activity.supportFragmentManager.fragments
        val currencies = pages.filterIsInstance<CurrenciesFragment>().single().recyclerView
        val wallet = pages.filterIsInstance<TransactionsFragment>().single()
        val news = pages.filterIsInstance<PostsFragment>().single().recyclerView
        // The wallet is not waited on, since with no stored transaction it shows only its empty
        // view.
        waitUntil { currencies.childCount > 0 && news.childCount > 0 }
        println("== Currencies")
        rows(currencies)
        println("== Wallet")
        if (wallet.empty.visibility == View.VISIBLE) println(texts(wallet.empty)) else {
            println(texts(wallet.view!!.findViewById(R.id.header)))
            rows(wallet.recyclerView)
        }
        println("== News")
        rows(news)
    }

    private fun rows(list: RecyclerView) = (0 until list.childCount).forEach { println(texts(list.getChildAt(it))) }

    /**
     * Walks depth first and drops blank texts and groups that yield nothing. For example, a row
     * holding "Bitcoin", an empty label and "$ 14 000" prints "Bitcoin | $ 14 000".
     */
    private fun texts(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).map { texts(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" | ")
        else -> ""
    }
}
