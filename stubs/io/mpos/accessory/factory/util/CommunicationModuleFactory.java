// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessory.factory.util;

import android.content.Context;

public class CommunicationModuleFactory {
    public static Context getApplicationContext(Context a0) { return a0.getApplicationContext(); }
}
