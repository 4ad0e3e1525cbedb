// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;

public class AbortTransactionOperation {
    public AbortTransactionOperation(VerifoneE105PaymentAccessory a0, CardProcessingAbortTransactionListener a1, DefaultTransaction a2) {}
    public void execute() {}
}
