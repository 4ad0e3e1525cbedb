package io.mpos.comlinks.tcp.socket;

import io.mpos.shared.helper.Log;

/**
 * Helper for thread operations.
 */
public class ThreadHelper {

    /**
     * Lets the current thread sleep.
     * @param time The time to sleep in milliseconds.
     */
    public static void sleep(long time) {
        // The interrupt is swallowed, so the caller simply resumes early with the interrupt status
        // cleared.
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("ThreadHelper", "Sleep failed");
        }
    }
}
