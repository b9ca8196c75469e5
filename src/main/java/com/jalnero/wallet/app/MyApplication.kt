/*
 * Application entry point: on create it registers activity lifecycle tracking, initializes Realm,
 * builds the app Dagger graph and injects its own analytics and preference fields, then sets up
 * logging and crash reporting. The lifecycle callbacks send an app-opened event each time
 * HomeActivity starts and keep a list of started activity classes.
 */
package com.jalnero.wallet.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.crashlytics.android.Crashlytics
import com.jalnero.wallet.data.analytics.AnalyticsEvent
import com.jalnero.wallet.domain.analytics.AnalyticsClient
import com.jalnero.wallet.domain.preference.AppPreferences
import com.jalnero.wallet.ui.home.HomeActivity
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import io.fabric.sdk.android.Fabric
import io.realm.Realm
import java.util.LinkedList
import javax.inject.Inject

class MyApplication : Application() {

  @Inject
  lateinit var analyticsClient: AnalyticsClient

  @Inject
  lateinit var appPreferences: AppPreferences

  /**
   * Built lazily on first access and then reused, so every activity component derives from this
   * one graph.
   */
  val appComponent: AppComponent by lazy {
    DaggerAppComponent.builder().appModule(AppModule(this)).build()
  }

  private var activityCallbacks: AppActivityCallbacks = AppActivityCallbacks()

  inner class AppActivityCallbacks : Application.ActivityLifecycleCallbacks {

    // One entry per activity class, not per instance; stopping any instance of a class removes
    // that class's entry.
    private val currentActivities : LinkedList<Class<out Activity>> = LinkedList()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
      val activityClass = activity.javaClass

      if (activity is HomeActivity) {
        analyticsClient.onEvent(AnalyticsEvent.appOpened())
      }

      if (!currentActivities.contains(activityClass)) {
        currentActivities.add(activityClass)
      }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
      currentActivities.remove(activity.javaClass)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
  }

  override fun onCreate() {
    super.onCreate()

    // analyticsClient is lateinit, so onActivityStarted relies on injection below finishing before
    // any activity starts.
    registerActivityLifecycleCallbacks(activityCallbacks)

    // Must precede inject, since AppModule.provideRealm opens Realm, which needs the library
    // initialized.
    Realm.init(this)

    appComponent.inject(this)

    Logger.addLogAdapter(AndroidLogAdapter())

    Fabric.with(this, Crashlytics())
  }
}
