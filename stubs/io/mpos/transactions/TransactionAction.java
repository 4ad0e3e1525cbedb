// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactions;

public enum TransactionAction {
    CREDIT_DEBIT_SELECTION, CUSTOMER_IDENTIFICATION, CUSTOMER_SIGNATURE, APPLICATION_SELECTION;
}
