/*
 * Maps the security module's authentication challenge and encryption-status requests onto E105
 * operations. Each operation is built from the accessory cast to VerifoneE105PaymentAccessory, the
 * caller's listener and any byte payload, then executed. Results come back only through the
 * listener given to that operation.
 */
package io.mpos.accessories.verifone.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.whitelist.AuthenticationCompleteOperation;
import io.mpos.accessories.verifone.whitelist.AuthenticationStartOperation;
import io.mpos.accessories.verifone.whitelist.EncryptionStatusOperation;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

public class VerifoneE105SecurityModule extends AbstractSecurityModule {

    public VerifoneE105SecurityModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void activateEncryption(AccessoryKeys accessoryKeys, EncryptionActivateListener encryptionActivateListener) {

    }

    @Override
    public void completeAuthenticationChallenge(byte[] serverData, GenericOperationSuccessFailureListener listener) {
        // serverData goes to the operation as given; success or failure is reported by the
        // operation through the listener.
        new AuthenticationCompleteOperation((VerifoneE105PaymentAccessory) mAccessory, listener, serverData).execute();


    }

    @Override
    public void getEncryptionStatus(EncryptionGetStatusListener encryptionGetStatusListener) {
        // The cast throws ClassCastException if the module's accessory is not a
        // VerifoneE105PaymentAccessory.
        new EncryptionStatusOperation((VerifoneE105PaymentAccessory) mAccessory, encryptionGetStatusListener).execute();
    }

    @Override
    public void initializeEncryption(EncryptionInitializeListener encryptionInitializeListener) {

    }

    @Override
    public void startAuthenticationChallenge(byte[] serverRandom, GenericOperationSuccessFailureListener listener) {
        // serverRandom is forwarded unchanged alongside the listener, which receives the outcome
        // from the operation.
        new AuthenticationStartOperation((VerifoneE105PaymentAccessory) mAccessory, listener, serverRandom).execute();

    }
}
