/*
 * Base for the links of a status chain. Each step shares one accessory and one listener with the
 * others and hands control to next.
 */
package io.mpos.accessories.verifone.chain;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public abstract class StatusStep {

    protected StatusStep next;
    protected VerifoneE105PaymentAccessory accessory;
    protected SuccessFailureListener listener;

    /**
     * Copies the accessory and listener onto next at the time of the call, so both must be set on
     * the first step before chaining. Returns next, so calls can be strung as in
     * a.chainTo(b).chainTo(c).
     */
    public StatusStep chainTo(StatusStep next) {
        this.next = next;

        this.next.accessory = accessory;
        this.next.listener = listener;

        return this.next;
    }

    public abstract void execute();

    public void setAccessory(VerifoneE105PaymentAccessory accessory) {
        this.accessory = accessory;
    }

    public void setListener(SuccessFailureListener listener) {
        this.listener = listener;
    }

}
