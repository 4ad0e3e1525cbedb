// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.provider;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.transactions.abort.ProcessingOptionsContainer;
import java.util.Set;

public class ResourceHandler {
    public void updateWhitelist(Set<WhitelistAccessory> a0) {}
    public void setProcessingOptionsContainer(ProcessingOptionsContainer a0) {}
    public ProcessingOptionsContainer getProcessingOptionsContainer() { return null; }
    public WhitelistAccessory getWhitelistAccessoryForAccessory(PaymentAccessory a0) { return null; }
}
