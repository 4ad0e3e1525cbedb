// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider;

public enum AccessoryProcessDetailsState {
    COMPLETED, ABORTED, FAILED, CREATED, CONNECTING_TO_ACCESSORY, UPDATING_ACCESSORY, DISCONNECTING_FROM_ACCESSORY;
}
