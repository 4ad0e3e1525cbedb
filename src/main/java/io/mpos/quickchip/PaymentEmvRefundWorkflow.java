/*
 * Drives a chip-card refund on a payment accessory as a chain of asynchronous callbacks.
 * internalStart shows a processing prompt, startCardProcessing runs the card module until the card
 * is identified, evaluateCard checks the card scheme against the processing options, and an
 * ExecuteFragment then carries out the transaction. After the fragment approves, the shopper is
 * asked to remove the card, and the workflow ends with returnSuccess once removal is detected.
 * Most other branches end through voidTransaction, abortTransaction, errorTransaction or
 * returnFallback with a status details code. Each step starts the next only from inside the
 * previous step's success callback, sharing the inherited mTransaction, mProvider and
 * mWorkflowFragment fields.
 */
package io.mpos.quickchip;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.transactions.abort.ProcessingOptionsContainer;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.workflow.card.FallbackReason;
import io.mpos.transaction.workflow.ExecuteFragment;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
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
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.util.List;

/**
 * Refund workflow for EMV chip cards; completion is reached only through the ExecuteFragment
 * approval path, never through the card module's own approval.
 */
public class PaymentEmvRefundWorkflow extends AbstractPaymentWorkflow {

    public PaymentEmvRefundWorkflow(DefaultProvider provider, DefaultTransaction transaction) {
        super(provider, transaction);
    }

