// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import java.util.List;

public interface InteractionApplicationSelectionListener {
    void failure(Accessory a0, List<ApplicationInformation> a1, MposError a2);
    void success(Accessory a0, List<ApplicationInformation> a1, ApplicationInformation a2);
}
