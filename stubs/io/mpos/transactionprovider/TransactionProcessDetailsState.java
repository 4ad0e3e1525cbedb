// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider;

public enum TransactionProcessDetailsState {
    APPROVED, ABORTED, DECLINED, PROCESSING, FAILED, INCONCLUSIVE, WAITING_FOR_CARD_REMOVAL, WAITING_FOR_CARD_PRESENTATION, CONNECTING_TO_ACCESSORY, PREPARING, CREATED, INITIALIZING_TRANSACTION, NOT_REFUNDABLE;
}
