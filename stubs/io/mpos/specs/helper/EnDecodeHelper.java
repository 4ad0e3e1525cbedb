// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.helper;

public class EnDecodeHelper {
    public static Object toHex(String a0) { return null; }
    public static Object toAscii(String a0) { return null; }
}
