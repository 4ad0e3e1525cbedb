// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import java.util.Locale;

public interface Accessory {
    void setLocale(Locale a0);
    AccessoryConnectionState getConnectionState();
    AccessoryFamily getFamily();
    DefaultAccessoryDetails getAccessoryDetails();
    AccessoryComponent getAccessoryComponent(AccessoryComponentType a0);
}
