/*
 * Runs a contactless refund on a payment accessory: it prompts for a card, starts an NFC
 * transaction on the card processing module, and reacts to the module's callbacks. For each
 * outcome it stores the matching cryptogram, then either returns a fallback or alternative card,
 * aborts, errors, or sends the transaction to the backend through an ExecuteFragment. The backend
 * result then leads to a status prompt and finalization, or back to the accessory. Two pieces of
 * state steer the path. One is the approval type in the transaction flags: internalStart sets it
 * to OFFLINE and the online-authorization callback sets it to ONLINE. The other is
 * isAlternativeCardIgnored, which stops alternative-card handling once a contactless outcome has
 * arrived. Calls run in order: internalStart, promptCardPresentation, startNfcTransaction, module
 * callbacks, checkProcessingOptionsAndExecute, step3_1_execute, onAuthorizationResult.
 */
package io.mpos.quickchip;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.workflow.card.FallbackReason;
import io.mpos.transaction.workflow.ExecuteFragment;
import io.mpos.cardremoval.ActiveInterfaceFilter;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.TransactionExecuteRoute;
import io.mpos.shared.transactions.TransactionFlags;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Refund workflow for the NFC (contactless) interface, built on AbstractPaymentWorkflow's step
 * methods and shared mTransaction, mProvider and mWorkflowFragment fields.
 */
public class NfcRefundWorkflow extends AbstractPaymentWorkflow {

    /**
     * Cleared in internalStart and set by the approved, declined and online-authorization
     * handlers; once set, alternative-card reports from the reader are only logged.
     */
    private boolean isAlternativeCardIgnored;

    public NfcRefundWorkflow(DefaultProvider provider, DefaultTransaction transaction) {
        super(provider, transaction);
    }

    /**
     * Checks the flag again besides the listener's own check. ICC leads to a magstripe fallback,
     * EMV returns bare ICC details, MAGSTRIPE builds details from the track data, and UNKNOWN is
     * only logged, so no result is returned for it.
     */
    private void onAlternativeCard(AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
        if (!isAlternativeCardIgnored) {
            switch (cardType) {
                case ICC:
                    fallbackToMagstripe();
                    break;
                case EMV:
                    handleEmvCard();
                    break;
                case MAGSTRIPE:
                    presentMagstripeCard(magstripeInformation);
                    break;
                case UNKNOWN:
                    Log.e("NFCRefundWorkflow", "UNKNOWN cardType presented");
            }
        }
    }

