/*
 * Runs a magstripe charge as a chain of steps, each started from the previous step's listener or
 * WorkflowCallback. The steps are: show a processing prompt, resolve the card scheme and check
 * that it is supported, vet the service code, choose cardholder verification, optionally collect
 * an online PIN, and execute online. After that it either shows the completed status or collects a
 * signature and identification before finalizing. Any rejection leaves through returnFallback,
 * errorTransaction, abortTransaction, voidTransaction or returnFailure. Steps share state through
 * the transaction's payment details, which they mutate (scheme, source, fallback flag,
 * verification), and through mWorkflowFragment, which holds whichever fragment is currently
 * running.
 */
package io.mpos.quickchip;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.transactions.abort.ProcessingOptions;
import io.mpos.transactions.abort.ProcessingOptionsContainer;
import io.mpos.internal.transaction.listener.BooleanResultListener;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.workflow.card.FallbackReason;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.concurrent.Callable;

public class PaymentMagstripeChargeWorkflow extends AbstractPaymentWorkflow {

    private static final String MESSAGE_TAG = "PaymentMagstripeChargeWorkflow";

    public PaymentMagstripeChargeWorkflow(DefaultProvider provider, DefaultTransaction transaction) {
        super(provider, transaction);
    }

    /**
     * Resets customer verification to NONE so the later verification steps start from a known
     * value; checkCardholderVerification and checkPinRequirement overwrite it once the method is
     * chosen.
     */
    @Override
    protected void internalStart() {
        Log.t(MESSAGE_TAG, "starting...");

        // prevent the display of the idle screen
        mTransaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();

        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

        promptProcessing();
    }

