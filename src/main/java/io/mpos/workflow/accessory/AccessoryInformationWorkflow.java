/*
 * Asks the accessory's system module for its information and relays the outcome to the given
 * listener, with this workflow as the source.
 */
package io.mpos.workflow.accessory;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.workflow.AbstractWorkflow;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.provider.DefaultProvider;

public class AccessoryInformationWorkflow extends AbstractWorkflow {

    PaymentAccessory accessory;

    public AccessoryInformationWorkflow(DefaultProvider provider, PaymentAccessory accessory) {
        super(provider);
        this.accessory = accessory;
    }

    /**
     * The listener is called without a null check, so it must not be null.
     */
    public void fetchInformation(final GenericOperationSuccessFailureListener<AbstractWorkflow, Accessory> listener) {
        accessory.getSystemModule().getInformation(new SystemGetInformationListener() {
            @Override
            public void failure(Accessory source, MposError error) {
                listener.onOperationFailure(AccessoryInformationWorkflow.this, error);
            }

            @Override
            public void success(Accessory source, AccessoryDetails details, AccessoryType type) {
                // The details and type delivered here are not passed on; the listener receives
                // only the reporting accessory.
                listener.onOperationSuccess(AccessoryInformationWorkflow.this, source);
            }
        });
    }
}
