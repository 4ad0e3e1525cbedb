// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.results;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public class ConnectionInitializer {
    public static void initialize(VerifoneE105PaymentAccessory a0, SuccessFailureListener a1) {}
}
