// Stand-in for the Fabric SDK (io.fabric.sdk.android) written for this project; not the library's
// code. Fabric.with(Context, Kit...) only records the context and the kits in a shared instance
// and returns it; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

  private static Fabric instance;

  private final Context context;
  private final List<Kit> kits;

  private Fabric(Context context, List<Kit> kits) {
    this.context = context;
    this.kits = kits;
  }

  /** Records the kits (replacing any recorded earlier) and returns the shared instance. */
  public static synchronized Fabric with(Context context, Kit... kits) {
    List<Kit> list = new ArrayList<>();
    if (kits != null) {
      for (Kit kit : kits) {
        if (kit != null) {
          list.add(kit);
        }
      }
    }
    Context appContext = context != null && context.getApplicationContext() != null
        ? context.getApplicationContext() : context;
    instance = new Fabric(appContext, Collections.unmodifiableList(list));
    return instance;
  }

  public static synchronized boolean isInitialized() {
    return instance != null;
  }

  public Context getContext() {
    return context;
  }

  public List<Kit> getKits() {
    return kits;
  }
}
