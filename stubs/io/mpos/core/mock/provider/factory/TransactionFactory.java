// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.mock.provider.factory;

import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class TransactionFactory {
    public TransactionFactory(Object a0) {}
    public DefaultTransaction createTransaction(TransactionParameters a0, String a1, String a2) { return null; }
}
