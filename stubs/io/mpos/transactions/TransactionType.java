// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactions;

public enum TransactionType {
    REFUND, CHARGE, CAPTURE, PREAUTHORIZE;
    public boolean isRefund() { return this == REFUND; }
}
