// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.errors.util;

public class DisplayTextEncoder {
    public static String[] encode(String[] a0) { return null; }
    public static String encode(String a0) { return null; }
    public static String[] toLines(String a0) { return null; }
    public static String encodeKey(String a0) { return null; }
    public static String[] toInformation(String a0) { return null; }
    public static String[] promptWithCenteredError(String a0, String[] a1) { return null; }
    public static String[] encodeLines(String[] a0) { return null; }
    public static String[] encodeLines(String a0) { return null; }
    public static String[] promptLines(String a0) { return null; }
    public static String[] encodeLines(String a0, String[] a1) { return null; }
}
