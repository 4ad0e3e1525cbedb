/*
 * Subscribes to the accessory's state updates as one link in a chain of status steps. A failure is
 * passed to the shared listener and stops the chain. The success callback runs the next step. Each
 * later state change is forwarded through the accessory's status module, cast to
 * VerifoneE105StatusModule.
 */
package io.mpos.accessories.verifone.chain;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

public class AccessoryStatusStep extends StatusStep {

    @Override
    public void execute() {
        accessory.getStatusModule().attachToAccessoryStatusUpdates(new AccessoryStatusUpdateListener() {
            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.onFailure(mposError);
            }

            @Override
            public void success(Accessory accessory) {
                next.execute();
            }

            @Override
            public void update(Accessory accessory, AccessoryState accessoryState) {
                ((VerifoneE105StatusModule) AccessoryStatusStep.this.accessory.getStatusModule()).notifyAccessoryStatusUpdate(accessoryState);
            }
        });
    }

}
