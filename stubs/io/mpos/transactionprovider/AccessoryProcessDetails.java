// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

public interface AccessoryProcessDetails {
    AccessoryProcessDetailsStateDetails getStateDetails();
    String[] getInformation();
    AccessoryProcessDetailsState getState();
    MposError getError();
}
