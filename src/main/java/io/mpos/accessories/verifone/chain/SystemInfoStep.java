/*
 * Reads system information from the accessory's system module as one link in the status chain. It
 * stores the returned details on the accessory and then runs the next step; a failure goes to the
 * shared listener and stops the chain.
 */
package io.mpos.accessories.verifone.chain;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;

public class SystemInfoStep extends StatusStep {

    @Override
    public void execute() {
        accessory.getSystemModule().getInformation(new SystemGetInformationListener() {
            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.onFailure(mposError);
            }

            @Override
            public void success(Accessory accessory, AccessoryDetails accessoryDetails, AccessoryType accessoryType) {
                // The accessory type from the callback is not stored; only the details are kept.
                SystemInfoStep.this.accessory.setAccessoryDetails(accessoryDetails);

                next.execute();
            }
        });
    }

}
