/*
 * Runs a chip charge on the payment accessory as a chain of asynchronous callbacks over the
 * inherited mTransaction. After a processing prompt, the card processing module drives the
 * transaction and reports back through one listener. Application selection goes through a shopper
 * menu and a second processing prompt before the card module resumes. An online request stores
 * receipt data and customer verification and then hands over to step3_1_execute. Approval,
 * decline, cancel, failure and EMV errors each map to a workflow outcome. The success, failure and
 * abort results are held back until a card still in the reader has been removed.
 */
package io.mpos.quickchip;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener;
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
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.workflow.card.FallbackReason;

import java.util.List;

/**
 * Declares no fields of its own: all state lives in the inherited mTransaction and provider, and
 * each step is started by the previous step's callback, so no method here returns a result
 * directly.
 */
public class EmvChargeWorkflow extends AbstractPaymentWorkflow {

    public EmvChargeWorkflow(DefaultProvider provider, DefaultTransaction transaction) {
        super(provider, transaction);
    }

    /**
     * The card transaction starts only after the accessory confirms that the processing prompt is
     * shown. If the display fails, the workflow ends with a terminal error and the card module is
     * never started.
     */
    private void showProcessing() {
        final AbstractPaymentAccessory accessory = mTransaction.getAccessory();

        mTransaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener = new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            @Override
            public void onOperationFailure(Accessory sender, MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            @Override
            public void onOperationSuccess(Accessory sender, LocalizationPrompt displayedPrompt) {
                startEmvTransaction();

            }
        };

        PaymentWorkflowHelper.displayLocalizedText(accessory, listener, LocalizationPrompt.PROCESSING_TRANSACTION);

    }

    /**
     * Runs after the shopper picks an application, so the processing prompt replaces the selection
     * menu before the card module resumes. Unlike showProcessing, a display failure here ends with
     * errorTransaction() without a details code, and the state is not changed to
     * AWAITING_EXECUTION.
     */
    private void promptAndContinueWithApplication(final ApplicationInformation application) {
        final AbstractPaymentAccessory accessory = mTransaction.getAccessory();

        GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener = new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            @Override
            public void onOperationFailure(Accessory sender, MposError error) {
                errorTransaction();
            }

            @Override
            public void onOperationSuccess(Accessory sender, LocalizationPrompt displayedPrompt) {
                continueWithAppSelection(application);

            }
        };

