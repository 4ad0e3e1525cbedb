/*
 * Aligns text within a 32-character line by adding leading spaces only. padLeft and centerText
 * return null for null input, and centerText returns text of 32 or more characters unchanged.
 */
package io.mpos.accessories.sewoo.c;

/**
 * String utility functions to translate mPOS receipt into 32 character lines
 */
public final class StringFormatter {
    public static String padLeft(String s) {
        if (s == null) {
            return null;
        }
        return String.format("%32s", s);
    }

    public static String formatLabelValue(String label, String value) {
        String res;
        if (label == null) {
            res = padLeft(value);
        } else {
            if (value == null) {
                res = label;
            } else {
                int repeat = 32 - label.length();
                // With exactly 32 label characters the value is appended directly, because a "%0s"
                // pattern has no width and would make String.format throw. For the label "Total"
                // the pattern is "%s%27s", which ends a value of up to 27 characters at column 32.
                res = repeat == 0 ? label + value : String.format("%s%" + repeat + "s", label, value);
            }
        }
        return res;
    }

    public static String centerText(String s) {
        String out = s;
        if (s == null) {
            out = null;
        } else {
            if (s.length() < 32) {
                int pad = (32 - s.length()) / 2;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < pad; i++) {
                    sb.append(" ");
                }
                sb.append(s);
                out = sb.toString();
            }
        }
        return out;
    }
}
