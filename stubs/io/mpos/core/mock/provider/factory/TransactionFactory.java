// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.mock.provider.factory;

import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.parameters.TransactionParameters;
import java.util.UUID;

public class TransactionFactory {
    public TransactionFactory(Object a0) {}
    public DefaultTransaction createTransaction(TransactionParameters a0, String a1, String a2) {
        return new DefaultTransaction(a1 != null ? a1 : UUID.randomUUID().toString(), a0.getAmount(), a0.getCurrency(), a0.getType());
    }
}
