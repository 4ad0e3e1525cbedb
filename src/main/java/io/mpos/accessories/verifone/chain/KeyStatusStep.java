/*
 * Subscribes to key press events as one link in the status chain. A failure goes to the shared
 * listener and stops the chain, and the success callback runs the next step. Each key event that
 * follows is forwarded through the status module.
 */
package io.mpos.accessories.verifone.chain;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;

public class KeyStatusStep extends StatusStep {

    @Override
    public void execute() {
        accessory.getStatusModule().attachToKeyPressedUpdates(new AccessoryKeyUpdateListener() {
            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.onFailure(mposError);
            }

            @Override
            public void success(Accessory accessory) {
                next.execute();
            }

            // Key events are only passed on, never stored on the accessory.
            @Override
            public void update(Accessory accessory, AccessoryKeyEvent accessoryKeyEvent) {
                ((VerifoneE105StatusModule) KeyStatusStep.this.accessory.getStatusModule()).notifyKeyPress(accessoryKeyEvent);
            }
        });
    }

}
