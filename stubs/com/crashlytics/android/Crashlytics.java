// Stand-in for Crashlytics (com.crashlytics.android), a crash-report service not served here: no-op.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
