// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import java.util.List;

public interface SystemSetConfigurationListener {
    void success(VerifoneE105PaymentAccessory a0, List<WhitelistAccessoryRequirement> a1, boolean a2);
    void failure(VerifoneE105PaymentAccessory a0, MposError a1);
}
