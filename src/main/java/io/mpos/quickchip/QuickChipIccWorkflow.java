/*
 * Runs a chip card payment in which the terminal's own offline approval is rejected and the result
 * comes from online authorization. internalStart shows a processing prompt and starts the
 * card-processing module, whose listener routes each terminal outcome. A terminal request to go
 * online starts an OnlineAuthorizationWorkflow fragment, and the terminal decline that follows
 * takes the transaction online through an ExecuteFragment. An online approval or pending result
 * then passes through optional signature, identification and finalize fragments, each held in
 * mWorkflowFragment while it runs. The overridden success, failure and abort-success returns each
 * wait for card removal before handing over to the superclass.
 */
package io.mpos.quickchip;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.internal.transaction.listener.BooleanResultListener;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.workflow.card.FallbackReason;
import io.mpos.cardremoval.CardRemovalDetector;
import io.mpos.transaction.workflow.CustomerIdentificationFragment;
import io.mpos.transaction.workflow.ExecuteFragment;
import io.mpos.transaction.workflow.FinalizeFragment;
import io.mpos.transaction.workflow.OnlineAuthorizationWorkflow;
import io.mpos.transaction.workflow.SignatureWorkflow;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.TransactionExecuteRoute;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.List;

/**
 * Payment workflow for QuickChip chip card transactions. An offline approval
 * by the terminal is treated as an error; the transaction is authorized online.
 */
public class QuickChipIccWorkflow extends AbstractPaymentWorkflow {

    /**
     * Created once per workflow from the transaction's accessory; removeCardAndContinue uses it to
     * wait until the card is pulled.
     */
    private CardRemovalDetector cardRemoval;

    public QuickChipIccWorkflow(DefaultProvider provider, DefaultTransaction transaction) {
        super(provider, transaction);
        cardRemoval = new CardRemovalDetector(transaction.getAccessory());
    }

