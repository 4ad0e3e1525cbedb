// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.sewoo.comlinks;

import io.mpos.errors.MposError;

public interface ConnectionListener {
    void onConnected();
    void onError(MposError a0);
    void onDisconnected();
}
