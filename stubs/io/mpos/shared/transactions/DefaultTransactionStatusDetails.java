// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactions;

import io.mpos.transactions.TransactionStatusDetailsCodes;

public class DefaultTransactionStatusDetails {
    public DefaultTransactionStatusDetails(TransactionStatusDetailsCodes a0, String a1, String a2) {}
    public TransactionStatusDetailsCodes getCode() { return null; }
    public void setCode(TransactionStatusDetailsCodes a0) {}
}
