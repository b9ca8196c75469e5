/*
 * Puts the activity it was built with into the activity graph as both Activity and BaseActivity,
 * so consumers can request either type.
 */
package com.jalnero.wallet.app

import android.app.Activity
import com.jalnero.wallet.ui.base.BaseActivity
import dagger.Module
import dagger.Provides

@Module
class ActivityModule(val activity: BaseActivity) {

  @Provides
  internal fun provideActivity(): Activity = activity

  @Provides
  internal fun provideBaseActivity(): BaseActivity = activity
}
