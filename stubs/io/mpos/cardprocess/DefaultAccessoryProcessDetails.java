// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.cardprocess;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;

public class DefaultAccessoryProcessDetails implements AccessoryProcessDetails {
    public DefaultAccessoryProcessDetails(AccessoryProcessDetailsState a0, AccessoryProcessDetailsStateDetails a1, String[] a2, MposError a3) {}
    public AccessoryProcessDetailsStateDetails getStateDetails() { return null; }
    public String[] getInformation() { return null; }
    public AccessoryProcessDetailsState getState() { return null; }
    public MposError getError() { return null; }
}
