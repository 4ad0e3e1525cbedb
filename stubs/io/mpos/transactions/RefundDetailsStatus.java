// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactions;

public enum RefundDetailsStatus {
    REFUNDABLE_PARTIAL_AND_FULL, REFUNDED;
}
