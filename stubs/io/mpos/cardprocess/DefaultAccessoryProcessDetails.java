// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.cardprocess;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;

public class DefaultAccessoryProcessDetails implements AccessoryProcessDetails {
    private final AccessoryProcessDetailsState state;
    private final AccessoryProcessDetailsStateDetails stateDetails;
    private final String[] information;
    private final MposError error;
    public DefaultAccessoryProcessDetails(AccessoryProcessDetailsState a0, AccessoryProcessDetailsStateDetails a1, String[] a2, MposError a3) {
        state = a0; stateDetails = a1; information = a2; error = a3;
    }
    public AccessoryProcessDetailsStateDetails getStateDetails() { return stateDetails; }
    public String[] getInformation() { return information; }
    public AccessoryProcessDetailsState getState() { return state; }
    public MposError getError() { return error; }
    public String toString() { return state + "/" + stateDetails + " " + error; }
}