        PaymentWorkflowHelper.displayLocalizedText(accessory, listener, LocalizationPrompt.PROCESSING_TRANSACTION);
    }

    /**
     * The menu title comes from the APPLICATION_SELECTION prompt, centered to the display's line
     * width in the accessory locale, so it fits the accessory screen. The selected entry goes on
     * through promptAndContinueWithApplication, and a failed selection request ends the
     * transaction with a generic error.
     */
    private void selectApplication(final List<ApplicationInformation> applications) {
        int lineWidth = mTransaction.getAccessory().getDisplayModule().getLineWidth();
        String[] list = LocalizationServer.getInstance().getCenteredLocalizationArray(
                mTransaction.getAccessory().getLocale(), lineWidth, LocalizationPrompt.APPLICATION_SELECTION);

        mTransaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION);
        mTransaction
                .getAccessory()
                .getInteractionModule()
                .requestApplicationSelection(applications, list,
                        new InteractionApplicationSelectionListener() {

                            @Override
                            public void failure(Accessory accessory,
                                                List<ApplicationInformation> applications, MposError error) {
                                errorTransaction();
                            }

                            @Override
                            public void success(Accessory accessory,
                                                List<ApplicationInformation> applications, ApplicationInformation selected) {
                                promptAndContinueWithApplication(selected);
                            }
                        });

    }

    /**
     * Passes the card module the transaction counter of the accessory's whitelist entry when it
     * can be read. If the lookup throws MposRuntimeException, the exception is swallowed and null
     * is passed, so a failed lookup does not stop the transaction.
     */
    private void startEmvTransaction() {
        final PaymentAccessory accessory = mTransaction.getAccessory();

        Integer counter = null;

        try {
            counter = getProvider().getResourceHandler()
                    .getWhitelistAccessoryForAccessory(accessory)
                    .getTransactionCounter();
        } catch (MposRuntimeException e) {

        }

        // appSelection and pinUpdate only ask the shopper or update the display and leave the card
        // transaction running. Most other callbacks lead into a workflow outcome or into the
        // online step.
        accessory.getCardProcessingModule().startTransaction(mTransaction, new CardProcessingStartTransactionListener() {

            @Override
            public void identified(PaymentAccessory accessory,
                                   DefaultTransaction transaction) {
                // An identified card is answered with a fallback carrying CARD_NOT_SUPPORTED
                // rather than with an error result.
                returnFallback(FallbackReason.CARD_NOT_SUPPORTED);

            }

            @Override
            public void failure(PaymentAccessory accessory,
                                DefaultTransaction transaction, MposError error) {
                // Fills the receipt from the AAC data before reporting the terminal error, so the
                // failure result still carries receipt details.
                PaymentDetailsIccWrapper tempPaymentDetails = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                PaymentWorkflowHelper.populateReceiptDetails(tempPaymentDetails.getDataAac(), transaction);

                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            @Override
            public void approved(PaymentAccessory accessory,
                                 DefaultTransaction transaction) {
                finishApprovedTransaction();
            }

            @Override
            public void declined(PaymentAccessory accessory,
                                 DefaultTransaction transaction) {
                handleDeclined();
            }

            @Override
            public void onlineAuthorization(PaymentAccessory accessory,
                                            DefaultTransaction transaction) {
                Log.d("PaymentEmvChargeWorkflow", "going online");

                // Writes ARQC data to the receipt and computes the customer verification result
                // from the transaction. It stores that result on the payment details, replacing
                // the NONE set in internalStart, before step3_1_execute continues the online path.
                PaymentDetailsIccWrapper tempPaymentDetails = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                PaymentWorkflowHelper.populateReceiptDetails(tempPaymentDetails.getDataArqc(), transaction);

                PaymentDetailsCustomerVerificationDetailed verification = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(mTransaction);
                DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();
                defaultPaymentDetails.setCustomerVerificationDetailed(verification);

                step3_1_execute();
            }

            @Override
            public void emvError(PaymentAccessory accessory,
                                 DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType type,
                                 AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
                handleEmvError(type, fallbackStatus);
            }

            @Override
            public void cancel(PaymentAccessory accessory, DefaultTransaction transaction,
                               AbstractCardProcessingModule.CancelReason cancelReason) {
                // Takes receipt details from the AAC data for every cancel reason. USER_CANCELED
                // and CARD_REMOVED map to shopper-abort details codes, and UNKNOWN logs a warning
                // and aborts without a code. Any other reason falls to the default branch and this
                // callback takes no action.
                PaymentDetailsIccWrapper tempPaymentDetails = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                PaymentWorkflowHelper.populateReceiptDetails(tempPaymentDetails.getDataAac(), transaction);

                switch (cancelReason) {
                    case USER_CANCELED:
                        abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
                        break;
                    case CARD_REMOVED:
                        abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD);
                        break;
                    case UNKNOWN:
                        Log.w("PaymentEmvChargeWorkflow", "cancelReason == UNKNOWN");
                        abortTransaction();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void appSelection(PaymentAccessory accessory,
                                     DefaultTransaction transaction,
                                     List<ApplicationInformation> appInfo) {
                selectApplication(appInfo);
            }

            @Override
            public void pinUpdate(PaymentAccessory accessory,
                                  DefaultTransaction transaction, PinInformation pinInformation,
                                  String[] localizedPinEntryText) {
                // Uses only the PIN information: the localized text supplied by the card module is
                // ignored, and PaymentWorkflowHelper builds the PIN entry prompt from the PIN
                // information.
                PaymentWorkflowHelper.displayPinEntryText(accessory, pinInformation);
            }

            @Override
            public void alternativeCard(PaymentAccessory mAccessory,
                                        DefaultTransaction mTransaction, AbstractCardProcessingModule.CardType mCardType,
                                        MagstripeInformation mMagstripeInformation) {

            }

            // Returns true only when the provider's processing options support the scheme and
            // source recorded in the payment details. The provider is taken from the callback's
            // transaction and cast to DefaultProvider.
            @Override
            public boolean continueAfterIdentification(
                    PaymentAccessory accessory, DefaultTransaction transaction) {
                DefaultProvider provider = (DefaultProvider) transaction.getProvider();
                return provider.getResourceHandler()
                        .getProcessingOptionsContainer()
                        .isSchemeSupported(transaction.getPaymentDetails().getScheme(), transaction.getPaymentDetails().getSource());
            }

        }, counter);
    }

    /**
     * Resumes the paused card transaction with the chosen application. The success callback takes
     * no action here, and a failure ends the transaction with a generic error.
     */
    private void continueWithAppSelection(ApplicationInformation selected) {
        mTransaction
                .getAccessory()
                .getCardProcessingModule()
                .continueTransactionWithAppSelection(
                        mTransaction, selected,
                        new GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction>() {

                            @Override
                            public void onOperationFailure(PaymentAccessory sender,
                                                           MposError error) {
                                errorTransaction();
                            }

                            @Override
                            public void onOperationSuccess(PaymentAccessory sender,
                                                           DefaultTransaction mTransaction) {
                            }
                        });
    }

    /**
     * A card approval is accepted only while the transaction status is PENDING. In that case TC
     * data fills the receipt, and card removal runs before step4_signature. With any other status,
     * the receipt uses AAC data and the transaction is voided as a card or terminal decline.
     */
    private void finishApprovedTransaction() {
        Log.d("PaymentEmvChargeWorkflow", "Transaction approved online."
                + "Executing post payment workflow.");
        final PaymentDetailsIccWrapper tempPaymentDetails = new PaymentDetailsIccWrapper(mTransaction.getPaymentDetails());

        if (mTransaction.getStatus() == TransactionStatus.PENDING) {
            PaymentWorkflowHelper.populateReceiptDetails(tempPaymentDetails.getDataTc(), mTransaction);

            completeCardRemoval();
        } else {
            PaymentWorkflowHelper.populateReceiptDetails(tempPaymentDetails.getDataAac(), mTransaction);
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
        }
    }

    /**
     * A decline that happens while the transaction was unable to go online is reported as an error
     * with ERROR_SERVER_UNAVAILABLE, not as a decline. Otherwise the transaction is voided with
     * DECLINED_CARD_OR_TERMINAL_DECLINED, and AAC receipt data is written in both cases.
     */
    private void handleDeclined() {
        final PaymentDetailsIccWrapper tempPaymentDetails = new PaymentDetailsIccWrapper((DefaultPaymentDetails) mTransaction.getPaymentDetails());

        PaymentWorkflowHelper.populateReceiptDetails(tempPaymentDetails.getDataAac(), mTransaction);

        if (mTransaction.isUnableToGoOnline()) {
            errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE);
        } else {
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
        }
    }

    /**
     * Uses the prompt without status here because the transaction still goes on to
     * step4_signature. That step starts only once the card is removed, or at once if the card was
     * already gone.
     */
    private void completeCardRemoval() {
        promptCardRemoval(false, new GenericOperationSuccessListener<Accessory, Void>() {

            @Override
            public void onOperationSuccess(Accessory sender, Void value) {
                step4_signature();
            }
        });
    }

    /**
     * Sets the internal state to POST_PAYMENT and then, if a card is present, waits on the card
     * module for its removal. The listener gets a null value in both branches. With no card
     * present it is called at once, and its accessory argument is null if the transaction has no
     * accessory. A cancel during the wait aborts with ABORTED_MERCHANT_ABORTED, and a failure goes
     * to the overridden returnFailure.
     */
    void waitForCardRemoval(final GenericOperationSuccessListener<Accessory, Void> listener) {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        if (mTransaction.getAccessory() != null
                && mTransaction.getAccessory().isCardPresent()) {
            mTransaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL);

            mTransaction.getAccessory().getCardProcessingModule()
                    .detectCardRemoval(new CardProcessingRemoveCardListener() {
                        @Override
                        public void cancel(PaymentAccessory accessory, AbstractCardProcessingModule.CancelReason reason) {
                            abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                        }

                        @Override
                        public void failure(PaymentAccessory accessory, MposError error) {
                            returnFailure(error);
                        }

                        @Override
                        public void success(PaymentAccessory accessory) {
                            listener.onOperationSuccess(accessory, null);
                        }
                    });

        } else {
            listener.onOperationSuccess(mTransaction.getAccessory(), null);
        }
    }

    /**
     * The prompt follows showStatus, while the status code and refund flag are always passed to
     * the helper. The wait follows whether the display succeeds or fails, so a display error never
     * skips it. With no card present, both display and wait are skipped, and POST_PAYMENT is
     * therefore not set.
     */
    void promptCardRemoval(boolean showStatus, final GenericOperationSuccessListener<Accessory, Void> listener) {
        if (mTransaction.getAccessory() != null
                && mTransaction.getAccessory().isCardPresent()) {

            LocalizationPrompt prompt = showStatus ? LocalizationPrompt.REMOVE_CARD_WITH_STATUS
                    : LocalizationPrompt.REMOVE_CARD;


            GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> genericListener = new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
                @Override
                public void onOperationFailure(Accessory sender, MposError error) {
                    waitForCardRemoval(listener);
                }

                @Override
                public void onOperationSuccess(Accessory sender, LocalizationPrompt displayedPrompt) {
                    waitForCardRemoval(listener);
                }
            };

            PaymentWorkflowHelper.displayTransactionStatusText(mTransaction.getAccessory(), genericListener, prompt, mTransaction.getStatusDetails().getCode(), mTransaction.getType().isRefund());
        } else {
            listener.onOperationSuccess(mTransaction.getAccessory(), null);
        }
    }

    /**
     * Cancels the accessory's scheduled idle-screen display and resets customer verification to
     * NONE, which onlineAuthorization later replaces. It then starts the callback chain with
     * showProcessing.
     */
    @Override
    protected void internalStart() {
        Log.t("PaymentEmvChargeWorkflow", "starting workflow: " + this);

        mTransaction.getAccessory()
                .getDisplayModule()
                .cancelDisplayIdleScreenAfterTimeout();

        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        showProcessing();
    }

    /**
     * The abort result reaches the superclass only after the removal prompt with status and the
     * removal wait, so the transaction status is shown while the card is still inserted.
     */
    @Override
    protected void returnAbortSuccess() {
        promptCardRemoval(true, new GenericOperationSuccessListener<Accessory, Void>() {
            @Override
            public void onOperationSuccess(Accessory sender, Void value) {
                EmvChargeWorkflow.super.returnAbortSuccess();
            }
        });
    }

    /**
     * The failure is reported only after the card-removal prompt and wait. A failing removal wait
     * calls this method again.
     */
    @Override
    protected void returnFailure(final MposError error) {
        promptCardRemoval(true, new GenericOperationSuccessListener<Accessory, Void>() {
            @Override
            public void onOperationSuccess(Accessory sender, Void value) {
                EmvChargeWorkflow.super.returnFailure(error);
            }
        });
    }

    /**
     * Success is likewise reported only once the card is out. If the card was already removed
     * after the earlier removal prompt, the superclass is called at once.
     */
    @Override
    protected void returnSuccess() {
        promptCardRemoval(true, new GenericOperationSuccessListener<Accessory, Void>() {
            @Override
            public void onOperationSuccess(Accessory sender, Void value) {
                EmvChargeWorkflow.super.returnSuccess();
            }
        });
    }

}
