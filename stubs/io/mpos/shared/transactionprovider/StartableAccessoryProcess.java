// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactionprovider;

import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;

public interface StartableAccessoryProcess extends AccessoryProcess {
    boolean canBeAborted();
    AccessoryProcessDetails getDetails();
    boolean requestAbort();
    void start();
}
