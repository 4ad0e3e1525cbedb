// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
// Display lines carry the prompt keys and texts as they are; the UI shows them.
package io.mpos.errors.util;

import java.util.ArrayList;
import java.util.List;

public class DisplayTextEncoder {
    public static String[] encode(String[] a0) { return encodeLines(a0); }
    public static String encode(String a0) { return a0; }
    public static String[] toLines(String a0) { return encodeLines(a0); }
    public static String encodeKey(String a0) { return a0; }
    public static String[] toInformation(String a0) { return encodeLines(a0); }
    public static String[] promptWithCenteredError(String a0, String[] a1) { return encodeLines(a0, a1); }
    public static String[] encodeLines(String[] a0) { return encodeLines(null, a0); }
    public static String[] encodeLines(String a0) { return encodeLines(a0, null); }
    public static String[] promptLines(String a0) { return encodeLines(a0); }
    public static String[] encodeLines(String a0, String[] a1) {
        List<String> lines = new ArrayList<>();
        if (a0 != null) lines.add(a0);
        if (a1 != null) for (String s : a1) if (s != null && !s.trim().isEmpty()) lines.add(s.trim());
        return lines.toArray(new String[Math.max(2, lines.size())]);
    }
}
