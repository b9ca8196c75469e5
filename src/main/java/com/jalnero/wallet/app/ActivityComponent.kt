/*
 * Declares the activity-level Dagger subcomponent, created through AppComponent.plus with an
 * ActivityModule that holds the current activity. Each inject overload fills the @Inject members
 * of the given class and its supertypes. Dagger picks the overload by the argument's static type,
 * so a call through inject(BaseFragment) fills only what BaseFragment declares, and a concrete
 * screen needs its own overload for its own fields.
 */
package com.jalnero.wallet.app

import com.jalnero.wallet.ui.base.BaseActivity
import com.jalnero.wallet.ui.base.BaseBottomSheetDialogFragment
import com.jalnero.wallet.ui.base.BaseDialogFragment
import com.jalnero.wallet.ui.base.BaseFragment
import com.jalnero.wallet.ui.currencies.CurrenciesFragment
import com.jalnero.wallet.ui.currencies.PostsFragment
import com.jalnero.wallet.ui.currencies.detail.CurrencyDetailDialogFragment
import com.jalnero.wallet.ui.currencies.picker.CurrencyPickerFragment
import com.jalnero.wallet.ui.currencies.picker.FiatPickerFragment
import com.jalnero.wallet.ui.home.HomeActivity
import com.jalnero.wallet.ui.transaction.TransactionsFragment
import com.jalnero.wallet.ui.transaction.newtransaction.EditTransactionFragment
import com.jalnero.wallet.ui.transaction.newtransaction.NewTransactionFragment
import dagger.Subcomponent
import javax.inject.Singleton

@Subcomponent(modules = [ActivityModule::class])
@Singleton
interface ActivityComponent {
  fun inject(activity: BaseActivity)

  fun inject(activity: HomeActivity)

  fun inject(fragment: BaseBottomSheetDialogFragment)

  fun inject(fragment: BaseFragment)

  fun inject(fragment: BaseDialogFragment)

  fun inject(fragment: CurrenciesFragment)

  fun inject(fragment: PostsFragment)

  fun inject(fragment: CurrencyDetailDialogFragment)

  fun inject(fragment: CurrencyPickerFragment)

  fun inject(fragment: FiatPickerFragment)

  fun inject(fragment: TransactionsFragment)

  fun inject(fragment: NewTransactionFragment)

  fun inject(fragment: EditTransactionFragment)
}
