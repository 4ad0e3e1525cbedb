// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryProvisionListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.shared.localization.LocalizationToolbox;
import io.mpos.transactions.parameters.TransactionParameters;

public interface Provider {
    void captureTransaction(TransactionParameters a0);
    void removeCaptureTransactionListener(CaptureTransactionListener a0);
    void addCaptureTransactionListener(CaptureTransactionListener a0);
    void cancelConnectToAccessory(Accessory a0);
    void removeAccessoryConnectionStateListener(AccessoryConnectionStateListener a0);
    void addAccessoryConnectionStateListener(AccessoryConnectionStateListener a0);
    Accessory connectToAccessory(AccessoryParameters a0);
    void disconnectFromAccessory(Accessory a0);
    void refundTransaction(TransactionParameters a0);
    void removeTransactionRefundListener(RefundTransactionListener a0);
    void addTransactionRefundListener(RefundTransactionListener a0);
    void removeAccessoryUpdateListener(AccessoryUpdateListener a0);
    void removeAccessoryProvisionListener(AccessoryProvisionListener a0);
    void addAccessoryUpdateListener(AccessoryUpdateListener a0);
    void checkUpdateRequirementForAccessory(Accessory a0);
    void updateAccessory(Accessory a0);
    void addAccessoryProvisionListener(AccessoryProvisionListener a0);
    void provisionAccessory(Accessory a0);
    Object getPaymentDetailsFactory();
    LocalizationToolbox getLocalizationToolbox();
}
