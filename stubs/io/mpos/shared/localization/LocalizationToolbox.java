// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.localization;

import java.util.Locale;

public class LocalizationToolbox {
    public Locale getLocale() { return null; }
}
