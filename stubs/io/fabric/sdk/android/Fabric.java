// Stand-in for the Fabric SDK (io.fabric.sdk.android) written for this project; not the library's
// code. Fabric.with(Context, Kit...) only records the kits in a shared instance and returns it;
// nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

  private static Fabric instance;

  private final Kit[] kits;

  private Fabric(Kit[] kits) {
    this.kits = kits;
  }

  /** Records the kits (replacing any recorded earlier) and returns the shared instance. */
  public static synchronized Fabric with(Context context, Kit... kits) {
    instance = new Fabric(kits);
    return instance;
  }
}
