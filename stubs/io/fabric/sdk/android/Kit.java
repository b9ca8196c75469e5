// Stand-in for the Fabric SDK (io.fabric.sdk.android) written for this project; not the library's
// code. A minimal base class for the kits passed to Fabric.with; it does nothing on its own.
package io.fabric.sdk.android;

public abstract class Kit {
}