    /**
     * Called after the shopper picks an application. The transaction continues only once the
     * processing prompt has been shown; a display failure ends it through errorTransaction() with
     * no status code.
     */
    private void processSelectedApplication(final ApplicationInformation selectedApplication) {
        PaymentWorkflowHelper.displayLocalizedText(
                mTransaction.getAccessory(),
                new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
                    @Override
                    public void onOperationSuccess(Accessory payload, LocalizationPrompt message) {
                        continueWithApplication(selectedApplication);
                    }

                    @Override
                    public void onOperationFailure(Accessory payload, MposError error) {
                        errorTransaction();
                    }
                },
                LocalizationPrompt.PROCESSING_TRANSACTION
        );
    }

    /**
     * Waits for the card to be pulled, then calls the listener with a null message. A cancel ends
     * the chain here and the listener is never called. A failure goes to returnFailure, which is
     * this class's override, so it checks card presence again before reaching the superclass.
     */
    private void removeCardAndContinue(final GenericOperationSuccessListener<Accessory, Void> listener) {
        cardRemoval.waitForCardRemoval(
                new GenericOperationSuccessCancelFailureListener<Accessory, Void>() {
                    @Override
                    public void onOperationSuccess(Accessory payload, Void message) {
                        listener.onOperationSuccess(payload, null);
                    }

                    @Override
                    public void onOperationCancel(Accessory payload) {
                        // no-op
                    }

                    @Override
                    public void onOperationFailure(Accessory payload, MposError error) {
                        returnFailure(error);
                    }
                },
                true
        );
    }

    /**
     * Shows a prompt without waiting on the result: both display outcomes are ignored, so the
     * caller carries on whether or not the text appeared.
     */
    private void showPrompt(LocalizationPrompt prompt) {
        PaymentWorkflowHelper.displayLocalizedText(
                mTransaction.getAccessory(),
                new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
                    @Override
                    public void onOperationSuccess(Accessory payload, LocalizationPrompt message) {
                        // no-op
                    }

                    @Override
                    public void onOperationFailure(Accessory payload, MposError error) {
                        // no-op
                    }
                },
                prompt
        );
    }

    /**
     * Builds the application-selection heading as lines centred for the accessory's locale and
     * display line width. It announces AWAITING_APPLICATION_SELECTION before asking the
     * interaction module, so listeners see the state before the shopper is asked. The chosen
     * application goes to processSelectedApplication; a selection failure ends the transaction
     * through errorTransaction().
     */
    private void requestApplicationSelection(List<ApplicationInformation> selectableApplications) {
        String[] apps = LocalizationServer.getInstance().getCenteredLocalizationArray(mTransaction.getAccessory().getLocale(),
                mTransaction.getAccessory().getDisplayModule().getLineWidth(), LocalizationPrompt.APPLICATION_SELECTION);
        mTransaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION);
        mTransaction.getAccessory().getInteractionModule().requestApplicationSelection(selectableApplications, apps, new InteractionApplicationSelectionListener() {
            @Override
            public void success(Accessory payload, List<ApplicationInformation> applicationList, ApplicationInformation selectedApplication) {
                processSelectedApplication(selectedApplication);
            }

            @Override
            public void failure(Accessory payload, List<ApplicationInformation> applicationList, MposError error) {
                errorTransaction();
            }
        });
    }

    /**
     * Stores the inverse of offlineDeclined as the unable-to-go-online flag; the only call passes
     * false, which sets the flag true. The declined callback later reads that flag to decide
     * between going online and voiding. The fragment's success callback is empty; only a failure
     * acts, ending the transaction with ERROR_TERMINAL_ERROR.
     */
    private void startCardWorkflow(boolean offlineDeclined) {
        mTransaction.setUnableToGoOnline(!offlineDeclined);
        mWorkflowFragment = new OnlineAuthorizationWorkflow(mTransaction, offlineDeclined, mProvider, this, new WorkflowCallback() {
            @Override
            public void success() {
            }
            @Override
            public void failure(MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }
        });
        mWorkflowFragment.start();
    }

    /**
     * With endOfTransaction true, the prompt includes the transaction's current status code and
     * refund flag, so the shopper sees the outcome while removing the card. If there is no
     * accessory or no card, the listener runs at once with the accessory, which may be null.
     */
    private void removeCardIfPresent(boolean endOfTransaction, final GenericOperationSuccessListener<Accessory, Void> listener) {
        if(mTransaction.getAccessory() != null && mTransaction.getAccessory().isCardPresent()) {
            LocalizationPrompt prompt = endOfTransaction ? LocalizationPrompt.REMOVE_CARD_WITH_STATUS : LocalizationPrompt.REMOVE_CARD;
            // The state is announced before the prompt is shown. The removal wait starts only
            // after the prompt display finishes; a display failure still waits for removal.
            mTransaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL);
            PaymentWorkflowHelper.displayTransactionStatusText(
                    mTransaction.getAccessory(),
                    new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
                        @Override
                        public void onOperationSuccess(Accessory payload, LocalizationPrompt message) {
                            removeCardAndContinue(listener);
                        }

                        @Override
                        public void onOperationFailure(Accessory payload, MposError error) {
                            removeCardAndContinue(listener);
                        }
                    },
                    prompt,
                    mTransaction.getStatusDetails().getCode(),
                    mTransaction.getType().isRefund()
            );
        } else {
            // No card to remove, so the listener continues straight away.
            listener.onOperationSuccess(mTransaction.getAccessory(), null);
        }
    }

    /**
     * Announces AWAITING_EXECUTION, then starts the card transaction only after the processing
     * prompt has displayed. A display failure ends the transaction with ERROR_TERMINAL_ERROR
     * before the card module is ever called.
     */
    private void startProcessing() {
        final AbstractPaymentAccessory accessory = mTransaction.getAccessory();
        mTransaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        PaymentWorkflowHelper.displayLocalizedText(
                accessory,
                new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
                    @Override
                    public void onOperationSuccess(Accessory payload, LocalizationPrompt message) {
                        startCardTransaction();
                    }

                    @Override
                    public void onOperationFailure(Accessory payload, MposError error) {
                        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
                    }
                },
                LocalizationPrompt.PROCESSING_TRANSACTION
        );
    }

    /**
     * Hands the chosen application back to the card module. Success needs no action here, because
     * the module reports the rest through the listener that startCardTransaction registered. A
     * failure ends the transaction with errorTransaction().
     */
    private void continueWithApplication(ApplicationInformation selectedApplication) {
        mTransaction.getAccessory().getCardProcessingModule().continueTransactionWithAppSelection(
                mTransaction,
                selectedApplication,
                new GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction>() {
                    @Override
                    public void onOperationSuccess(PaymentAccessory payload, DefaultTransaction message) {
                        // no-op
                    }

                    @Override
                    public void onOperationFailure(PaymentAccessory payload, MposError error) {
                        errorTransaction();
                    }
                });
    }

    /**
     * Starts the card transaction and maps each card-module callback to the next workflow step.
     * The listener's callbacks are the only way the workflow moves forward from here.
     */
    private void startCardTransaction() {
        final PaymentAccessory accessory = mTransaction.getAccessory();

        // Stays null when the whitelist lookup throws, and null is then passed on to
        // startTransaction unchanged.
        Integer transactionCounter = null;

        try {
            transactionCounter = getProvider().getResourceHandler().getWhitelistAccessoryForAccessory(accessory).getTransactionCounter();
        } catch (MposRuntimeException mre) {
            // ignore, the transaction counter stays null
        }

        accessory.getCardProcessingModule().startTransaction(
                mTransaction,
                new CardProcessingStartTransactionListener() {

                    @Override
                    public void approved(PaymentAccessory payload, DefaultTransaction transaction) {
                        // The terminal approved offline, which this workflow does not accept.
                        // Receipt details come from the TC data before the transaction is ended
                        // with ERROR_APPROVED_OFFLINE, so the receipt still reflects the card's
                        // answer.
                        Log.d("QuickChipICCWorkflow", "Transaction falsely approved offline. Voiding transaction");
                        PaymentWorkflowHelper.populateReceiptDetails(new PaymentDetailsIccWrapper(
                                mTransaction.getPaymentDetails()).getDataTc(), mTransaction);
                        errorTransaction(TransactionStatusDetailsCodes.ERROR_APPROVED_OFFLINE);
                    }

                    @Override
                    public void cancel(PaymentAccessory payload, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason cancelReason) {
                        // Receipt details come from the AAC data. The cancel reason then chooses
                        // the status code: card removed or shopper abort get their own codes, and
                        // UNKNOWN is logged and aborted with no code.
                        PaymentWorkflowHelper.populateReceiptDetails(new PaymentDetailsIccWrapper(
                                (DefaultPaymentDetails) transaction.getPaymentDetails()).getDataAac(), transaction);
                        switch (cancelReason) {
                            case CARD_REMOVED:
                                abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD);
                                break;
                            case USER_CANCELED:
                                abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
                                break;
                            case UNKNOWN:
                                Log.w("QuickChipICCWorkflow", "cancelReason == UNKNOWN");
                                abortTransaction();
                                break;
                        }
                    }

                    @Override
                    public void onlineAuthorization(PaymentAccessory payload, DefaultTransaction transaction) {
                        // The card asked for online authorization. The ARQC data fills the
                        // receipt, and the customer verification detail is worked out and stored
                        // on the payment details before the fragment starts. The fragment's start
                        // sets the unable-to-go-online flag that the decline callback reads next.
                        Log.d("QuickChipICCWorkflow", "Going online");
                        PaymentWorkflowHelper.populateReceiptDetails(new PaymentDetailsIccWrapper(
                                (DefaultPaymentDetails) transaction.getPaymentDetails()).getDataArqc(), transaction);
                        PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(mTransaction);
                        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setCustomerVerificationDetailed(customerVerificationDetailed);
                        startCardWorkflow(false);
                    }

                    @Override
                    public void declined(PaymentAccessory payload, DefaultTransaction transaction) {
                        Log.d("QuickChipICCWorkflow", "Terminal declined");
                        // The flag is set only by startCardWorkflow, so it is true here only when
                        // onlineAuthorization came first. In that case the terminal decline is the
                        // expected follow-up, and the transaction goes online through goOnline.
                        // Otherwise the decline is final: AAC receipt details are filled and the
                        // transaction is voided.
                        if (mTransaction.isUnableToGoOnline()) {
                            // This call only starts the removal and prompt chain; goOnline is not
                            // chained to its listener and runs right after it.
                            promptCustomerVerification();
                            goOnline();
                        } else {
                            PaymentWorkflowHelper.populateReceiptDetails(new PaymentDetailsIccWrapper(
                                    (DefaultPaymentDetails) transaction.getPaymentDetails()).getDataAac(), mTransaction);
                            voidTransaction();
                        }
                    }


                    @Override
                    public void emvError(PaymentAccessory payload, DefaultTransaction message, AbstractCardProcessingModule.EmvErrorType errorType, AbstractCardProcessingModule.FallbackStatus status) {
                        // EMV errors and their fallback status are left to handleEmvError.
                        handleEmvError(errorType, status);
                    }

                    @Override
                    public void failure(PaymentAccessory payload, DefaultTransaction transaction, MposError error) {
                        // Receipt details come from the AAC data before the transaction is ended
                        // with ERROR_TERMINAL_ERROR.
                        PaymentWorkflowHelper.populateReceiptDetails(new PaymentDetailsIccWrapper(
                                (DefaultPaymentDetails) transaction.getPaymentDetails()).getDataAac(), transaction);
                        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
                    }

                    @Override
                    public void pinUpdate(PaymentAccessory payload, DefaultTransaction transaction, PinInformation pinInformation, String[] message) {
                        // Updates the PIN entry text on the accessory each time the card module
                        // reports PIN progress.
                        PaymentWorkflowHelper.displayPinEntryText(payload, pinInformation);
                    }

                    @Override
                    public void appSelection(PaymentAccessory payload, DefaultTransaction transaction, List<ApplicationInformation> applicationList) {
                        requestApplicationSelection(applicationList);
                    }

                    @Override
                    public void identified(PaymentAccessory payload, DefaultTransaction transaction) {
                        // Identification without an ICC flow leads to a fallback with
                        // CARD_NOT_SUPPORTED.
                        returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
                    }

                    @Override
                    public void alternativeCard(PaymentAccessory payload, DefaultTransaction transaction, AbstractCardProcessingModule.CardType alternativeCard, MagstripeInformation magstripeInformation) {
                        // no-op
                    }

                    @Override
                    public boolean continueAfterIdentification(PaymentAccessory payload, DefaultTransaction transaction) {
                        // Card processing goes on past identification only if the processing
                        // options list the card's scheme and source as supported.
                        return ((DefaultProvider)transaction.getProvider()).getResourceHandler().getProcessingOptionsContainer()
                                .isSchemeSupported(transaction.getPaymentDetails().getScheme(), transaction.getPaymentDetails().getSource());
                    }

                },
                transactionCounter
        );
    }

    /**
     * Uses the mid-transaction prompt without status. Once the card is out, the prompt follows the
     * current state: a signature request, an identification request, or by default the processing
     * text.
     */
    private void promptCustomerVerification() {
        removeCardIfPresent(false, new GenericOperationSuccessListener<Accessory, Void>() {
            @Override
            public void onOperationSuccess(Accessory payload, Void message) {
                if (mTransaction.getState() == TransactionState.AWAITING_SIGNATURE) {
                    showPrompt(LocalizationPrompt.PROVIDE_SIGNATURE);
                } else if (mTransaction.getState() == TransactionState.AWAITING_IDENTIFICATION) {
                    showPrompt(LocalizationPrompt.PROVIDE_IDENTIFICATION);
                } else {
                    showPrompt(LocalizationPrompt.PROCESSING_TRANSACTION);
                }
            }
        });
    }

    /**
     * Moves the workflow to IN_PAYMENT and runs the ExecuteFragment. Approved and pending both
     * lead to onApprovedOnline, which then decides by the transaction status. A decline is voided
     * with AAC receipt data. An unreachable server gives ERROR_SERVER_UNAVAILABLE, and other
     * failures take a code derived from the server error.
     */
    private void goOnline() {
        Log.d("QuickChipICCWorkflow", "Going online");
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        mWorkflowFragment = new ExecuteFragment(
                mTransaction, mProvider, this,
                new WorkflowCallback() {
                    @Override
                    public void approved() {
                        onApprovedOnline();
                    }

                    @Override
                    public void decline() {
                        voidDeclinedTransaction();
                    }

                    @Override
                    public void replaced(DefaultTransaction replacingTransaction, DefaultTransaction replacedTransaction) {
                    }

                    @Override
                    public void pending() {
                        onApprovedOnline();
                    }

                    @Override
                    public void unableToGoOnline(MposError error) {
                        errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE);
                    }

                    @Override
                    public void failure(MposError error) {
                        errorTransaction(getStatusDetailsCodeForServerError(error, mTransaction));
                    }
                }
        );
        mWorkflowFragment.start();
    }

    private void onApprovedOnline() {
        Log.d("QuickChipICCWorkflow", "Transaction approved online.");
        // The transaction status decides what an online approval means, and the rules differ by
        // execute route.
        if (mTransaction.getExecuteRoute() == TransactionExecuteRoute.EXTERNAL) {
            handleApprovedExternalRoute();
        } else {
            handleApprovedInternalRoute();
        }
    }

    private void handleApprovedExternalRoute() {
        Log.d("QuickChipICCWorkflow", "Transaction approved online - Route external");

        // On the external route, only PENDING goes on to signature and identification; any other
        // status, APPROVED included, is voided as declined.
        if (mTransaction.getStatus() == TransactionStatus.PENDING) {
            finishOnlineProcessing();
        } else {
            voidDeclinedTransaction();
        }
    }

    private void handleApprovedInternalRoute() {
        Log.d("QuickChipICCWorkflow", "Transaction approved online - Route internal");

        // On the internal route, PENDING goes through signature and identification, APPROVED
        // completes at once without them, and any other status is voided as declined.
        if (mTransaction.getStatus() == TransactionStatus.PENDING) {
            finishOnlineProcessing();
        } else if (mTransaction.getStatus() == TransactionStatus.APPROVED) {
            completeApprovedTransaction();
        } else {
            voidDeclinedTransaction();
        }
    }

    private void voidDeclinedTransaction() {
        // Receipt details are taken from the AAC data before voiding with
        // DECLINED_CARD_OR_TERMINAL_DECLINED, so a declined receipt shows the card's decline
        // cryptogram.
        PaymentWorkflowHelper.populateReceiptDetails(new PaymentDetailsIccWrapper(
                (DefaultPaymentDetails) mTransaction.getPaymentDetails()).getDataAac(), mTransaction);
        voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
    }

    /**
     * Sets POST_PAYMENT and AWAITING_COMPLETION, then calls returnSuccess, whose override first
     * waits for card removal.
     */
    private void completeApprovedTransaction() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        mTransaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        returnSuccess();
    }

    /**
     * Sets POST_PAYMENT first. applyServerBasedCvmRequirement runs before requiresSignature is
     * checked, so whatever it applies is in place for that check. If signature is needed, a
     * verified signature goes on to completeWorkflow; a rejected one stores a merchant-abort error
     * and aborts with ABORTED_MERCHANT_ABORTED. A failure of the signature fragment voids the
     * transaction.
     */
    private void finishOnlineProcessing() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        applyServerBasedCvmRequirement();
        if (!PaymentWorkflowHelper.requiresSignature(mTransaction)) {
            //bypass signature verification fragment if not required
            completeWorkflow();
        } else {
            mWorkflowFragment = new SignatureWorkflow(mTransaction, mProvider, this,
                    new BooleanResultListener() {
                        @Override
                        public void success(boolean verified) {
                            if (verified) {
                                Log.d("QuickChipICCWorkflow", "signature verified, we continue now");
                                completeWorkflow();
                            } else {
                                Log.d("QuickChipICCWorkflow", "signature was NOT verified, aborting now");
                                mTransaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant"));
                                abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                            }
                        }
                    },
                    new WorkflowCallback() {
                        @Override
                        public void failure(MposError error) {
                            voidTransaction();
                        }
                    }
            );
            mWorkflowFragment.start();
        }
    }

    /**
     * If identification is not required, the workflow goes straight to step6_finalize. Otherwise
     * the identification fragment decides: approved goes on to the finalize fragment, not approved
     * is voided as declined, and a fragment failure voids with no code.
     */
    private void completeWorkflow() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        if (!PaymentWorkflowHelper.isCustomerIdentificationRequired(mTransaction)) {
            //bypass identification fragment if not required
            step6_finalize();
        } else {
            mWorkflowFragment = new CustomerIdentificationFragment(
                    mTransaction, mProvider, this,
                    new BooleanResultListener() {
                        @Override
                        public void success(boolean approved) {
                            if (approved) {
                                startPostPaymentWorkflow();
                            } else {
                                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
                            }
                        }
                    },
                    new WorkflowCallback() {
                        @Override
                        public void failure(MposError error) {
                            voidTransaction();
                        }
                    }
            );
            mWorkflowFragment.start();
        }
    }

    /**
     * Runs the finalize fragment in POST_PAYMENT. Approval returns success, a decline returns the
     * error already stored on the transaction, and a failure ends the transaction with a code
     * derived from the server error.
     */
    protected void startPostPaymentWorkflow() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        mWorkflowFragment = new FinalizeFragment(
                mTransaction,
                mProvider,
                this,
                new WorkflowCallback() {
                    @Override
                    public void approved() {
                        returnSuccess();
                    }

                    @Override
                    public void decline() {
                        returnFailure(mTransaction.getError());
                    }
                    @Override
                    public void failure(MposError error) {
                        errorTransaction(getStatusDetailsCodeForServerError(error, mTransaction));
                    }
                }
        );
        mWorkflowFragment.start();
    }

    @Override
    protected void internalStart() {
        Log.t("QuickChipICCWorkflow", "starting workflow: " + this);
        mTransaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        startProcessing();
    }

    @Override
    protected void returnAbortSuccess() {
        removeCardIfPresent(true, new GenericOperationSuccessListener<Accessory, Void>() {
            @Override
            public void onOperationSuccess(Accessory payload, Void message) {
                QuickChipIccWorkflow.super.returnAbortSuccess();
            }
        });
    }

    @Override
    protected void returnFailure(final MposError error) {
        removeCardIfPresent(true, new GenericOperationSuccessListener<Accessory, Void>() {
            @Override
            public void onOperationSuccess(Accessory payload, Void message) {
                QuickChipIccWorkflow.super.returnFailure(error);
            }
        });
    }

    @Override
    protected void returnSuccess() {
        removeCardIfPresent(true, new GenericOperationSuccessListener<Accessory, Void>() {
            @Override
            public void onOperationSuccess(Accessory payload, Void message) {
                QuickChipIccWorkflow.super.returnSuccess();
            }
        });
    }
}
