// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider;

public enum PrintingProcessDetailsState {
    FAILED, CREATED, FETCHING_TRANSACTION, CONNECTING_TO_PRINTER, SENDING_TO_PRINTER, SENT_TO_PRINTER, ABORTED;
}
