/*
 * Subscribes to PIN entry updates and ends the status chain. It does not call a next step; its
 * outcome goes straight to the shared listener. Each PIN update and its count is forwarded through
 * the status module.
 */
package io.mpos.accessories.verifone.chain;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;

public class PinStatusStep extends StatusStep {

    @Override
    public void execute() {
        accessory.getStatusModule().attachToPinUpdates(new AccessoryPinUpdateListener() {
            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.onFailure(mposError);
            }

            @Override
            public void success(Accessory accessory) {
                // This is where the whole chain reports success. The result passed to the listener
                // is null.
                listener.onSuccess(null);
            }

            @Override
            public void update(Accessory accessory, AccessoryPinEvent accessoryPinEvent, int i) {
                ((VerifoneE105StatusModule) PinStatusStep.this.accessory.getStatusModule()).notifyPINStatusUpdate(accessoryPinEvent, i);
            }
        });
    }

}
