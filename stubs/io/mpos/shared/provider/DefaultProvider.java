// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessory.factory.sdk.SdkContext;
import io.mpos.core.processor.TransactionProcessor;
import io.mpos.internal.processors.AccessoryProcessor;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.ProviderWithServerSubsystem;
import io.mpos.provider.TransactionActionResponseFactory;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryProvisionListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.localization.LocalizationToolbox;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.parameters.TransactionParameters;
import java.util.Locale;

public class DefaultProvider implements Provider, ProviderWithServerSubsystem {
    public DefaultProvider(SdkContext a0, ProviderOptions a1) {}
    public PlatformToolkit getPlatformToolkit() { return null; }
    public ResourceHandler getResourceHandler() { return null; }
    public Locale getLocale() { return null; }
    public static ProviderLocalConfiguration getProviderLocalConfiguration() { return null; }
    public TransactionProcessor getTransactionProcessor() { return null; }
    public AccessoryProcessor getAccessoryProcessor() { return null; }
    public void captureTransaction(TransactionParameters a0) {}
    public void removeCaptureTransactionListener(CaptureTransactionListener a0) {}
    public void addCaptureTransactionListener(CaptureTransactionListener a0) {}
    public void cancelConnectToAccessory(Accessory a0) {}
    public void removeAccessoryConnectionStateListener(AccessoryConnectionStateListener a0) {}
    public void addAccessoryConnectionStateListener(AccessoryConnectionStateListener a0) {}
    public Accessory connectToAccessory(AccessoryParameters a0) { return null; }
    public void disconnectFromAccessory(Accessory a0) {}
    public void refundTransaction(TransactionParameters a0) {}
    public void removeTransactionRefundListener(RefundTransactionListener a0) {}
    public void addTransactionRefundListener(RefundTransactionListener a0) {}
    public void removeAccessoryUpdateListener(AccessoryUpdateListener a0) {}
    public void removeAccessoryProvisionListener(AccessoryProvisionListener a0) {}
    public void addAccessoryUpdateListener(AccessoryUpdateListener a0) {}
    public void checkUpdateRequirementForAccessory(Accessory a0) {}
    public void updateAccessory(Accessory a0) {}
    public void addAccessoryProvisionListener(AccessoryProvisionListener a0) {}
    public void provisionAccessory(Accessory a0) {}
    public Object getPaymentDetailsFactory() { return null; }
    public LocalizationToolbox getLocalizationToolbox() { return null; }
    public void abortTransaction(Transaction a0) {}
    public void abortTransaction(Transaction a0, AbortReason a1) {}
    public void lookupTransactionWithSessionIdentifier(String a0) {}
    public void registerTransaction(TransactionParameters a0) {}
    public void startTransaction(Transaction a0, Accessory a1) {}
    public void addTransactionListener(TransactionListener a0) {}
    public void addTransactionRegisterListener(TransactionRegisterListener a0) {}
    public void addAccessoryComponentListener(AccessoryComponentListener a0) {}
    public void addProviderComponentListener(ProviderComponentListener a0) {}
    public void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener a0) {}
    public void removeTransactionListener(TransactionListener a0) {}
    public void removeTransactionRegisterListener(TransactionRegisterListener a0) {}
    public void removeAccessoryComponentListener(AccessoryComponentListener a0) {}
    public void removeProviderComponentListener(ProviderComponentListener a0) {}
    public void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener a0) {}
    public TransactionActionResponseFactory getTransactionActionResponseFactory() { return null; }
    public void continueTransaction(Transaction a0, TransactionAction a1, TransactionActionResponse a2) {}
}
