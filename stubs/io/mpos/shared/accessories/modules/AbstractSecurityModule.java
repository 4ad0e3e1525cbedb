// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

public abstract class AbstractSecurityModule {
    public Accessory mAccessory;
    public AbstractSecurityModule(PaymentAccessory a0) {}
    public void getEncryptionStatus(EncryptionGetStatusListener a0) {}
    public void activateEncryption(AccessoryKeys a0, EncryptionActivateListener a1) {}
    public void completeAuthenticationChallenge(byte[] a0, GenericOperationSuccessFailureListener a1) {}
    public void initializeEncryption(EncryptionInitializeListener a0) {}
    public void startAuthenticationChallenge(byte[] a0, GenericOperationSuccessFailureListener a1) {}
}
