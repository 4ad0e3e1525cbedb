// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
// Events reach the listeners on the main thread.
package io.mpos.platform;

import android.os.Handler;
import android.os.Looper;

public class EventDispatcher {
    private final Handler handler = new Handler(Looper.getMainLooper());
    public void fire(Runnable a0) { handler.post(a0); }
}
