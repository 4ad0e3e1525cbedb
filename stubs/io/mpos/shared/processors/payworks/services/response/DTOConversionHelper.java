// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.processors.payworks.services.response;

import io.mpos.transactions.TransactionStatusDetailsCodes;

public class DTOConversionHelper {
    public DTOConversionHelper() {}
    public String createTransactionStatusDetailsCodeString(TransactionStatusDetailsCodes a0) { return String.valueOf(a0); }
}
