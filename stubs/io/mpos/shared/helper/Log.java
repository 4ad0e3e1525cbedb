// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.helper;

public class Log {
    public static void i(String a0, String a1) { android.util.Log.i(a0, a1); }
    public static void e(String a0, String a1) { android.util.Log.e(a0, a1); }
    public static void e(String a0, String a1, Exception a2) { android.util.Log.e(a0, a1, a2); }
    public static void d(String a0, String a1) { android.util.Log.d(a0, a1); }
    public static void t(String a0, String a1) { android.util.Log.v(a0, a1); }
    public static void w(String a0, String a1) { android.util.Log.w(a0, a1); }
    public static void w(String a0, String a1, Exception a2) { android.util.Log.w(a0, a1, a2); }
}
