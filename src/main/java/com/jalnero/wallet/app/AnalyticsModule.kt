/*
 * Supplies analytics bindings: an AnalyticsClient wrapping the AmplitudeLogger that Dagger
 * constructs, and the Amplitude client.
 */
package com.jalnero.wallet.app

import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.jalnero.wallet.domain.analytics.AmplitudeLogger
import com.jalnero.wallet.domain.analytics.AnalyticsClient
import dagger.Module
import dagger.Provides

@Module
class AnalyticsModule {
  @Provides
  fun provideAnalyticsClient(amplitudeLogger: AmplitudeLogger) = AnalyticsClient(amplitudeLogger)

  /**
   * Amplitude.getInstance returns the library's shared default client, so every request gets the
   * same object.
   */
  @Provides
  internal fun provideAmplitudeClient(): AmplitudeClient = Amplitude.getInstance()
}
