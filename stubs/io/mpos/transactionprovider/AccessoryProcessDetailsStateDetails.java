// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider;

public enum AccessoryProcessDetailsStateDetails {
    CONNECTING_TO_ACCESSORY_RETRYING, UPDATING_ACCESSORY, INITIALIZED, CONNECTING_TO_ACCESSORY, CHECKING_FOR_UPDATE, PROVISIONING_ACCESSORY, DISCONNECTING_FROM_ACCESSORY, COMPLETED, ABORTED, FAILED;
}
