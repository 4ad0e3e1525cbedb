/*
 * Adapts the generic card-processing contract to the E105 accessory: each request builds an
 * operation from the accessory, the caller's listener and any transaction data, then calls
 * execute() on it. startTransaction stores its listener, and
 * continueTransactionWithOnlineAuthorization later hands that stored listener to the
 * online-authorization operation. So startTransaction, or setOriginalStartTransactionListener,
 * must run before the online step, or that operation receives null. App selection and online
 * authorization signal success to their own listener right after execute() returns, without
 * checking that operation's result.
 */
package io.mpos.accessories.verifone.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.AbortTransactionOperation;
import io.mpos.accessories.verifone.whitelist.ApplicationSelectionOperation;
import io.mpos.accessories.verifone.whitelist.DetectCardOperation;
import io.mpos.accessories.verifone.whitelist.OnlineAuthorizationOperation;
import io.mpos.accessories.verifone.whitelist.PinRequestOperation;
import io.mpos.accessories.verifone.whitelist.RemoveCardOperation;
import io.mpos.accessories.verifone.whitelist.StartTransactionChain;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.EnumSet;

public class VerifoneE105CardProcessingModule extends AbstractCardProcessingModule {


    /**
     * Chain built and started by startTransaction; each call replaces it, and the setter can
     * replace it too.
     */
    private StartTransactionChain startTransactionChainExecutor;
    /**
     * Listener from the latest startTransaction call, reused by the online-authorization step;
     * null until startTransaction or the setter has run.
     */
    private CardProcessingStartTransactionListener originalStartTransactionListener;
    /**
     * Begins as an empty DefaultApplicationInformation and is overwritten by the application
     * chosen in continueTransactionWithAppSelection.
     */
    private ApplicationInformation applicationInformation = new DefaultApplicationInformation();

    public VerifoneE105CardProcessingModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Cast of the inherited accessory; a ClassCastException follows if the module was built with a
     * different accessory type.
     */
    private VerifoneE105PaymentAccessory getVerifoneAccessory() {
        return (VerifoneE105PaymentAccessory) mAccessory;
    }

    @Override
    public void abortTransaction(DefaultTransaction mDefaultTransaction, CardProcessingAbortTransactionListener listener) {
        new AbortTransactionOperation(getVerifoneAccessory(), listener, mDefaultTransaction).execute();
    }

    @Override
    public void continueTransactionWithAppSelection(DefaultTransaction transaction, ApplicationInformation applicationInformation, GenericOperationSuccessFailureListener listener) {
        // Stored first so the field and the operation refer to the same selected application.
        this.applicationInformation = applicationInformation;
        new ApplicationSelectionOperation(getVerifoneAccessory(), this.applicationInformation).execute();
        // Success is reported unconditionally once execute() returns; any failure inside the
        // selection operation does not reach this listener.
        listener.onOperationSuccess(mAccessory, transaction);
    }

    @Override
    public void continueTransactionWithOnlineAuthorization(DefaultTransaction transaction, boolean onlineDialogSuccessful, CardProcessingContinueTransactionListener listener) {
        // Passes the listener saved by startTransaction, not the argument, so the authorization
        // outcome reaches the party that started the transaction; the argument listener only gets
        // the success call below.
        new OnlineAuthorizationOperation(getVerifoneAccessory(), originalStartTransactionListener, transaction, onlineDialogSuccessful).execute();
        listener.success(mAccessory, transaction);
    }

    @Override
    public void detectCardOnInterface(EnumSet interfaces, boolean allowOptOut, CardProcessingDetectCardListener listener) {
        // Neither the interfaces set nor allowOptOut is forwarded; the operation receives only the
        // accessory and the listener.
        new DetectCardOperation(getVerifoneAccessory(), listener).execute();
    }

    @Override
    public void detectCardRemoval(CardProcessingRemoveCardListener listener) {
        new RemoveCardOperation(getVerifoneAccessory(), listener).execute();
    }

    @Override
    public void requestPIN(DefaultTransaction transaction, boolean allowBypass, CardProcessingRequestPINListener listener) {
        // allowBypass is not forwarded; the direct cast has the same effect as
        // getVerifoneAccessory().
        new PinRequestOperation((VerifoneE105PaymentAccessory) mAccessory, transaction, listener).execute();
    }

    @Override
    public void setNewTransaction(DefaultTransaction defaultTransaction) {

    }

    @Override
    public void startNFCTransaction(DefaultTransaction transaction, EnumSet additionalInterfaces, CardProcessingStartTransactionListener listener) {
    }

    @Override
    public void startTransaction(DefaultTransaction transaction, CardProcessingStartTransactionListener listener, Integer transactionCounter) {
        // kept for the later online authorization step
        this.originalStartTransactionListener = listener;
        // Listener and transactionCounter go to the chain unchanged; the chain is kept in the
        // field before it executes.
        startTransactionChainExecutor = new StartTransactionChain(getVerifoneAccessory(),listener, transaction, transactionCounter);
        startTransactionChainExecutor.execute();
    }

    /**
     * Lets callers supply the listener used by the online-authorization step without going through
     * startTransaction.
     */
    public void setOriginalStartTransactionListener(CardProcessingStartTransactionListener originalStartTransactionListener) {
        this.originalStartTransactionListener = originalStartTransactionListener;
    }

    public void setStartTransactionChainExecutor(StartTransactionChain startTransactionChainExecutor) {
        this.startTransactionChainExecutor = startTransactionChainExecutor;
    }



}
