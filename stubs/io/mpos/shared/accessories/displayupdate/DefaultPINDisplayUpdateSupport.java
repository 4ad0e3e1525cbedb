// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.paymentdetails.DefaultPinInformation;

public class DefaultPINDisplayUpdateSupport extends io.mpos.accessories.displayupdate.DisplayUpdateSupport {
    public DefaultPINDisplayUpdateSupport(PaymentAccessory a0, PinInformation a1) {}
    public DefaultPinInformation getPinInformation() { return null; }
}
