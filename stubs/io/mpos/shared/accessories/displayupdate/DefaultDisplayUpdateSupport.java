// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.payment.PaymentAccessory;

public class DefaultDisplayUpdateSupport extends io.mpos.accessories.displayupdate.DisplayUpdateSupport {
    public DefaultDisplayUpdateSupport(PaymentAccessory a0) {}
}
