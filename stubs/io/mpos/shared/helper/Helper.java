// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.helper;

public class Helper {
    public static String[] ensureStringArrayWithSize(String[] a0, int a1) { return a0 == null ? new String[a1] : a0.length >= a1 ? a0 : java.util.Arrays.copyOf(a0, a1); }
    public static String fillStringWithCharacter(int a0, String a1) { return null; }
}
