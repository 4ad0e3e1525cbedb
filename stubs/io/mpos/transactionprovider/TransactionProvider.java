// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.transactions.parameters.TransactionParameters;

public interface TransactionProvider {
    StartableTransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters,
                                                 TransactionProcessWithRegistrationListener listener);
}
