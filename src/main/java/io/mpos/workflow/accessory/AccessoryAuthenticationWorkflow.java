/*
 * Authenticates a payment accessory through a chain of callbacks that alternates between the
 * provider's accessory processor and the accessory's security module. authenticate marks the
 * accessory as authenticating and starts the processor step, whose data opens a challenge on the
 * security module. That challenge is answered through the processor, the answer completes the
 * challenge on the module, and the resulting challenge goes back to the processor to finish. A
 * failure at any step goes to failAuthentication, and both outcomes set the accessory back to idle
 * before the stored listener is told.
 */
package io.mpos.workflow.accessory;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.workflow.AbstractWorkflow;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.DefaultProvider;

public class AccessoryAuthenticationWorkflow extends AbstractWorkflow {

    AbstractPaymentAccessory paymentAccessory;
    /**
     * Set by authenticate and read by both end points. When it is null the chain still runs and
     * resets the state, but no one is told the outcome.
     */
    GenericOperationSuccessFailureListener<AbstractWorkflow, Void> listener;

    public AccessoryAuthenticationWorkflow(DefaultProvider provider, AbstractPaymentAccessory accessory) {
        super(provider);
        this.paymentAccessory = accessory;
    }

    void beginAuthentication() {
        getProvider().getAccessoryProcessor().authenticateAccessory(paymentAccessory, new GenericOperationSuccessFailureListener<PaymentAccessory, byte[]>() {
            @Override
            public void onOperationSuccess(PaymentAccessory source, byte[] data) {
                startChallenge(data);
            }

            @Override
            public void onOperationFailure(PaymentAccessory source, MposError error) {
                failAuthentication(source, error);
            }
        });
    }

    /**
     * Each of the four failure callbacks leads here, so the first failing step ends the chain. The
     * accessory is reset to idle before the listener hears of it.
     */
    void failAuthentication(Accessory accessory, MposError mposError) {
        paymentAccessory.propagateAccessoryState(AccessoryState.IDLE);
        if (listener != null) {
            listener.onOperationFailure(this, mposError);
        }
    }

    void sendChallengeResponse(AuthenticationChallenge challengeResponse) {
        getProvider().getAccessoryProcessor().respondToChallenge(paymentAccessory, challengeResponse, new GenericOperationSuccessFailureListener<PaymentAccessory, byte[]>() {
            @Override
            public void onOperationSuccess(PaymentAccessory source, byte[] data) {
                completeChallenge(data);
            }

            @Override
            public void onOperationFailure(PaymentAccessory source, MposError error) {
                failAuthentication(source, error);
            }
        });
    }

    /**
     * The listener must be stored before the chain starts, because any callback may reach an end
     * point that reads it.
     */
    public void authenticate(GenericOperationSuccessFailureListener<AbstractWorkflow, Void> listener) {
        this.listener = listener;
        paymentAccessory.propagateAccessoryState(AccessoryState.AUTHENTICATING);
        beginAuthentication();
    }

    void startChallenge(byte[] data) {
        paymentAccessory.getSecurityModule().startAuthenticationChallenge(data, new GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge>() {
            @Override
            public void onOperationSuccess(Accessory source, AuthenticationChallenge challenge) {
                sendChallengeResponse(challenge);
            }

            @Override
            public void onOperationFailure(Accessory source, MposError error) {
                failAuthentication(source, error);
            }
        });
    }

    void onAuthenticationSuccess() {
        paymentAccessory.propagateAccessoryState(AccessoryState.IDLE);
        if (listener != null) {
            listener.onOperationSuccess(this, null);
        }
    }

    /**
     * This is the last step. Only its success callback leads to onAuthenticationSuccess, which
     * reports success with no payload.
     */
    void finishAuthentication(AuthenticationChallenge nextChallenge) {
        getProvider().getAccessoryProcessor().completeAuthentication(paymentAccessory, nextChallenge, new GenericOperationSuccessFailureListener<Accessory, Void>() {
            @Override
            public void onOperationSuccess(Accessory source, Void data) {
                onAuthenticationSuccess();
            }

            @Override
            public void onOperationFailure(Accessory source, MposError error) {
                failAuthentication(source, error);
            }
        });
    }

    /**
     * Passes the processor's reply data to the security module; the challenge that comes back is
     * handed to finishAuthentication.
     */
    void completeChallenge(byte[] completeData) {
        paymentAccessory.getSecurityModule().completeAuthenticationChallenge(completeData, new GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge>() {
            @Override
            public void onOperationSuccess(Accessory source, AuthenticationChallenge challenge) {
                finishAuthentication(challenge);
            }

            @Override
            public void onOperationFailure(Accessory source, MposError error) {
                failAuthentication(source, error);
            }
        });
    }

}
