// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
// Texts are the prompt keys followed by their replacement lines, one line each.
package io.mpos.shared.localization;

import io.mpos.errors.util.DisplayTextEncoder;
import java.util.Locale;

public class LocalizationServer {
    private static final LocalizationServer INSTANCE = new LocalizationServer();
    public static Locale checkAndAssignLocaleWithFallbackToLanguage(Locale a0) { return null; }
    public static String getInApiFormat(Locale a0) { return null; }
    public String[] getCenteredLocalizationError(Locale a0, int a1, Object a2) { return getCenteredLocalizationArray(a0, a1, String.valueOf(a2)); }
    public static LocalizationServer getInstance() { return INSTANCE; }
    public String[] getCenteredLocalizationArray(Locale a0, int a1, LocalizationPrompt a2) { return getCenteredLocalizationArray(a0, a1, a2, null); }
    public String[] getCenteredLocalizationArray(Locale a0, int a1, String a2) { return DisplayTextEncoder.encodeLines(a2); }
    public String[] getCenteredLocalizationArray(Locale a0, int a1, LocalizationPrompt a2, String[] a3) { return DisplayTextEncoder.encodeLines(a2.getKey(), a3); }
}
