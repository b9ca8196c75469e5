/*
 * Root Dagger graph of app and analytics bindings; plus derives an ActivityComponent that inherits
 * them.
 */
package com.jalnero.wallet.app

import dagger.Component

@Component(modules = [(AppModule::class), (AnalyticsModule::class)])
interface AppComponent {
  operator fun plus(activityModule: ActivityModule): ActivityComponent

  fun inject(myApplication: MyApplication)
}