    private void promptProcessing() {
        // The card checks only begin after the accessory reports that the processing prompt was
        // shown; if the display fails, the transaction ends with a terminal error and no card data
        // is inspected.
        PaymentWorkflowHelper.displayLocalizedText(mTransaction.getAccessory(), new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            @Override
            public void onOperationFailure(Accessory accessory, MposError mposError) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            @Override
            public void onOperationSuccess(Accessory accessory, LocalizationPrompt localizationPrompt) {
                evaluateCardScheme();
            }
        }, LocalizationPrompt.PROCESSING_TRANSACTION);
    }

    /**
     * Resolves the scheme from the masked account number up to twice, first with the boolean flag
     * true and then false, and keeps the first result that the processing options support for the
     * current source. If neither lookup gives a supported scheme, the card is sent back with
     * CARD_NOT_SUPPORTED.
     */
    private void evaluateCardScheme() {
        Log.i(MESSAGE_TAG, "card was resolved to: " + mTransaction.getPaymentDetails().getScheme()
            + ", now evaluating if supported");

        ProcessingOptionsContainer processingOptions = ((DefaultProvider) mTransaction.getProvider()).getResourceHandler().getProcessingOptionsContainer();
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();
        PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);

        String accountNumber = magstripeWrapper.getMagstripeInformation().getMaskedAccountNumber();

        // resolve the scheme from the account number
        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(accountNumber, true);
        // The scheme is stored both on the payment details and as a scheme name inside the
        // magstripe wrapper, so both places agree for whichever lookup is kept.
        paymentDetails.setScheme(scheme);
        magstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(scheme));

        if (processingOptions.isSchemeSupported(paymentDetails.getScheme(), paymentDetails.getSource())) {
            // scheme accepted
            checkServiceCode();
        } else {
            // resolve the scheme again with the flag cleared
            scheme = CardHelper.schemeForAccountNumber(accountNumber, false);
            paymentDetails.setScheme(scheme);
            magstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(scheme));

            if (processingOptions.isSchemeSupported(paymentDetails.getScheme(), paymentDetails.getSource())) {
                // scheme accepted
                checkServiceCode();
            } else {
                Log.i(MESSAGE_TAG, "card is not supported, reverting back");

                returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
            }
        }
    }

    /**
     * Looks up the configured verification method for the current scheme and source. DEFAULT
     * defers the choice to the card's service code in checkPinRequirement. SIGNATURE, PIN and NONE
     * fix the verification directly and then go to getOnlinePin, whose requiresPin check decides
     * whether a PIN is actually collected.
     */
    private void checkCardholderVerification() {
        final DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();

        Log.t(MESSAGE_TAG, "checking processingOptions for scheme " + paymentDetails.getScheme() + ", using source " + paymentDetails.getSource());

        ProcessingOptions.CardholderVerificationMethod cvm = mProcessingOptionsContainer
                .getOptions(paymentDetails.getScheme(), paymentDetails.getSource())
                .getCardholderVerificationMethod();

        Log.t(MESSAGE_TAG, "cvm is " + cvm);

        switch (cvm) {
            case DEFAULT:
                checkPinRequirement();
                break;

            case SIGNATURE:
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);

                getOnlinePin();
                break;

            case PIN:
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);

                getOnlinePin();
                break;

            case NONE:
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

                getOnlinePin();
                break;

            default:
                break;
        }
    }

    /**
     * Vets the service code in a fixed order, and the first failing check ends the flow. A missing
     * code falls back with CARD_NOT_SUPPORTED. A chip-capable card falls back with
     * INSERT_REQUIRED, unless this swipe is already a fallback or ICC is not an allowed source. A
     * code that disallows goods and services falls back with CARD_NOT_SUPPORTED. For example, a
     * chip card swiped first time with ICC allowed gets INSERT_REQUIRED, while the same card
     * swiped after a chip fallback moves on to the goods check.
     */
    public void checkServiceCode() {
        final MagstripeInformation magstripeInformation = new PaymentDetailsMagstripeWrapper(mTransaction.getPaymentDetails()).getMagstripeInformation();
        final DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();
        final PaymentDetailsSchemesContainer paymentDetailsSchemeContainer = new PaymentDetailsSchemesContainer(paymentDetails.getScheme());

        Log.t(MESSAGE_TAG, "checking service code availability");

        if (magstripeInformation.getServiceCode() == null) {
            Log.i(MESSAGE_TAG, "no service code found on card, other card required");
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
        } else {
            Log.t(MESSAGE_TAG, "service code is " + magstripeInformation.getServiceCode().toString());
            Log.t(MESSAGE_TAG, "checking for icc on card");

            if (magstripeInformation.getServiceCode().serviceCodeIndicatesChipPresent() && !paymentDetails.isFallback() && mProcessingOptionsContainer.isSourceAllowed(PaymentDetailsSource.ICC)) {
                Log.i(MESSAGE_TAG, "card has a chip, insert required");

                // chip present, require insert
                returnFallback(FallbackReason.INSERT_REQUIRED);
            } else {
                Log.t(MESSAGE_TAG, "checking for good/services");
                // When the scheme limits magstripe service code checks, the goods-and-services
                // restriction is skipped entirely and the card proceeds.
                if (!paymentDetailsSchemeContainer.isMagstripeLimitServiceCodeChecks() && !magstripeInformation.getServiceCode().serviceCodeIndicatesGoodsAndServicesAllowed()) {
                    // goods / services not allowed
                    Log.i(MESSAGE_TAG, "goods/services are not allowed");

                    returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
                } else {
                    // A card whose code shows no chip cannot be a chip fallback. Clearing the
                    // fallback flag, setting the reason to UNKNOWN and setting the source to
                    // MAGNETIC_STRIPE makes the transaction report as a plain swipe.
                    if (!magstripeInformation.getServiceCode().serviceCodeIndicatesChipPresent() && paymentDetails.isFallback()) {
                        Log.i(MESSAGE_TAG, "card does not have a chip but we thought this was a magstripe fallback; setting to pure magstripe instead");
                        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setFallback(false);
                        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setFallbackReason(PaymentDetailsFallbackReason.UNKNOWN);
                        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setSource(PaymentDetailsSource.MAGNETIC_STRIPE);
                    }

                    checkCardholderVerification();
                }
            }
        }
    }

    /**
     * Decides between online PIN and signature when the configured verification method is DEFAULT.
     * A scheme rule forcing PIN wins outright. Otherwise a PIN-required code needs a PIN-ready
     * accessory, and a PIN-when-feasible code uses a PIN only if the accessory is ready. For
     * example, a when-feasible card on an accessory that is not ready ends with requirePin false
     * and therefore SIGNATURE.
     */
    private void checkPinRequirement() {
        Log.t(MESSAGE_TAG, "checking PIN requirements");
        final MagstripeInformation magstripeInformation = new PaymentDetailsMagstripeWrapper(mTransaction.getPaymentDetails()).getMagstripeInformation();
        final DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();
        final PaymentDetailsSchemesContainer paymentDetailsSchemeContainer = new PaymentDetailsSchemesContainer(paymentDetails.getScheme());
        boolean requirePin = false;

        if (paymentDetailsSchemeContainer.isMagstripeForcePin()) {
            Log.i(MESSAGE_TAG, "forcing online PIN per scheme rules");
            requirePin = true;
        } else {
            if (magstripeInformation.getServiceCode().serviceCodeIndicatesPINRequired()) {
                Log.i(MESSAGE_TAG, "card requires PIN");

                // A mandatory PIN that the accessory cannot take sends the card back. The return
                // stops the method before it sets a verification method or calls getOnlinePin.
                if (!PaymentWorkflowHelper.isPinStateReady(mTransaction.getAccessory())) {
                    // PIN not currently available, but required -> fallback to something else
                    returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
                    return;
                }

                requirePin = true;
            } else if (magstripeInformation.getServiceCode().serviceCodeIndicatesPINWhenFeasible()) {
                Log.i(MESSAGE_TAG, "card requires PIN when feasible");

                if (PaymentWorkflowHelper.isPinStateReady(mTransaction.getAccessory())) {
                    requirePin = true;
                }
            }
        }

        Log.t(MESSAGE_TAG, "Pin is required by service code: " + requirePin);

        if (requirePin) {
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
        } else {
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
        }

        Log.t(MESSAGE_TAG, "cvm is now fixed to " + mTransaction.getPaymentDetails().getCustomerVerification());

        // continue with online pin, will be automatically skipped if not needed
        getOnlinePin();
    }

    /**
     * Executes straight away when no PIN is needed. If a PIN is needed but the accessory is not
     * PIN-ready, the card falls back with CARD_NOT_SUPPORTED. Otherwise it runs the online PIN
     * fragment, and whether that fragment offers a bypass comes from the scheme's magstripe
     * PIN-bypass setting.
     */
    private void getOnlinePin() {
        Log.t(MESSAGE_TAG, "getOnlinePin");

        if (!PaymentWorkflowHelper.requiresPin(mTransaction)) {
            Log.t(MESSAGE_TAG, "no PIN required, continuing with execute");
            executeTransaction();
        } else {
            if (!PaymentWorkflowHelper.isPinStateReady(mTransaction.getAccessory())) {
                Log.t(MESSAGE_TAG, "accessory does not support online pin");
                returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
            } else {
                Log.t(MESSAGE_TAG, "online pin required, requesting now");

                boolean skipPinForScheme = new PaymentDetailsSchemesContainer(mTransaction.getPaymentDetails().getScheme()).isMagstripeAllowPinBypass();

                // The new fragment replaces mWorkflowFragment before it starts. Success executes,
                // cancel aborts, and a fragment failure ends with a terminal error.
                mWorkflowFragment = getFragmentFactory().createOnlinePinFragment(mTransaction, mProvider, skipPinForScheme, new WorkflowCallback() {
                    @Override
                    public void success() {
                        executeTransaction();
                    }

                    @Override
                    public void cancel() {
                        abortTransaction();
                    }

                    // A bypassed PIN downgrades verification to SIGNATURE before executing. After
                    // execution this can lead to a pending result, which routes to getSignature.
                    @Override
                    public void bypass() {
                        Log.d(MESSAGE_TAG, "pin bypassed by user, now falling back to signature");

                        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);

                        // execute the workflow as usual
                        executeTransaction();
                    }

                    @Override
                    public void failure(MposError mposError) {
                        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
                    }
                });

                mWorkflowFragment.start();
            }
        }
    }

    /**
     * Marks the workflow IN_PAYMENT and runs the online execution. Approved goes to the
     * completed-status display. Pending continues with signature, identification and finalize.
     * Decline voids the transaction. Server failures and being unable to go online both become an
     * error whose status code getStatusDetailsCodeForServerError derives from the error and the
     * transaction.
     */
    private void executeTransaction() {
        Log.t(MESSAGE_TAG, "execute");

        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        mWorkflowFragment = getFragmentFactory().createExecuteFragment(mTransaction, mProvider, this, new WorkflowCallback() {
            @Override
            public void approved() {
                showCompletedStatus();
            }

            @Override
            public void pending() {
                // continue with the signature step
                getSignature();
            }

            @Override
            public void replaced(DefaultTransaction replacingTransaction, DefaultTransaction replacedTransaction) {

            }

            @Override
            public void failure(MposError mposError) {
                errorTransaction(getStatusDetailsCodeForServerError(mposError, mTransaction));
            }

            @Override
            public void decline() {
                voidTransaction();
            }

            @Override
            public void unableToGoOnline(MposError mposError) {
                errorTransaction(getStatusDetailsCodeForServerError(mposError, mTransaction));
            }
        });

        mWorkflowFragment.start();

    }

    /**
     * Shows the completion prompt with the transaction's status code and its refund flag. Success
     * is only reported after the accessory confirms the display, and a display failure turns the
     * result into a terminal error.
     */
    private void showCompletedStatus() {
        PaymentWorkflowHelper.displayTransactionStatusText(mTransaction.getAccessory(), new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            @Override
            public void onOperationFailure(Accessory accessory, MposError mposError) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            @Override
            public void onOperationSuccess(Accessory accessory, LocalizationPrompt localizationPrompt) {
                returnSuccessAfterDelay();
            }
        }, LocalizationPrompt.COMPLETED_WITH_STATUS, mTransaction.getStatusDetails().getCode(), mTransaction.getType().isRefund());
    }

    /**
     * Sleeps for TRANSACTION_APPROVED_PROMPT_AWAIT_TIMEOUT on a background task so the approval
     * prompt stays visible without blocking the calling thread. returnSuccess is then invoked from
     * that background thread.
     */
    private void returnSuccessAfterDelay() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Thread.sleep(TRANSACTION_APPROVED_PROMPT_AWAIT_TIMEOUT);
                returnSuccess();

                return null;
            }
        });
    }

    /**
     * Skips straight to identification when no signature is required. Otherwise it marks
     * POST_PAYMENT and runs the signature fragment. A verified signature continues to
     * identification, a rejected one aborts with a merchant-aborted code, and a fragment failure
     * voids the transaction.
     */
    private void getSignature() {
        Log.t(MESSAGE_TAG, "getSignature");
        if (!PaymentWorkflowHelper.requiresSignature(mTransaction)) {
            Log.d(MESSAGE_TAG, "No signature required, skipping for now");
            getIdentification();
        } else {
            updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
            mWorkflowFragment = getFragmentFactory().createSignatureFragment(mTransaction, mProvider, this,
                    new BooleanResultListener() {
                        @Override
                        public void success(boolean b) {
                            Log.t(MESSAGE_TAG, "signature verified=" + b);
                            if (b) {
                                getIdentification();
                            } else {
                                // The aborted error is stored on the transaction before aborting,
                                // so the transaction carries a TRANSACTION_ABORTED error alongside
                                // the merchant-aborted status code.
                                final DefaultMposError error = new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant");
                                mTransaction.setError(error);
                                abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                            }
                        }
                    },
                    new WorkflowCallback() {
                        @Override
                        public void failure(MposError mposError) {
                            voidTransaction();
                        }
                    }
            );
            mWorkflowFragment.start();
        }
    }

    /**
     * Marks POST_PAYMENT and finalizes directly when customer identification is not required.
     * Otherwise it runs the identification fragment. A failed identification voids the transaction
     * with DECLINED_CARD_OR_TERMINAL_DECLINED, and a fragment failure voids it without a specific
     * code.
     */
    private void getIdentification() {
        Log.t(MESSAGE_TAG, "getIdentification");
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        if (!PaymentWorkflowHelper.isCustomerIdentificationRequired(mTransaction)) {
            finalizePayment();
        } else {
            mWorkflowFragment = getFragmentFactory().createCustomerIdentificationFragment(mTransaction, mProvider, this,
                    new BooleanResultListener() {
                        @Override
                        public void success(boolean b) {
                            if (b) {
                                finalizePayment();
                            } else {
                                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
                            }
                        }
                    },
                    new WorkflowCallback() {
                        @Override
                        public void failure(MposError mposError) {
                            voidTransaction();
                        }
                    });
            mWorkflowFragment.start();
        }
    }

    /**
     * Runs the finalize fragment, the last step after a pending execution. Approval returns
     * success immediately, without the completed-status prompt used after a direct approval.
     * Failure errors without a specific code, and decline returns failure with whatever error the
     * transaction already holds.
     */
    private void finalizePayment() {
        Log.t(MESSAGE_TAG, "finalize");
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        mWorkflowFragment = getFragmentFactory().createFinalizeFragment(mTransaction, mProvider, this, new WorkflowCallback() {
            @Override
            public void approved() {
                returnSuccess();
            }

            @Override
            public void failure(MposError mposError) {
                errorTransaction();
            }

            @Override
            public void decline() {
                returnFailure(mTransaction.getError());
            }
        });
        mWorkflowFragment.start();
    }
}
