// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.mock.provider;

import io.mpos.accessories.Accessory;
import io.mpos.core.mock.provider.factory.WhitelistFactory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.internal.processors.AccessoryProcessor;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.WhitelistAccessory;
import java.util.Set;

public class MockAccessoryProcessor implements AccessoryProcessor {
    private final WhitelistFactory whitelistFactory;
    public MockAccessoryProcessor(Provider a0) { whitelistFactory = new WhitelistFactory(a0); }
    public void authenticateAccessory(AbstractPaymentAccessory a0, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> a1) {}
    public void respondToChallenge(AbstractPaymentAccessory a0, AuthenticationChallenge a1, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> a2) {}
    public void completeAuthentication(AbstractPaymentAccessory a0, AuthenticationChallenge a1, GenericOperationSuccessFailureListener<Accessory, Void> a2) {}
    public void requestWhitelist(GenericOperationSuccessFailureListener<AccessoryProcessor, Set<WhitelistAccessory>> a0) { a0.onOperationSuccess(this, whitelistFactory.createWhitelist(null)); }
}
