/*
 * Provides the application as both Context and MyApplication, and a Realm built from the app's
 * schema configuration.
 */
package com.jalnero.wallet.app

import android.content.Context
import com.jalnero.wallet.data.migration.Migration
import dagger.Module
import dagger.Provides
import io.realm.Realm
import io.realm.RealmConfiguration

@Module
class AppModule(val context: MyApplication) {

  @Provides
  fun provideContext() : Context = context

  @Provides
  fun provideApp(): MyApplication = context

  /**
   * Each call replaces the default configuration and opens a new Realm instance bound to the
   * calling thread, which its holder must close.
   */
  @Provides
  fun provideRealm(): Realm {
    val config = RealmConfiguration.Builder()
      .schemaVersion(1L)
      .migration(Migration())
      .deleteRealmIfMigrationNeeded()
      .build()

    Realm.setDefaultConfiguration(config)

    return Realm.getDefaultInstance()
  }


}
