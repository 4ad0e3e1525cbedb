/*
 * Backend request that asks the server to send a transaction's receipt to an email address. The
 * constructor fixes everything up front: the request path from the transaction id, the device
 * locale and the JVM default time zone, and a payload holding the email. performRequest then sends
 * that payload and expects a status response. The API-format locale string is used both as the
 * path's language segment and as the region query parameter.
 */
package io.mpos.backend.receipts;

import io.mpos.internal.processors.ProcessorServices;
import io.mpos.internal.backend.services.requests.BackendProcess;
import io.mpos.internal.backend.services.requests.ReceiptRequestContext;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendSendReceiptServicePayloadDTO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

public class ReceiptSendProcess extends BackendProcess {

    String transactionId;
    String email;
    BackendSendReceiptServicePayloadDTO payload;

    public ReceiptSendProcess(DeviceInformation deviceInformation,
                              ProcessorServices processorServices,
                              ProviderMode mode,
                              ProviderOptions options,
                              String transactionId,
                              String email,
                              Locale deviceLocale,
                              ReceiptRequestContext requestContext) {
        super(deviceInformation,
                processorServices,
                requestContext,
                mode,
                options);

        // Zone IDs such as "America/New_York" contain a slash, so buildUrl URL-encodes this value
        // before putting it in the query.
        String timeZone = TimeZone.getDefault().getID();

        this.transactionId = transactionId;
        this.email = email;

        // transactionId must be assigned before this call because buildUrl reads it into the path.
        this.requestPath = buildUrl(deviceLocale, timeZone);
        this.payload = new BackendSendReceiptServicePayloadDTO(this.email);
    }

    private String buildUrl(Locale deviceLocale, String timeZone) {
        String url = null;
        try {
            String language = LocalizationServer.getInApiFormat(deviceLocale);
            String timeZoneEncoded = URLEncoder.encode(timeZone, "UTF-8");
            // If encoding throws, url stays null and requestPath is set to null.
            url = "transactions/" + this.transactionId + "/receipts/" + language + "?timezone=" + timeZoneEncoded + "&region=" + language;
        } catch (UnsupportedEncodingException e) {
            // cannot happen
        }
        return url;
    }

    @Override
    public void performRequest() {
        // The payload carries only the email; the response is parsed as
        // BackendDataStatusResponseDTO.
        sendRequest(buildRequestUrl(), this.payload, BackendDataStatusResponseDTO.class);
    }
}
