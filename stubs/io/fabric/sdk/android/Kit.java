// Stand-in for the Fabric SDK (io.fabric.sdk.android), a crash-report service not served here: no-op.
package io.fabric.sdk.android;

public abstract class Kit {
}
