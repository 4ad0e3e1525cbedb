// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.provider;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.transactions.abort.ProcessingOptionsContainer;
import java.util.Collections;
import java.util.Set;

public class ResourceHandler {
    private ProcessingOptionsContainer processingOptions = new ProcessingOptionsContainer();
    private Set<WhitelistAccessory> whitelist = Collections.emptySet();
    public void updateWhitelist(Set<WhitelistAccessory> a0) { whitelist = a0; }
    public void setProcessingOptionsContainer(ProcessingOptionsContainer a0) { processingOptions = a0; }
    public ProcessingOptionsContainer getProcessingOptionsContainer() { return processingOptions; }
    public WhitelistAccessory getWhitelistAccessoryForAccessory(PaymentAccessory a0) {
        for (WhitelistAccessory w : whitelist) {
            if (w.getIdentifier().equals(a0.getAccessoryDetails().getSerialNumber())) return w;
        }
        throw new MposRuntimeException(ErrorType.ACCESSORY_NOT_WHITELISTED, "accessory not whitelisted");
    }
}
