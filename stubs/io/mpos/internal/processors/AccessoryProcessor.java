// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.internal.processors;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.WhitelistAccessory;
import java.util.Set;

public interface AccessoryProcessor {
    void authenticateAccessory(AbstractPaymentAccessory a0, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> a1);
    void respondToChallenge(AbstractPaymentAccessory a0, AuthenticationChallenge a1, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> a2);
    void completeAuthentication(AbstractPaymentAccessory a0, AuthenticationChallenge a1, GenericOperationSuccessFailureListener<Accessory, Void> a2);
    void requestWhitelist(GenericOperationSuccessFailureListener<AccessoryProcessor, Set<WhitelistAccessory>> a0);
}