    /**
     * First visible step: moves the transaction to AWAITING_EXECUTION, then shows a processing
     * prompt. Card processing starts only after the prompt has been displayed, and a display
     * failure ends the workflow with a terminal error.
     */
    private void displayProcessing() {
        final AbstractPaymentAccessory accessory = mTransaction.getAccessory();
        mTransaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        PaymentWorkflowHelper.displayLocalizedText(accessory, new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            @Override
            public void onOperationFailure(Accessory accessory, MposError e) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            @Override
            public void onOperationSuccess(Accessory accessory, LocalizationPrompt prompt) {
                startCardProcessing();
            }
        }, mTransaction.getType() == TransactionType.REFUND ? LocalizationPrompt.PROCESSING_REFUND : LocalizationPrompt.PROCESSING_TRANSACTION);
    }

    /**
     * Runs after the shopper picks an application. It shows the processing prompt again to replace
     * the selection menu, then hands the choice back to the card module.
     */
    private void processSelectedApplication(final ApplicationInformation information) {
        PaymentWorkflowHelper.displayLocalizedText(mTransaction.getAccessory(), new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            @Override
            public void onOperationFailure(Accessory accessory, MposError e) {
                // Unlike displayProcessing, this failure passes no status details code.
                errorTransaction();
            }

            @Override
            public void onOperationSuccess(Accessory accessory, LocalizationPrompt prompt) {
                continueWithApplicationSelection(information);
            }
        }, mTransaction.getType() == TransactionType.REFUND ? LocalizationPrompt.PROCESSING_REFUND : LocalizationPrompt.PROCESSING_TRANSACTION);
    }

    private void requestApplicationSelection(final List<ApplicationInformation> applications) {
        // The APPLICATION_SELECTION prompt is centered for the accessory's locale and display line
        // width, so the menu header fits one display line.
        final String[] lines = LocalizationServer.getInstance().getCenteredLocalizationArray(mTransaction.getAccessory().getLocale(), mTransaction.getAccessory().getDisplayModule().getLineWidth(), LocalizationPrompt.APPLICATION_SELECTION);
        mTransaction.getAccessory().getInteractionModule().requestApplicationSelection(applications, lines, new InteractionApplicationSelectionListener() {
            @Override
            public void failure(Accessory accessory, List<ApplicationInformation> applications, MposError error) {
                errorTransaction();
            }

            @Override
            public void success(Accessory accessory, List<ApplicationInformation> applicationInformations, ApplicationInformation selectedApplication) {
                processSelectedApplication(selectedApplication);
            }
        });
    }

    /**
     * Starts EMV processing on the card module. Every outcome comes back through the listener
     * below, and each callback either continues the flow or ends the transaction.
     */
    private void startCardProcessing() {
        final PaymentAccessory accessory = mTransaction.getAccessory();
        Integer transactionCounter = null;
        // If the whitelist lookup throws MposRuntimeException, the counter stays null and card
        // processing still starts, with null passed as the counter.
        try {
            transactionCounter = getProvider().getResourceHandler().getWhitelistAccessoryForAccessory(accessory).getTransactionCounter();
        } catch (MposRuntimeException e) {
        }
        accessory.getCardProcessingModule().startTransaction(mTransaction, new CardProcessingStartTransactionListener() {
            @Override
            public void alternativeCard(PaymentAccessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation cardData) {
            }

            @Override
            public void appSelection(PaymentAccessory accessory, DefaultTransaction transaction, List<ApplicationInformation> applications) {
                requestApplicationSelection(applications);
            }

            @Override
            public void approved(PaymentAccessory accessory, DefaultTransaction transaction) {
                // Receipt details come from the TC data, but the transaction is still voided with
                // the declined code. Only ExecuteFragment's approved callback leads on to card
                // removal and completion.
                PaymentWorkflowHelper.populateReceiptDetails(new PaymentDetailsIccWrapper(mTransaction.getPaymentDetails()).getDataTc(), mTransaction);
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }

            @Override
            public void cancel(PaymentAccessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason cancelReason) {
                // Receipt details for a cancel come from the AAC data, read from the transaction
                // passed to the callback.
                PaymentWorkflowHelper.populateReceiptDetails(new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails()).getDataAac(), transaction);
                switch (cancelReason) {
                    case CARD_REMOVED:
                        abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD);
                        break;
                    case USER_CANCELED:
                        abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
                        break;
                    // An UNKNOWN reason is logged as a warning and aborts without a specific
                    // status code; any other reason not listed leaves the transaction untouched.
                    case UNKNOWN:
                        Log.w("PaymentEmvRefundWorkflow", "cancelReason == UNKNOWN");
                        abortTransaction();
                        break;
                    default:
                }
            }

            // card processing stops after identification; the refund is executed by the workflow fragment
            @Override
            public boolean continueAfterIdentification(PaymentAccessory accessory, DefaultTransaction transaction) {
                return false;
            }

            @Override
            public void declined(PaymentAccessory accessory, DefaultTransaction transaction) {
                // A card decline fills the receipt from the AAC data and voids the transaction
                // with the same code used for approved and online-authorization outcomes.
                PaymentWorkflowHelper.populateReceiptDetails(new PaymentDetailsIccWrapper(mTransaction.getPaymentDetails()).getDataAac(), mTransaction);
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }

            @Override
            public void emvError(PaymentAccessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType errorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
                // EMV errors and their fallback status are handled by the inherited
                // handleEmvError.
                handleEmvError(errorType, fallbackStatus);
            }

            @Override
            public void failure(PaymentAccessory accessory, DefaultTransaction transaction, MposError error) {
                // A module failure still fills the receipt from the AAC data before the
                // transaction ends with a terminal error.
                PaymentWorkflowHelper.populateReceiptDetails(new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails()).getDataAac(), transaction);
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            @Override
            public void identified(PaymentAccessory accessory, DefaultTransaction transaction) {
                Log.t("PaymentEmvRefundWorkflow", "got identified callback, now evaluating card");
                // The ARQC data is recorded for the receipt before evaluateCard decides whether
                // the refund can go ahead.
                PaymentWorkflowHelper.populateReceiptDetails(new PaymentDetailsIccWrapper(mTransaction.getPaymentDetails()).getDataArqc(), mTransaction);
                evaluateCard();
            }

            @Override
            public void onlineAuthorization(PaymentAccessory accessory, DefaultTransaction transaction) {
                // When the card module asks for online authorization, the transaction records ARQC
                // receipt data and the computed customer verification. It then voids with the
                // declined code rather than going online here.
                PaymentWorkflowHelper.populateReceiptDetails(new PaymentDetailsIccWrapper(mTransaction.getPaymentDetails()).getDataArqc(), mTransaction);

                PaymentDetailsCustomerVerificationDetailed cvmDetailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(mTransaction);
                ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setCustomerVerificationDetailed(cvmDetailed);

                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }

            @Override
            public void pinUpdate(PaymentAccessory accessory, DefaultTransaction transaction, PinInformation pinInformation, String[] localizationLines) {
                // Only the PIN information is shown; the localizationLines argument is not used.
                PaymentWorkflowHelper.displayPinEntryText(accessory, pinInformation);
            }
        }, transactionCounter);
    }

    /**
     * Resumes the card module with the chosen application. Its success callback takes no further
     * step here, while a failure ends the transaction without a status code.
     */
    private void continueWithApplicationSelection(ApplicationInformation information) {
        mTransaction.getAccessory().getCardProcessingModule().continueTransactionWithAppSelection(mTransaction, information, new GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction>() {
            @Override
            public void onOperationFailure(PaymentAccessory accessory, MposError e) {
                errorTransaction();
            }

            @Override
            public void onOperationSuccess(PaymentAccessory accessory, DefaultTransaction transaction) {
            }
        });
    }

    /**
     * Gate between card identification and execution: the card's scheme and source must be
     * supported by the provider's processing options container.
     */
    private void evaluateCard() {
        Log.d("PaymentEmvRefundWorkflow", "evaluateCard");
        ProcessingOptionsContainer poContainer = ((DefaultProvider) mTransaction.getProvider()).getResourceHandler().getProcessingOptionsContainer();
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();

        if (poContainer.isSchemeSupported(paymentDetails.getScheme(), paymentDetails.getSource())) {
            // Customer verification is reset to NONE before execution; internalStart sets the same
            // value at the start.
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
            startPaymentWorkflow();
        } else {
            // Unsupported cards leave the workflow through returnFallback with CARD_NOT_SUPPORTED
            // instead of an error.
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
        }
    }

    /**
     * Marks the workflow IN_PAYMENT and keeps the ExecuteFragment in mWorkflowFragment, so the
     * base class can reach the running fragment. The callbacks map each execution outcome to the
     * next step or to an end state.
     */
    private void startPaymentWorkflow() {
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        mWorkflowFragment = new ExecuteFragment(mTransaction, mProvider, this, new WorkflowCallback() {
            @Override
            public void approved() {
                requestCardRemoval();
            }

            @Override
            public void decline() {
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }

            @Override
            public void failure(MposError mposError) {
                errorTransaction(getStatusDetailsCodeForServerError(mposError, mTransaction));
            }

            @Override
            public void pending() {
                // A pending result is not accepted; it ends the transaction as an invalid server
                // response.
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE);
            }

            // The replaced callback takes no action.
            @Override
            public void replaced(DefaultTransaction replacingTransaction, DefaultTransaction replacedTransaction) {
            }

            @Override
            public void unableToGoOnline(MposError mposError) {
                // Going offline is treated the same as a failure, with the code derived from the
                // server error.
                errorTransaction(getStatusDetailsCodeForServerError(mposError, mTransaction));
            }
        });
        mWorkflowFragment.start();
    }

    /**
     * Moves to POST_PAYMENT and AWAITING_CARD_REMOVAL. It shows a remove-card prompt built from
     * the current status details code and whether the type is a refund, and starts removal
     * detection only after that prompt is shown.
     */
    private void requestCardRemoval() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        final AbstractPaymentAccessory accessory = mTransaction.getAccessory();
        mTransaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL);
        PaymentWorkflowHelper.displayTransactionStatusText(accessory, new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            @Override
            public void onOperationFailure(Accessory accessory, MposError e) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            @Override
            public void onOperationSuccess(Accessory accessory, LocalizationPrompt prompt) {
                waitForCardRemoval();
            }
        }, LocalizationPrompt.REMOVE_CARD_WITH_STATUS, mTransaction.getStatusDetails().getCode(), mTransaction.getType().isRefund());
    }

    /**
     * Waits for the card to leave the reader. Any cancel reason aborts as merchant aborted, and
     * only a successful removal leads on to completion.
     */
    private void waitForCardRemoval() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        mTransaction.getAccessory().getCardProcessingModule().detectCardRemoval(new CardProcessingRemoveCardListener() {
            @Override
            public void cancel(PaymentAccessory accessory, AbstractCardProcessingModule.CancelReason cancelReason) {
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
            }

            @Override
            public void failure(PaymentAccessory accessory, MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            @Override
            public void success(PaymentAccessory accessory) {
                completeTransaction();
            }
        });
    }

    /**
     * Final step: sets AWAITING_COMPLETION and shows the completed status. Both display outcomes
     * call returnSuccess, so a failed final prompt cannot undo a refund that has already executed.
     */
    private void completeTransaction() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        mTransaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        PaymentWorkflowHelper.displayTransactionStatusText(mTransaction.getAccessory(), new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            @Override
            public void onOperationFailure(Accessory accessory, MposError e) {
                returnSuccess();
            }

            @Override
            public void onOperationSuccess(Accessory accessory, LocalizationPrompt prompt) {
                returnSuccess();
            }
        }, LocalizationPrompt.COMPLETED_WITH_STATUS, mTransaction.getStatusDetails().getCode(), mTransaction.getType().isRefund());
    }

    /**
     * Entry point called by the base workflow. It stops the display's idle-screen timeout, resets
     * customer verification to NONE, and begins the prompt-then-card-processing chain.
     */
    @Override
    protected void internalStart() {
        mTransaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();

        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        displayProcessing();
    }
}
