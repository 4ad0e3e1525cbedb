// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactions;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;

public interface Transaction {
    TransactionStatus getStatus();
    TransactionType getType();
    TransactionState getState();
    DefaultTransactionStatusDetails getStatusDetails();
    String getIdentifier();
    java.math.BigDecimal getAmount();
    DefaultPaymentDetails getPaymentDetails();
}
