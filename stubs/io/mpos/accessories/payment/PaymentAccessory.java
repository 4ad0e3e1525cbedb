// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.payment;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.GenericInteractionModule;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import java.util.Locale;

public interface PaymentAccessory extends Accessory {
    Locale getLocale();
    AccessoryBatteryState getBatteryState();
    boolean isCardPresent();
    AbstractCardProcessingModule getCardProcessingModule();
    AbstractDisplayModule getDisplayModule();
    GenericInteractionModule getInteractionModule();
    boolean amountConfirmationRequired();
    void modulesShouldAbort();
    void displayText(GenericOperationSuccessFailureListener<Accessory, String[]> a0, String[] a1);
    AbstractSystemModule getSystemModule();
    int getBatteryLevel();
}
