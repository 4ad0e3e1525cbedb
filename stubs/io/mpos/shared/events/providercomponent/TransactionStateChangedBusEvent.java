// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.events.providercomponent;

import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionState;

public class TransactionStateChangedBusEvent {
    public final DefaultTransaction transaction;
    public final TransactionState state;
    public final boolean flag;
    public TransactionStateChangedBusEvent(DefaultTransaction a0, TransactionState a1, boolean a2) { transaction = a0; state = a1; flag = a2; }
}
