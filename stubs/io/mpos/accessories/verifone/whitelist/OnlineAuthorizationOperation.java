// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.whitelist;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;

public class OnlineAuthorizationOperation {
    public OnlineAuthorizationOperation(VerifoneE105PaymentAccessory a0, CardProcessingStartTransactionListener a1, DefaultTransaction a2, boolean a3) {}
    public void execute() {}
}
