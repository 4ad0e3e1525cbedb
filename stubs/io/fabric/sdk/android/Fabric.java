// Stand-in for the Fabric SDK (io.fabric.sdk.android), a crash-report service not served here: no-op.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
