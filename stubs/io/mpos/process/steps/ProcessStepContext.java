// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.process.steps;

import io.mpos.accessories.Accessory;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.parameters.TransactionParameters;

public interface ProcessStepContext {
    String getSessionIdentifier();
    void updateStepDetails(TransactionProcessDetailsStateDetails a0);
    TransactionParameters getTransactionParameters();
    Accessory getAccessory();
}
