// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import java.util.List;

public abstract class AbstractSystemModule {
    public Accessory mAccessory;
    public AbstractSystemModule(PaymentAccessory a0) {}
    public void getInformation(SystemGetInformationListener a0) {}
    public void initialize(SystemInitializeListener a0) {}
    public void getConfiguration(SystemGetConfigurationListener a0) {}
    public void restart(SystemRestartListener a0) {}
    public void setConfiguration(List a0, SystemSetConfigurationListener a1) {}
    public void setFirmware(List a0, SystemSetSoftwareListener a1) {}
    public void setSoftware(List a0, SystemSetSoftwareListener a1) {}
}
