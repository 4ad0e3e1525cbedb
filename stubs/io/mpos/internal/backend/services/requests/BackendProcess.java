// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.internal.backend.services.requests;

import io.mpos.internal.processors.ProcessorServices;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendSendReceiptServicePayloadDTO;

public abstract class BackendProcess {
    public String requestPath;
    public BackendProcess(DeviceInformation a0, ProcessorServices a1, ReceiptRequestContext a2, ProviderMode a3, ProviderOptions a4) {}
    public void performRequest() {}
    public void sendRequest(String a0, BackendSendReceiptServicePayloadDTO a1, Class<BackendDataStatusResponseDTO> a2) {}
    public String buildRequestUrl() { return null; }
}
