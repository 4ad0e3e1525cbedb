// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.provider;

import java.util.Locale;

public class AbstractProvider {
    public static Locale sLocale;
}
