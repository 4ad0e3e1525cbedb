/*
 * Subscribes to card insert and remove events as one link in the status chain, and keeps the
 * accessory's card-present flag in step with them. A failure goes to the shared listener and stops
 * the chain. Later events are forwarded through the status module. When an idle screen is pending
 * after card removal, it is shown first.
 */
package io.mpos.accessories.verifone.chain;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

public class CardStatusStep extends StatusStep {

    @Override
    public void execute() {
        accessory.getStatusModule().attachToCardStatusUpdates(new AccessoryCardStatusUpdateListener() {
            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.onFailure(mposError);
            }

            @Override
            public void success(Accessory accessory, AccessoryCardEvent accessoryCardEvent) {
                // In the first report only INSERTED changes the flag; any other event leaves it as
                // it was and still moves on to the next step.
                if (AccessoryCardEvent.INSERTED.equals(accessoryCardEvent)) {
                    CardStatusStep.this.accessory.setCardPresent(true);
                }

                next.execute();
            }

            @Override
            public void update(Accessory accessory, final AccessoryCardEvent accessoryCardEvent) {
                // Only INSERTED and REMOVED change the flag; any other event keeps its old value
                // but is still forwarded.
                if (AccessoryCardEvent.INSERTED.equals(accessoryCardEvent)) {
                    CardStatusStep.this.accessory.setCardPresent(true);
                } else if (AccessoryCardEvent.REMOVED.equals(accessoryCardEvent)) {
                    CardStatusStep.this.accessory.setCardPresent(false);
                }

                // The pending flag is cleared before the display call, so the idle screen is asked
                // for once per request. The card event is forwarded only after the display reports
                // back, on success or failure alike, so listeners hear of the removal after the
                // screen request has finished.
                if (CardStatusStep.this.accessory.isShowIdleScreenTimerAfterCardRemoval() && !CardStatusStep.this.accessory.isCardPresent()) {
                    CardStatusStep.this.accessory.setShowIdleScreenTimerAfterCardRemoval(false);
                    CardStatusStep.this.accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                        @Override
                        public void failure(Accessory accessory, MposError mposError) {
                            ((VerifoneE105StatusModule) CardStatusStep.this.accessory.getStatusModule()).notifyCardStatusUpdate(accessoryCardEvent);
                        }

                        @Override
                        public void success(Accessory accessory) {
                            ((VerifoneE105StatusModule) CardStatusStep.this.accessory.getStatusModule()).notifyCardStatusUpdate(accessoryCardEvent);
                        }
                    });
                } else {
                    ((VerifoneE105StatusModule) CardStatusStep.this.accessory.getStatusModule()).notifyCardStatusUpdate(accessoryCardEvent);
                }
            }
        });
    }

}
