/*
 * Holds the Amplitude app key, readable everywhere but settable only inside the companion.
 */
package com.jalnero.wallet.app

class BuildVariant {

  companion object {
    var AMPLITUDE_APP_ID = "YOUR_AMPLITUDE_API_KEY"
      private set
  }
}
