// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.localization;

import java.util.Locale;

public class LocalizationServer {
    public static Locale checkAndAssignLocaleWithFallbackToLanguage(Locale a0) { return null; }
    public static String getInApiFormat(Locale a0) { return null; }
    public String[] getCenteredLocalizationError(Locale a0, int a1, Object a2) { return null; }
    public static LocalizationServer getInstance() { return null; }
    public String[] getCenteredLocalizationArray(Locale a0, int a1, LocalizationPrompt a2) { return null; }
    public String[] getCenteredLocalizationArray(Locale a0, int a1, String a2) { return null; }
    public String[] getCenteredLocalizationArray(Locale a0, int a1, LocalizationPrompt a2, String[] a3) { return null; }
}
