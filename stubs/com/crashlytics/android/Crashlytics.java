// Stand-in for Crashlytics (com.crashlytics.android) written for this project; not the library's
// code. A plain kit that can be passed to Fabric.with; it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
