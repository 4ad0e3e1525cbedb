// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;

public interface DisplayPinUpdateListener {
    void success(VerifoneE105PaymentAccessory a0, PinInformation a1, String[] a2);
}
