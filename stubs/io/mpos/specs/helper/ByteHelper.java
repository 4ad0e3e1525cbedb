// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.helper;

public class ByteHelper {
    public static String toHexShortString(byte[] a0) { return null; }
    public static Object toHexShortString(String a0) { return null; }
    public static byte[] intToStrippedByteArray(int a0) { return null; }
    public static byte[] append(Object a0, Object a1) { return null; }
    public static byte[] fromHexString(String a0) { return null; }
}
