/*
 * Hosts the main screen. A three-page ViewPager shows the currencies, wallet and news fragments
 * and stays in step with a bottom tab bar. Tab taps move the pager, and page changes select the
 * matching tab and report a screen name to analytics. The options menu changes the default fiat
 * currency, opens donation or shares the app. A currency change rebuilds the pages. Each launch
 * records an app open and, on some open counts, either asks for a rating or opens donation.
 */
package com.jalnero.wallet.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem

import butterknife.BindView
import butterknife.ButterKnife

import com.jalnero.wallet.R
import com.jalnero.wallet.data.analytics.AnalyticsEvent
import com.jalnero.wallet.data.fiat.FiatCurrency
import com.jalnero.wallet.data.wallet.transaction.Transaction
import com.jalnero.wallet.domain.analytics.AnalyticsClient
import com.jalnero.wallet.domain.preference.AppPreferences
import com.jalnero.wallet.ui.base.BaseActivity
import com.jalnero.wallet.ui.common.DrawableUtils
import com.jalnero.wallet.ui.currencies.CurrenciesFragment
import com.jalnero.wallet.ui.currencies.PostsFragment
import com.jalnero.wallet.ui.transaction.TransactionsFragment
import com.roughike.bottombar.BottomBar

import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

class HomeActivity : BaseActivity() {

    @BindView(R.id.view_pager)
    lateinit var viewPager: ViewPager
    @BindView(R.id.bottom_bar)
    lateinit var bottomBar: BottomBar

    private val TAG = HomeActivity::class.java.toString()

    val onNewTransactionSubject: PublishSubject<Transaction> = PublishSubject.create()

    @Inject
    lateinit var analytics: AnalyticsClient
    @Inject
    lateinit var appPreferences: AppPreferences

    fun newIntent(activity: Activity): Intent = Intent(activity, HomeActivity::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection comes first because appPreferences is read later in onCreate and analytics is
        // used when a page is selected.
        component.inject(this)

        setContentView(R.layout.activity_home)

        // Binding has to follow setContentView so the annotated views exist before the setup calls
        // touch the lateinit properties.
        ButterKnife.bind(this)

        setupViewPager()
        setupBottomBar()

        // The screen opens on the wallet page, position 1, rather than the first page.
        viewPager.currentItem = HOME_WALLET

        // The open is recorded before the rate-app check reads appOpenedCount.
        appPreferences.appOpened()
        checkDisplayRateAppDialog()
    }

    private fun setupViewPager() {
        viewPager.adapter = PagerAdapter(supportFragmentManager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Keeps the bottom bar matched to the page when the user swipes.
                bottomBar.selectTabAtPosition(position)
                notifyScreenShown(position)
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.home, menu)
        menu?.findItem(R.id.donate)?.icon = DrawableUtils.tintDrawable(this, R.drawable.ic_donate_black_24dp)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.change_currency -> {
                onChangeCurrency()
                return true
            }
            R.id.donate -> {
                onDonate()
                return true
            }
            R.id.share -> {
                onShare()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    private fun setupBottomBar() {
        bottomBar.setOnTabSelectListener { tabId ->
            selectView(tabId)
        }
    }

    private fun selectView(tabId: Int) {
        // Any tab id not listed returns early and leaves the pager where it is.
        val position = when (tabId) {
            R.id.currencies -> HOME_CURRENCIES
            R.id.wallet -> HOME_WALLET
            R.id.news -> HOME_NEWS
            else -> return
        }

        viewPager.currentItem = position
    }

    private fun notifyScreenShown(position: Int) {
        // Any position other than 0 or 1 is reported as News.
        val screenName = when (position) {
            HOME_CURRENCIES -> "Currencies"
            HOME_WALLET -> "Wallet"
            else -> "News"
        }
        analytics.onScreenShown(screenName)
    }

    private fun onChangeCurrency() {
        // The preference changes only when the returned intent carries a FiatCurrency under
        // "result". A missing intent or missing extra does nothing.
        navigator.goToSelectFiatCurrency(null)
                .subscribe { result ->
                    result.data?.getParcelableExtra<FiatCurrency>("result")?.let {
                        appPreferences.defaultCurrency = it
                        refreshViews()
                    }
                }
    }

    private fun onDonate() {
        navigator.donate()
    }

    private fun onShare() {
        navigator.shareApp()
    }

    private fun checkDisplayRateAppDialog() {
        val appOpenedCount = appPreferences.appOpenedCount
        // This fires on opens 3 and 10, then on multiples of 15 above 16: 30, 45, 60 and so on.
        // The value 15 fails the > 16 test.
        if (appOpenedCount == 3 || appOpenedCount == 10 || (appOpenedCount > 16 && appOpenedCount % 15 == 0)) {
            // The rating dialog appears on opens 3, 10, 30 and 45. Since 50 is not a multiple of
            // 15, donation first opens at 60.
            if (appOpenedCount < 50) {
                displayRateAppDialog()
            } else {
                navigator.donate()
            }
        }
    }

    private fun displayRateAppDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    analytics.onEvent(AnalyticsEvent.rateApp())
                    navigator.rateApp()
                }
                .setNegativeButton(R.string.later) { _, _ -> }
                .setCancelable(false)
                .show()
    }

    private fun refreshViews() {
        val currentPosition = viewPager.currentItem
        // A fresh adapter is how the pages are set up again after a currency change. The position
        // is read before the swap and set again afterwards, so the user stays on the same page.
        viewPager.adapter = PagerAdapter(supportFragmentManager)
        viewPager.currentItem = currentPosition
    }

    class PagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        /**
         * Positions follow the companion constants. getCount returns 3, so the pager asks only for
         * 0 to 2.
         */
        override fun getItem(position: Int): Fragment = when (position) {
            HOME_CURRENCIES -> CurrenciesFragment.newInstance()
            HOME_WALLET -> TransactionsFragment.newInstance()
            HOME_NEWS -> PostsFragment.newInstance()
            else -> throw Exception("No fragment for this position: $position")
        }

        override fun getCount(): Int = 3
    }

    companion object {

        /**
         * These page indexes are shared by getItem, selectView and notifyScreenShown, so they must
         * match the fragment order in getItem.
         */
        val HOME_CURRENCIES = 0
        val HOME_WALLET = 1
        val HOME_NEWS = 2
    }
}
