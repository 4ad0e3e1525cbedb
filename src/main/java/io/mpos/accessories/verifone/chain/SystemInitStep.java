/*
 * Asks the accessory's system module to initialize as one link in the status chain. On success it
 * runs the next step; a failure goes to the shared listener and stops the chain.
 */
package io.mpos.accessories.verifone.chain;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;

public class SystemInitStep extends StatusStep {

    @Override
    public void execute() {
        accessory.getSystemModule().initialize(new SystemInitializeListener() {
            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.onFailure(mposError);
            }

            @Override
            public void success(Accessory accessory) {
                next.execute();
            }
        });
    }

}
