// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

public interface DisplayIdleScreenListener {
    void success(Accessory a0);
    void failure(Accessory a0, MposError a1);
}
