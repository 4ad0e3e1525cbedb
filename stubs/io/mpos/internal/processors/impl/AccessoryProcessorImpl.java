// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.internal.processors.impl;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.internal.processors.AccessoryProcessor;
import io.mpos.internal.processors.ProcessorServices;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.WhitelistAccessory;
import java.util.Set;

public class AccessoryProcessorImpl implements AccessoryProcessor {
    public AccessoryProcessorImpl(DeviceInformation a0, ProcessorServices a1, Provider a2, ProviderOptions a3) {}
    public void authenticateAccessory(AbstractPaymentAccessory a0, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> a1) {}
    public void respondToChallenge(AbstractPaymentAccessory a0, AuthenticationChallenge a1, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> a2) {}
    public void completeAuthentication(AbstractPaymentAccessory a0, AuthenticationChallenge a1, GenericOperationSuccessFailureListener<Accessory, Void> a2) {}
    public void requestWhitelist(GenericOperationSuccessFailureListener<AccessoryProcessor, Set<WhitelistAccessory>> a0) {}
}
