/*
 * Forwards system-level requests to E105 operations: configuration and information reads,
 * initialize, restart, power on and off, and whitelist configuration. Each operation is built from
 * the accessory cast to VerifoneE105PaymentAccessory and the caller's listener, and its results
 * arrive through that listener. setConfiguration differs in passing the config list to a
 * WhitelistConfigurator and calling run() rather than execute(). powerOn and powerOff are public
 * methods outside the overridden contract, so they are reachable only through this concrete type.
 */
package io.mpos.accessories.verifone.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.PowerOffOperation;
import io.mpos.accessories.verifone.handlers.PowerOnOperation;
import io.mpos.accessories.verifone.whitelist.ConfigurationGetOperation;
import io.mpos.accessories.verifone.whitelist.InformationGetOperation;
import io.mpos.accessories.verifone.whitelist.SystemInitializeOperation;
import io.mpos.accessories.verifone.whitelist.SystemRestartOperation;
import io.mpos.accessories.verifone.whitelist.WhitelistConfigurator;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;

import java.util.List;

public class VerifoneE105SystemModule extends AbstractSystemModule {

    public VerifoneE105SystemModule(PaymentAccessory accessory) {
        super(accessory);
    }



    @Override
    public void getConfiguration(SystemGetConfigurationListener systemGetConfigurationListener) {
        // The cast throws ClassCastException if the accessory is not a
        // VerifoneE105PaymentAccessory; the same holds for every operation below.
        new ConfigurationGetOperation((VerifoneE105PaymentAccessory) mAccessory, systemGetConfigurationListener).execute();
    }

    @Override
    public void getInformation(SystemGetInformationListener systemGetInformationListener) {
        new InformationGetOperation((VerifoneE105PaymentAccessory) mAccessory, systemGetInformationListener).execute();
    }

    @Override
    public void initialize(SystemInitializeListener systemInitializeListener) {
        new SystemInitializeOperation((VerifoneE105PaymentAccessory) mAccessory, systemInitializeListener).execute();
    }

    /**
     * The CommandStep argument serves as the operation's listener and is passed through unchanged.
     */
    public void powerOff(CommandStep powerOffListener) {
        new PowerOffOperation((VerifoneE105PaymentAccessory) mAccessory, powerOffListener).execute();
    }

    /**
     * Counterpart of powerOff, taking a PowerOnListener that the operation reports to.
     */
    public void powerOn(PowerOnListener powerOnListener) {
        new PowerOnOperation((VerifoneE105PaymentAccessory) mAccessory, powerOnListener).execute();
    }

    @Override
    public void restart(SystemRestartListener systemRestartListener) {
        // The restart outcome is reported by the operation through systemRestartListener.
        new SystemRestartOperation((VerifoneE105PaymentAccessory) mAccessory, systemRestartListener).execute();

    }

    @Override
    public void setConfiguration(List config, SystemSetConfigurationListener systemSetConfigurationListener) {
         // The raw config list is handed over as is, and the configurator is started with run()
         // instead of execute().
         new WhitelistConfigurator((VerifoneE105PaymentAccessory) mAccessory, systemSetConfigurationListener, config).run();
    }

    @Override
    public void setFirmware(List firmware, SystemSetSoftwareListener systemSetSoftwareListener) {

    }

    @Override
    public void setSoftware(List software, SystemSetSoftwareListener systemSetSoftwareListener) {


     }
}
