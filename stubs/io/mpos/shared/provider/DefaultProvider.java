// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
// The provider: owns the processors ProviderHelper picks for the mode, connects accessories through AccessoryFactory,
// registers and starts transactions, and hands every outcome and bus event to its listeners on the main thread.
package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessory.factory.AccessoryFactory;
import io.mpos.accessory.factory.sdk.SdkContext;
import io.mpos.core.processor.TransactionProcessor;
import io.mpos.core.processor.callback.TransactionRegisterCallback;
import io.mpos.errors.MposError;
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
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.events.providercomponent.TransactionStateChangedBusEvent;
import io.mpos.shared.localization.LocalizationToolbox;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.workflow.accessory.AccessoryUpdateCheckWorkflow;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultProvider implements Provider, ProviderWithServerSubsystem, TransactionListener, AccessoryUpdateListener, BusProvider.Subscriber {
    private interface Call<T> { void on(T listener); }
    private static final ProviderLocalConfiguration LOCAL_CONFIGURATION = new ProviderLocalConfiguration();
    private final SdkContext context;
    private final PlatformToolkit platformToolkit = new PlatformToolkit();
    private final ResourceHandler resourceHandler = new ResourceHandler();
    private final TransactionProcessor transactionProcessor;
    private final AccessoryProcessor accessoryProcessor;
    private final Set<Object> listeners = new CopyOnWriteArraySet<>();
    private volatile Accessory connectedAccessory;

    public DefaultProvider(SdkContext a0, ProviderOptions a1) {
        context = a0;
        transactionProcessor = (TransactionProcessor) ProviderHelper.createTransactionProcessor(a0.getDeviceInformation(), null, this, a1);
        accessoryProcessor = ProviderHelper.createAccessoryProcessor(a0.getDeviceInformation(), null, this, a1);
        BusProvider.getInstance().register(this);
    }

    private <T> void each(final Class<T> type, final Call<T> call) {
        platformToolkit.getEventDispatcher().fire(() -> {
            for (Object l : listeners) if (type.isInstance(l)) call.on(type.cast(l));
        });
    }

    public void onEvent(Object event) {
        if (event instanceof TransactionStateChangedBusEvent) {
            TransactionStateChangedBusEvent e = (TransactionStateChangedBusEvent) event;
            each(ProviderComponentListener.class, l -> l.onTransactionStateChange(e.transaction, e.state, e.flag));
        } else if (event instanceof AccessoryDisplayedTextUpdateBusEvent) {
            AccessoryDisplayedTextUpdateBusEvent e = (AccessoryDisplayedTextUpdateBusEvent) event;
            each(AccessoryComponentListener.class, l -> l.onDisplayUpdate(e.text, e.type, e.support));
        }
    }

    public PlatformToolkit getPlatformToolkit() { return platformToolkit; }
    public ResourceHandler getResourceHandler() { return resourceHandler; }
    public Locale getLocale() { return Locale.getDefault(); }
    public static ProviderLocalConfiguration getProviderLocalConfiguration() { return LOCAL_CONFIGURATION; }
    public TransactionProcessor getTransactionProcessor() { return transactionProcessor; }
    public AccessoryProcessor getAccessoryProcessor() { return accessoryProcessor; }
    public Accessory getConnectedAccessory() { return connectedAccessory; }

    public Accessory connectToAccessory(AccessoryParameters a0) {
        AccessoryFactory factory = new AccessoryFactory(getLocale(), a0);
        final AbstractPaymentAccessory accessory = (AbstractPaymentAccessory) factory.createAccessory(factory.createCommunicationModule(context.getContext()));
        accessory.connect(new SuccessFailureListener() {
            public void onSuccess(Object o) {
                connectedAccessory = accessory;
                each(AccessoryConnectionStateListener.class, l -> l.onAccessoryConnectSuccess(accessory));
            }
            public void onFailure(MposError e) { each(AccessoryConnectionStateListener.class, l -> l.onAccessoryConnectFailure(e)); }
        });
        return accessory;
    }

    public void disconnectFromAccessory(final Accessory a0) {
        ((AbstractPaymentAccessory) a0).disconnect(new SuccessFailureListener() {
            public void onSuccess(Object o) {
                connectedAccessory = null;
                each(AccessoryConnectionStateListener.class, l -> l.onAccessoryDisconnectSuccess(a0));
            }
            public void onFailure(MposError e) { each(AccessoryConnectionStateListener.class, l -> l.onAccessoryDisconnectFailure(a0, e)); }
        });
    }

    public void checkUpdateRequirementForAccessory(Accessory a0) {
        new AccessoryUpdateCheckWorkflow(this, (AbstractPaymentAccessory) a0).checkForUpdate(this);
    }

    public void registerTransaction(TransactionParameters a0) {
        transactionProcessor.registerTransaction(a0, new TransactionRegisterCallback() {
            public void failure(DefaultMposError e) { each(TransactionRegisterListener.class, l -> l.onTransactionRegisterFailure(e)); }
            public void success(DefaultTransaction t, Object o) { each(TransactionRegisterListener.class, l -> l.onTransactionRegisterSuccess(t)); }
        });
    }

    public void startTransaction(Transaction a0, Accessory a1) {
        DefaultTransaction transaction = (DefaultTransaction) a0;
        transaction.setProvider(this);
        transaction.setAccessory((AbstractPaymentAccessory) a1);
        ProviderHelper.createTransactionWorkflow(this).start(transaction, this);
    }

    // Outcomes of the transaction workflow and the accessory update check, passed on to the listeners.
    public void onTransactionAbortFailure(Transaction t, MposError e) { each(TransactionListener.class, l -> l.onTransactionAbortFailure(t, e)); }
    public void onTransactionAbortSuccess(Transaction t) { each(TransactionListener.class, l -> l.onTransactionAbortSuccess(t)); }
    public void onTransactionAborted(Transaction t) { each(TransactionListener.class, l -> l.onTransactionAborted(t)); }
    public void onTransactionActionRequired(Transaction t, TransactionAction a, TransactionActionSupport s) { each(TransactionListener.class, l -> l.onTransactionActionRequired(t, a, s)); }
    public void onTransactionApproved(Transaction t) { each(TransactionListener.class, l -> l.onTransactionApproved(t)); }
    public void onTransactionDeclined(Transaction t) { each(TransactionListener.class, l -> l.onTransactionDeclined(t)); }
    public void onTransactionFailure(Transaction t, MposError e) { each(TransactionListener.class, l -> l.onTransactionFailure(t, e)); }
    public void onAccessoryCheckUpdateSuccess(Accessory a, AccessoryUpdateRequirement r) { each(AccessoryUpdateListener.class, l -> l.onAccessoryCheckUpdateSuccess(a, r)); }
    public void onAccessoryCheckUpdateFailure(Accessory a, MposError e) { each(AccessoryUpdateListener.class, l -> l.onAccessoryCheckUpdateFailure(a, e)); }
    public void onAccessoryUpdateSuccess(Accessory a) { each(AccessoryUpdateListener.class, l -> l.onAccessoryUpdateSuccess(a)); }
    public void onAccessoryUpdateFailure(Accessory a, MposError e) { each(AccessoryUpdateListener.class, l -> l.onAccessoryUpdateFailure(a, e)); }

    public void addAccessoryConnectionStateListener(AccessoryConnectionStateListener a0) { listeners.add(a0); }
    public void removeAccessoryConnectionStateListener(AccessoryConnectionStateListener a0) { listeners.remove(a0); }
    public void addAccessoryUpdateListener(AccessoryUpdateListener a0) { listeners.add(a0); }
    public void removeAccessoryUpdateListener(AccessoryUpdateListener a0) { listeners.remove(a0); }
    public void addAccessoryProvisionListener(AccessoryProvisionListener a0) { listeners.add(a0); }
    public void removeAccessoryProvisionListener(AccessoryProvisionListener a0) { listeners.remove(a0); }
    public void addTransactionListener(TransactionListener a0) { listeners.add(a0); }
    public void removeTransactionListener(TransactionListener a0) { listeners.remove(a0); }
    public void addTransactionRegisterListener(TransactionRegisterListener a0) { listeners.add(a0); }
    public void removeTransactionRegisterListener(TransactionRegisterListener a0) { listeners.remove(a0); }
    public void addAccessoryComponentListener(AccessoryComponentListener a0) { listeners.add(a0); }
    public void removeAccessoryComponentListener(AccessoryComponentListener a0) { listeners.remove(a0); }
    public void addProviderComponentListener(ProviderComponentListener a0) { listeners.add(a0); }
    public void removeProviderComponentListener(ProviderComponentListener a0) { listeners.remove(a0); }
    public void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener a0) { listeners.add(a0); }
    public void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener a0) { listeners.remove(a0); }

    public void captureTransaction(TransactionParameters a0) {}
    public void removeCaptureTransactionListener(CaptureTransactionListener a0) {}
    public void addCaptureTransactionListener(CaptureTransactionListener a0) {}
    public void cancelConnectToAccessory(Accessory a0) {}
    public void refundTransaction(TransactionParameters a0) {}
    public void removeTransactionRefundListener(RefundTransactionListener a0) {}
    public void addTransactionRefundListener(RefundTransactionListener a0) {}
    public void updateAccessory(Accessory a0) {}
    public void provisionAccessory(Accessory a0) {}
    public Object getPaymentDetailsFactory() { return null; }
    public LocalizationToolbox getLocalizationToolbox() { return null; }
    public void abortTransaction(Transaction a0) {}
    public void abortTransaction(Transaction a0, AbortReason a1) {}
    public void lookupTransactionWithSessionIdentifier(String a0) {}
    public TransactionActionResponseFactory getTransactionActionResponseFactory() { return null; }
    public void continueTransaction(Transaction a0, TransactionAction a1, TransactionActionResponse a2) {}
}
