/*
 * Builds a query-string fragment that requests both a merchant and a customer receipt with the
 * same receipt parameters. A ReceiptParams object is serialized to JSON with the injected mapper,
 * URL-encoded as UTF-8 and appended after each fields[] key. buildOptionsForLocale derives both
 * language and region from a normalized device locale and takes the time zone from the JVM
 * default. Errors are logged rather than thrown.
 */
package io.mpos.backend.options;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.payworks.services.response.dto.util.ReceiptParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the receipt <code>fields[]</code> query params. The returned value of {@link #buildOptions(String, String, String)} can be directly appended to the URL.
 */
public class ReceiptOptionsBuilder {

    private ObjectMapper mapper;

    public ReceiptOptionsBuilder(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    private String buildEncodedOptions(String language, String region, String timeZone) {
        String r = "";
        try {
            String params = URLEncoder.encode(serializeParams(language, region, timeZone), "UTF-8");
            // The encoded JSON follows each field name directly, with no separator; if
            // serialization failed, params is empty and only the two bare field names remain.
            r = "fields[]=merchantReceipt" + params + "&fields[]=customerReceipt" + params;
        } catch (UnsupportedEncodingException e) {
            Log.w("ReceiptOptionsBuilder", "Cannot build receipt options", e);
        }
        // Stays empty only when UTF-8 encoding throws.
        return r;
    }

    private String serializeParams(String language, String region, String timeZone) {
        String r = "";
        try {
            ReceiptParams params = new ReceiptParams(language, region, timeZone);
            // On JsonProcessingException the empty string is returned, so the caller still builds
            // the two field names without parameters.
            r = this.mapper.writeValueAsString(params);
        } catch (JsonProcessingException e) {
            Log.w("ReceiptOptionsBuilder", "Cannot build receipt options", e);
        }
        return r;
    }

    public String buildOptions(String language, String region, String timeZone) {
        return buildEncodedOptions(language, region, timeZone);
    }

    public String buildOptionsForLocale(Locale deviceLocale) {
        Locale normalizedLocale = LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(deviceLocale);
        String deviceLocaleString = LocalizationServer.getInApiFormat(normalizedLocale);
        String timeZone = TimeZone.getDefault().getID();
        // The same API-format locale string is passed as both the language and the region.
        return buildEncodedOptions(deviceLocaleString, deviceLocaleString, timeZone);
    }

}
