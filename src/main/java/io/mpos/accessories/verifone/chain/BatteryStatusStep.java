/*
 * Subscribes to battery updates as one link in the status chain. A failure goes to the shared
 * listener and stops the chain. The first report and every later update are stored on the
 * accessory, so its battery fields always hold the latest values.
 */
package io.mpos.accessories.verifone.chain;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;

public class BatteryStatusStep extends StatusStep {

    @Override
    public void execute() {
        accessory.getStatusModule().attachToBatteryStatusUpdates(new AccessoryBatteryStatusUpdateListener() {
            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.onFailure(mposError);
            }

            @Override
            public void success(Accessory accessory, AccessoryBatteryState accessoryBatteryState, int i) {
                // The first state and level are stored before the next step runs, so later steps
                // already see them.
                BatteryStatusStep.this.accessory.setBatteryState(accessoryBatteryState);
                BatteryStatusStep.this.accessory.setBatteryLevel(i);

                next.execute();
            }

            @Override
            public void update(Accessory accessory, AccessoryBatteryState accessoryBatteryState, int i) {
                // The stored values are refreshed before listeners are notified, so a listener
                // that reads the accessory sees the same values it was passed.
                BatteryStatusStep.this.accessory.setBatteryState(accessoryBatteryState);
                BatteryStatusStep.this.accessory.setBatteryLevel(i);

                ((VerifoneE105StatusModule) BatteryStatusStep.this.accessory.getStatusModule()).notifyBatteryStatusUpdate(accessoryBatteryState, i);
            }
        });
    }

}
