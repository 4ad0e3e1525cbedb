// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import java.util.Set;

public interface SystemGetConfigurationListener {
    void failure(Accessory a0, MposError a1);
    void success(Accessory a0, Set<ConfigurationItem> a1);
}
