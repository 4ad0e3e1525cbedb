package com.Welrolix.invoice.Utility;

import android.widget.EditText;

public class Util {

    /** The field's text, or current when the field is empty. */
    public static String getStringFromEdit(EditText edit, String current) {
        String text = edit.getText().toString();
        return text.isEmpty() ? current : text;
    }

    /** Receipt table row: left text on the left, right text on the right. */
    public static String paddingLine(String left, String right) {
        return "<tr><td align=\"left\">" + left + "</td><td align=\"right\">" + right + "</td></tr>";
    }

    /** Receipt table row of one centred text across both columns. */
    public static String paddingLine(String text) {
        return "<tr><td colspan=\"2\" align=\"center\">" + text + "</td></tr>";
    }

    /** The text between &lt;tag&gt; and &lt;/tag&gt;, or "" when the tag is absent. */
    public static String findXMl(String xml, String tag) {
        int start = xml.indexOf("<" + tag + ">");
        int end = xml.indexOf("</" + tag + ">");
        if (start < 0 || end < start) return "";
        return xml.substring(start + tag.length() + 2, end);
    }
}