    /**
     * Builds a new DefaultPaymentDetails object rather than filling the transaction's own, and
     * hands it to returnAlternativeCardPresented with source, magstripe data, scheme and scheme
     * name set.
     */
    private void presentMagstripeCard(MagstripeInformation magstripeInformation) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.MAGNETIC_STRIPE);

        PaymentDetailsMagstripeWrapper wrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
        wrapper.setMagstripeInformation(magstripeInformation);

        // The scheme is looked up from the masked account number alone; its display name is then
        // derived from that scheme so both fields agree.
        PaymentDetailsScheme paymentDetailsScheme = CardHelper.schemeForAccountNumber(magstripeInformation.getMaskedAccountNumber(), true);
        wrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(paymentDetailsScheme));

        paymentDetails.setScheme(paymentDetailsScheme);

        returnAlternativeCardPresented(paymentDetails);
    }

    /**
     * Moves the transaction to AWAITING_CARD before showing the PRESENT_CARD prompt with the
     * amount. The NFC transaction is only started once the accessory reports the prompt as shown;
     * a prompt failure ends the transaction with a terminal error instead.
     */
    private void promptCardPresentation() {
        mTransaction.propagateStateChange(TransactionState.AWAITING_CARD);

        WorkflowHelper.displayPrompt(mTransaction.getAccessory(), new GenericOperationSuccessFailureListener() {
            public void handleFailure(Accessory a, MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            public void handlePrompt(Accessory accessory, LocalizationPrompt result) {
                startNfcTransaction();
            }

            // The generic callbacks cast their Object arguments; any other runtime type would
            // throw ClassCastException here.
            @Override
            public void onOperationFailure(Object accessory, MposError error) {
                handleFailure((Accessory) accessory, error);
            }

            @Override
            public void onOperationSuccess(Object accessory, Object result) {
                handlePrompt((Accessory) accessory, (LocalizationPrompt) result);
            }
        }, LocalizationPrompt.PRESENT_CARD, createAmountString());
    }

    /**
     * Returns details carrying only the ICC source, with no scheme or card data set.
     */
    private void handleEmvCard() {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.ICC);
        returnAlternativeCardPresented(paymentDetails);
    }

    /**
     * Marks the transaction's existing payment details as a fallback with reason CARD_ERROR before
     * returning the fallback, so the flags are already set when returnFallback runs.
     */
    private void fallbackToMagstripe() {
        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setFallback(true);
        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setFallbackReason(PaymentDetailsFallbackReason.CARD_ERROR);

        returnFallback(FallbackReason.MAGSTRIPE_FALLBACK_ALLOWED_REQUIRES_INDICATOR);
    }

    /**
     * Stores the TC first, then picks the path by approval type. ONLINE is only set by
     * onOnlineAuthorization; a card approval without a prior online request still has OFFLINE from
     * internalStart and goes to voidFalselyApproved.
     */
    private void onCardApproved() {
        isAlternativeCardIgnored = true;
        WorkflowHelper.storeCryptogram(new PaymentDetailsIccWrapper(((DefaultPaymentDetails) mTransaction.getPaymentDetails())).getDataTc(), mTransaction);

        if (mTransaction.getFlags().getApprovalType() == TransactionFlags.ApprovalType.ONLINE) {
            handleOnlineApproval();

        } else {
            voidFalselyApproved();
        }
    }

    /**
     * EXTERNAL execute routes use their own post-payment check; all other routes use
     * executePostPayment.
     */
    private void handleOnlineApproval() {
        Log.d("NFCRefundWorkflow", "Transaction approved online.");
        if (mTransaction.getExecuteRoute() == TransactionExecuteRoute.EXTERNAL) {
            executeExternalPostPayment();
        } else {
            executePostPayment();
        }
    }

    /**
     * Branches on the status the backend gave the transaction. PENDING stores the TC and
     * finalizes, APPROVED stores the TC and moves to post-payment with a completion prompt, and
     * any other status voids with DECLINED_CARD_OR_TERMINAL_DECLINED.
     */
    private void executePostPayment() {
        Log.d("NFCRefundWorkflow", "Executing post payment workflow");
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(mTransaction.getPaymentDetails());
        if (mTransaction.getStatus() == TransactionStatus.PENDING) {
            WorkflowHelper.storeCryptogram(iccWrapper.getDataTc(), mTransaction);
            step6_finalize();

        } else if (mTransaction.getStatus() == TransactionStatus.APPROVED) {
            WorkflowHelper.storeCryptogram(iccWrapper.getDataTc(), mTransaction);
            moveToPostPayment();

        } else {
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
        }
    }

    /**
     * Unlike executePostPayment, only PENDING leads to finalization here; APPROVED and every other
     * status reach the void branch.
     */
    private void executeExternalPostPayment() {
        Log.d("NFCRefundWorkflow", "Executing post payment workflow with execute route external");
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(mTransaction.getPaymentDetails());
        if (mTransaction.getStatus() == TransactionStatus.PENDING) {
            WorkflowHelper.storeCryptogram(iccWrapper.getDataTc(), mTransaction);
            step6_finalize();

        } else {
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
        }
    }

    /**
     * The code does not void directly: it sets OFFLINE, stores the ARQC rather than the TC, and
     * continues into the scheme check and backend execution.
     */
    private void voidFalselyApproved() {
        Log.d("NFCRefundWorkflow", "Transaction falsely approved offline. Voiding transaction");
        mTransaction.getFlags().setApprovalType(TransactionFlags.ApprovalType.OFFLINE);
        WorkflowHelper.storeCryptogram(new PaymentDetailsIccWrapper(mTransaction.getPaymentDetails()).getDataArqc(), mTransaction);
        checkProcessingOptionsAndExecute();
    }

    /**
     * Stores the AAC and keeps an ONLINE approval type, forcing OFFLINE otherwise. It then writes
     * the AAC into the ARQC field through the wrapper before the backend step runs.
     */
    private void onCardDeclined() {
        isAlternativeCardIgnored = true;
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(mTransaction.getPaymentDetails());
        WorkflowHelper.storeCryptogram(iccWrapper.getDataAac(), mTransaction);

        if (!mTransaction.getFlags().getApprovalType().equals(TransactionFlags.ApprovalType.ONLINE)) {
            mTransaction.getFlags().setApprovalType(TransactionFlags.ApprovalType.OFFLINE);
        }
        iccWrapper.setDataArqc(iccWrapper.getDataAac());

        checkProcessingOptionsAndExecute();
    }

    /**
     * Sets ONLINE before anything else, so checkProcessingOptionsAndExecute keeps the customer
     * verification method computed here instead of resetting it to NONE.
     */
    private void onOnlineAuthorization() {
        isAlternativeCardIgnored = true;
        mTransaction.getFlags().setApprovalType(TransactionFlags.ApprovalType.ONLINE);
        WorkflowHelper.storeCryptogram(new PaymentDetailsIccWrapper(((DefaultPaymentDetails) mTransaction.getPaymentDetails())).getDataArqc(), mTransaction);

        PaymentDetailsCustomerVerificationDetailed verificationMethod = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(mTransaction);
        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setCustomerVerificationDetailed(verificationMethod);

        checkProcessingOptionsAndExecute();
    }

    /**
     * Check if card is supported and continue workflow.
     * If card not supported, return a fallback.
     */
    private void checkProcessingOptionsAndExecute() {
        // The scheme support check uses both the scheme and the source of the current payment
        // details. An unsupported pair returns CARD_NOT_SUPPORTED as a fallback and nothing is
        // sent to the backend.
        if (!((DefaultProvider) mTransaction.getProvider()).getResourceHandler().getProcessingOptionsContainer().isSchemeSupported(mTransaction.getPaymentDetails().getScheme(), mTransaction.getPaymentDetails().getSource())) {
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
        } else {
            // Offline paths (declined or card-approved without an online request) carry no
            // customer verification, so it is cleared to NONE.
            if (mTransaction.getFlags().getApprovalType() != TransactionFlags.ApprovalType.ONLINE) {
                ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
            }
            step3_1_execute();
        }
    }

    /**
     * Shows COMPLETED_WITH_STATUS with the status details code and the refund flag. Success of the
     * prompt ends the workflow through returnSuccess; failure turns it into a terminal error.
     */
    private void displayCompletionStatus() {
        WorkflowHelper.displayStatusPrompt(mTransaction.getAccessory(), new GenericOperationSuccessFailureListener() {

            public void handleFailure(Accessory a, MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            public void handlePrompt(Accessory accessory, LocalizationPrompt prompt) {
                returnSuccess();
            }

            @Override
            public void onOperationFailure(Object accessory, MposError error) {
                handleFailure((Accessory) accessory, error);
            }

            @Override
            public void onOperationSuccess(Object accessory, Object prompt) {
                handlePrompt((Accessory) accessory, (LocalizationPrompt) prompt);
            }
        }, LocalizationPrompt.COMPLETED_WITH_STATUS, mTransaction.getStatusDetails().getCode(), mTransaction.getType().isRefund());
    }

    /**
     * The sleep runs on a background task, so step6_finalize starts on that background thread
     * about 2000 ms after the status prompt succeeded. An InterruptedException leaves call before
     * finalizing.
     */
    private void finalizeAfterDelay() {
        Task.callInBackground(new Callable<Void>() {
            public Void call() throws InterruptedException {
                Thread.sleep(2000);
                step6_finalize();
                return null;
            }
        });
    }

    /**
     * Offers MAGSTRIPE and ICC as additional interfaces, reduced by the processing options
     * container, so the reader can report another card type through alternativeCard.
     */
    void startNfcTransaction() {
        EnumSet<AbstractCardProcessingModule.ActiveInterface> interfaces = ActiveInterfaceFilter.filterActiveInterfaces(mProcessingOptionsContainer, EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE, AbstractCardProcessingModule.ActiveInterface.ICC));

        mTransaction.getAccessory().getCardProcessingModule().startNFCTransaction(mTransaction, interfaces, new CardProcessingStartTransactionListener() {
            @Override
            public void alternativeCard(PaymentAccessory accessory,
                                        DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType,
                                        MagstripeInformation magstripeInformation) {
                // A contactless outcome has already set the flag, so a later interface report must
                // not start a second path.
                if (isAlternativeCardIgnored) {
                    Log.t("NFCRefundWorkflow", "Skipping alternative card detection. We already have a contactless card");
                } else {
                    onAlternativeCard(cardType, magstripeInformation);
                }
            }

            @Override
            public void appSelection(PaymentAccessory accessory,
                                     DefaultTransaction transaction, List<ApplicationInformation> applications) {
            }

            @Override
            public void approved(PaymentAccessory accessory,
                                 DefaultTransaction transaction) {
                onCardApproved();
            }

            @Override
            public void cancel(PaymentAccessory paymentAccessory, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason reason) {
                onTransactionCancel(transaction, reason);
            }

            // Returning true lets the card module go on past card identification.
            @Override
            public boolean continueAfterIdentification(PaymentAccessory accessory,
                                                       DefaultTransaction transaction) {
                return true;
            }

            @Override
            public void declined(PaymentAccessory accessory,
                                 DefaultTransaction transaction) {
                onCardDeclined();
            }

            // The error arguments are final so the background task can read them; handleEmvError
            // runs about 1000 ms later on a background thread, not on the callback's thread.
            @Override
            public void emvError(final PaymentAccessory accessory,
                                 DefaultTransaction transaction, final AbstractCardProcessingModule.EmvErrorType errorType, final AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
                Task.callInBackground(new Callable<Void>() {
                    public Void call() throws InterruptedException {
                        Thread.sleep(1000);
                        handleEmvError(errorType, fallbackStatus);
                        return null;
                    }
                });
            }

            @Override
            public void failure(PaymentAccessory accessory,
                                DefaultTransaction transaction, MposError error) {
                onTransactionFailure(transaction);
            }

            // Reaching identification in this workflow stores the AAC and ends the transaction
            // with a terminal error.
            @Override
            public void identified(PaymentAccessory accessory,
                                   DefaultTransaction transaction) {
                WorkflowHelper.storeCryptogram(new PaymentDetailsIccWrapper(((DefaultPaymentDetails) transaction.getPaymentDetails())).getDataAac(), transaction);

                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            @Override
            public void onlineAuthorization(PaymentAccessory accessory,
                                            DefaultTransaction transaction) {
                onOnlineAuthorization();
            }

            @Override
            public void pinUpdate(PaymentAccessory accessory,
                                  DefaultTransaction transaction, PinInformation pinInformation, String[] dotNotationArray) {
                onPinUpdate(accessory, transaction, pinInformation);
            }
        });
    }

    /**
     * Only changes the state when it is not already AWAITING_PIN, so repeated PIN updates do not
     * set it again. The dot-notation array from the callback is not passed on.
     */
    protected void onPinUpdate(PaymentAccessory accessory, DefaultTransaction transaction, PinInformation pinInformation) {
        if (!TransactionState.AWAITING_PIN.equals(transaction.getState())) {
            transaction.setState(TransactionState.AWAITING_PIN);
        }

        WorkflowHelper.displayPinInformation(accessory, pinInformation);
    }

    /**
     * The module's MposError is not used; every failure stores the AAC and maps to
     * ERROR_TERMINAL_ERROR.
     */
    protected void onTransactionFailure(DefaultTransaction transaction) {
        WorkflowHelper.storeCryptogram(new PaymentDetailsIccWrapper(((DefaultPaymentDetails) transaction.getPaymentDetails())).getDataAac(), transaction);
        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
    }

    /**
     * Maps USER_CANCELED to shopper aborted and NFC_TIMED_OUT to card-presentation timeout. Any
     * other reason, a null one included since equals is called on the constant, is reported as the
     * shopper removing the card.
     */
    protected void onTransactionCancel(DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason reason) {
        WorkflowHelper.storeCryptogram(new PaymentDetailsIccWrapper(((DefaultPaymentDetails) transaction.getPaymentDetails())).getDataAac(), transaction);

        if (AbstractCardProcessingModule.CancelReason.USER_CANCELED.equals(reason)) {
            abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
        } else if (AbstractCardProcessingModule.CancelReason.NFC_TIMED_OUT.equals(reason)) {
            abortTransaction(TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT);
        } else {
            abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD);
        }
    }

    /**
     * Internal state goes to POST_PAYMENT and the public state to AWAITING_COMPLETION before the
     * completion prompt, whose success ends the workflow.
     */
    protected void moveToPostPayment() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        mTransaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        displayCompletionStatus();
    }

    /**
     * Shared by the approved, decline and pending backend results. For example, a declined card
     * leaves OFFLINE, so it shows the status, waits 2 s and finalizes. After an online request
     * (ONLINE), control returns to the accessory via step3_2_executeOnAccessory(true); its card
     * decision then comes back through approved or declined.
     */
    void onAuthorizationResult() {
        if (mTransaction.getFlags().getApprovalType().equals(TransactionFlags.ApprovalType.OFFLINE)) {
            displayStatusThenFinalize();
        } else {
            step3_2_executeOnAccessory(true);
        }
    }
    /**
     * Same status prompt as displayCompletionStatus, but success leads to the delayed finalize
     * instead of returnSuccess.
     */
    void displayStatusThenFinalize() {
        WorkflowHelper.displayStatusPrompt(mTransaction.getAccessory(), new GenericOperationSuccessFailureListener() {

            public void handleFailure(Accessory a, MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            public void handlePrompt(Accessory accessory, LocalizationPrompt prompt) {
                finalizeAfterDelay();
            }

            @Override
            public void onOperationFailure(Object accessory, MposError error) {
                handleFailure((Accessory) accessory, error);
            }

            @Override
            public void onOperationSuccess(Object accessory, Object prompt) {
                handlePrompt((Accessory) accessory, (LocalizationPrompt) prompt);
            }
        }, LocalizationPrompt.COMPLETED_WITH_STATUS, mTransaction.getStatusDetails().getCode(), mTransaction.getType().isRefund());
    }

    /**
     * Actual start of the workflow flow.
     */
    @Override
    protected void internalStart() {
        // Resets both the alternative-card flag and the approval type on each start. The
        // idle-screen timeout is cancelled before the card prompt is shown.
        Log.i("NFCRefundWorkflow", "starting...");
        isAlternativeCardIgnored = false;
        mTransaction.getFlags().setApprovalType(TransactionFlags.ApprovalType.OFFLINE);
        mTransaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        promptCardPresentation();
    }

    @Override
    protected void step3_1_execute() {
        // The fragment is kept in mWorkflowFragment before start is called. Approved, decline and
        // pending all go through onAuthorizationResult. Failure and unableToGoOnline both map the
        // server error to a status code, and a replaced transaction triggers nothing here.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        mWorkflowFragment = new ExecuteFragment(mTransaction, mProvider, this, new WorkflowCallback() {

            @Override
            public void approved() {
                onAuthorizationResult();
            }

            @Override
            public void decline() {
                onAuthorizationResult();
            }

            @Override
            public void failure(MposError e) {
                errorTransaction(getStatusDetailsCodeForServerError(e, mTransaction));
            }

            @Override
            public void pending() {
                onAuthorizationResult();
            }

            @Override
            public void replaced(DefaultTransaction transaction, DefaultTransaction originalTransaction) {
            }

            @Override
            public void unableToGoOnline(MposError e) {
                errorTransaction(getStatusDetailsCodeForServerError(e, mTransaction));
            }
        });
        mWorkflowFragment.start();
    }


}
