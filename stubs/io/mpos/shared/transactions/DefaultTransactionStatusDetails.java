// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactions;

import io.mpos.transactions.TransactionStatusDetailsCodes;

public class DefaultTransactionStatusDetails {
    private TransactionStatusDetailsCodes code;
    public DefaultTransactionStatusDetails(TransactionStatusDetailsCodes a0, String a1, String a2) { code = a0; }
    public TransactionStatusDetailsCodes getCode() { return code; }
    public void setCode(TransactionStatusDetailsCodes a0) { code = a0; }
}
