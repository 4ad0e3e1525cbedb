/*
 * Takes a payment read from a US magnetic stripe through scheme resolution, service code checks, a
 * choice of cardholder verification, authorization and the steps after payment. Each step ends by
 * calling the next one, either directly or from the callback of a workflow fragment or an
 * accessory request, so the chain runs internalStart, card resolution, service code checks,
 * verification choice, optional credit/debit selection and online PIN, then execute, signature or
 * identification, and finalize. The steps share the transaction's payment details: scheme, source
 * and detailed verification are written along the way and read by later steps and
 * processing-options lookups. Every path ends in returnSuccess, returnFailure, returnFallback,
 * voidTransaction, abortTransaction or errorTransaction.
 */
package io.mpos.quickchip;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.transactions.abort.ProcessingOptions;
import io.mpos.transactions.abort.ProcessingOptionsContainer;
import io.mpos.workflow.card.FallbackReason;
import io.mpos.internal.transaction.listener.BooleanResultListener;
import io.mpos.internal.transaction.listener.CreditDebitListener;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.math.BigDecimal;

/**
 * A special workflow for US magstripe cards, supporting credit/debit selection.
 */
public class USMagstripeWorkflow extends AbstractPaymentWorkflow {

    /**
     * Credit/debit choice, read only by applyCreditDebitVerification; each path that reaches that
     * method assigns it first, so the initial true matters only as a default.
     */
    private boolean isCredit = true;

    public USMagstripeWorkflow(DefaultProvider provider, DefaultTransaction transaction) {
        super(provider, transaction);
    }

    /**
     * Card evaluation starts only after the processing prompt is shown successfully; if the
     * display fails, the transaction ends with a terminal error and no scheme is resolved.
     */
    private void displayProcessingAndResolveCard() {
        PaymentWorkflowHelper.displayLocalizedText(mTransaction.getAccessory(), new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            @Override
            public void onOperationFailure(Accessory accessory, final MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            }

            @Override
            public void onOperationSuccess(Accessory accessory, LocalizationPrompt response) {
                evaluateCardScheme();
            }
        }, LocalizationPrompt.PROCESSING_TRANSACTION);
    }

    /**
     * Resolves the scheme from the masked account number up to twice, first with the flag set to
     * true and then with it set to false. Each attempt writes both the scheme on the payment
     * details and the scheme name on the magstripe wrapper, so the two stay in step. If neither
     * result is supported for the current source, the workflow falls back with CARD_NOT_SUPPORTED.
     */
    private void evaluateCardScheme() {
        Log.i("USMagstripeWorkflow", "card was resolved to: " + mTransaction.getPaymentDetails().getScheme() + ", now evaluating if supported");
        ProcessingOptionsContainer processingOptionsContainer = ((DefaultProvider) mTransaction.getProvider()).getResourceHandler().getProcessingOptionsContainer();
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();

        PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
        String maskedAccountNumber = paymentDetailsMagstripeWrapper.getMagstripeInformation().getMaskedAccountNumber();
        PaymentDetailsScheme paymentDetailsScheme = CardHelper.schemeForAccountNumber(maskedAccountNumber, true);
        paymentDetails.setScheme(paymentDetailsScheme);
        paymentDetailsMagstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(paymentDetailsScheme));
        // Support is checked for the pair of scheme and source, so the same scheme can pass for
        // one source and fail for another.
        if (processingOptionsContainer.isSchemeSupported(paymentDetails.getScheme(), paymentDetails.getSource())) {
            checkServiceCode();
        } else {
            // retry with the alternative scheme resolution
            paymentDetailsScheme = CardHelper.schemeForAccountNumber(maskedAccountNumber, false);
            paymentDetails.setScheme(paymentDetailsScheme);
            paymentDetailsMagstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(paymentDetailsScheme));
            if (processingOptionsContainer.isSchemeSupported(paymentDetails.getScheme(), paymentDetails.getSource())) {
                checkServiceCode();
            } else {
                Log.i("USMagstripeWorkflow", "card is not supported, reverting back");
                returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
            }
        }
    }

    /**
     * The checks run in a fixed order. A missing service code means the card is not supported. A
     * chip in the service code asks for insertion. Goods and services must be allowed, unless the
     * scheme limits these checks. Only a card that passes all of these goes on to the verification
     * choice.
     */
    private void checkServiceCode() {
        PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(mTransaction.getPaymentDetails());
        MagstripeInformation magstripeInformation = paymentDetailsMagstripeWrapper.getMagstripeInformation();
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();
        PaymentDetailsSchemesContainer schemeContainer = new PaymentDetailsSchemesContainer(paymentDetails.getScheme());
        Log.t("USMagstripeWorkflow", "checking service code availability");
        if (magstripeInformation.getServiceCode() == null) {
            // no service code found on card
            Log.i("USMagstripeWorkflow", "no service code found on card, other card required");
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
        } else {
            Log.t("USMagstripeWorkflow", "service code is " + magstripeInformation.getServiceCode().toString());
            Log.t("USMagstripeWorkflow", "checking for icc on card");
            // All three conditions must hold. For example, a chip card that is already flagged as
            // a fallback is let through to the goods and services check, and so is any chip card
            // when ICC is not an allowed source.
            if (magstripeInformation.getServiceCode().serviceCodeIndicatesChipPresent() && !paymentDetails.isFallback() && mProcessingOptionsContainer.isSourceAllowed(PaymentDetailsSource.ICC)) {
                Log.i("USMagstripeWorkflow", "card has a chip, insert required");
                returnFallback(FallbackReason.INSERT_REQUIRED);
            } else {
                Log.t("USMagstripeWorkflow", "checking for good/services");
                // The scheme container's limit flag skips the goods and services bit, so such
                // schemes proceed whatever that bit says.
                if (schemeContainer.isMagstripeLimitServiceCodeChecks() || magstripeInformation.getServiceCode().serviceCodeIndicatesGoodsAndServicesAllowed()) {
                    // A card flagged as a fallback whose service code shows no chip is relabelled
                    // as plain magstripe. This changes the source used by the later
                    // processing-options lookups in selectCardholderVerification and
                    // applyCreditDebitVerification.
                    if (!magstripeInformation.getServiceCode().serviceCodeIndicatesChipPresent() && paymentDetails.isFallback()) {
                        Log.i("USMagstripeWorkflow", "card does not have a chip but we thought this was a magstripe fallback; setting to pure magstripe instead");
                        ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setSource(PaymentDetailsSource.MAGNETIC_STRIPE);
                    }
                    selectCardholderVerification();
                } else {
                    Log.i("USMagstripeWorkflow", "goods/services are not allowed");
                    returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
                }
            }
        }
    }

    /**
     * The verification method comes from the processing options for the current scheme and source.
     * DEFAULT leads to credit/debit selection. SIGNATURE and NONE set the detailed verification
     * and authorize at once. PIN sets online PIN and goes through requestOnlinePin.
     */
    private void selectCardholderVerification() {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();
        Log.t("USMagstripeWorkflow", "checking processingOptions for scheme " + paymentDetails.getScheme() + ", using source " + paymentDetails.getSource());
        ProcessingOptions.CardholderVerificationMethod cvm = mProcessingOptionsContainer.getOptions(paymentDetails.getScheme(), paymentDetails.getSource()).getCardholderVerificationMethod();

        Log.t("USMagstripeWorkflow", "cvm is " + cvm);
        switch (cvm) {
            case DEFAULT:
                startCreditDebitSelection();
                break;
            case SIGNATURE:
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
                executeAuthorization();
                break;
            case PIN:
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
                // requestOnlinePin may still authorize without a PIN or fall back, depending on
                // the transaction and the accessory.
                requestOnlinePin();
                break;
            case NONE:
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
                executeAuthorization();
                break;
        }
    }

    /**
     * If the accessory is not ready for PIN entry, the credit/debit choice is forced to credit
     * without asking anyone, because a debit above the no-PIN limit would need online PIN.
     * Otherwise the processing options decide whether the merchant or the shopper chooses.
     */
    private void startCreditDebitSelection() {
        if (!PaymentWorkflowHelper.isPinStateReady(mTransaction.getAccessory())) {
            Log.t("USMagstripeWorkflow", "accessory doesn't support online PIN");
            isCredit = true;
            applyCreditDebitVerification();
        } else {
            if (requiresMerchantCreditDebitSelection()) {
                askMerchantForCreditDebit();
            } else {
                askShopperForCreditDebit();
            }
        }
    }

    /**
     * Both merchant choices go on to applyCreditDebitVerification. A failure of the selection
     * fragment voids the transaction.
     */
    private void askMerchantForCreditDebit() {
        Log.t("USMagstripeWorkflow", "asking merchant for credit/debit selection");
        mWorkflowFragment = getFragmentFactory().createCreditDebitSelectionFragment(mTransaction, mProvider,
                this, new CreditDebitListener() {
                    @Override
                    public void creditSelected() {
                        Log.t("USMagstripeWorkflow", "merchant selected credit");
                        isCredit = true;
                        applyCreditDebitVerification();
                    }

                    @Override
                    public void debitSelected() {
                        Log.t("USMagstripeWorkflow", "merchant selected debit");
                        isCredit = false;
                        applyCreditDebitVerification();
                    }
                }, new WorkflowCallback() {
                    @Override
                    public void failure(MposError error) {
                        voidTransaction();
                    }
                });
        // Replaces any earlier fragment held in mWorkflowFragment; the callbacks above run only
        // after start.
        mWorkflowFragment.start();
    }

    private void askShopperForCreditDebit() {
        Log.t("USMagstripeWorkflow", "asking shopper for credit/debit selection");
        PaymentAccessory paymentAccessory = mTransaction.getAccessory();
        // The state change is announced before the accessory request, so listeners see the
        // transaction waiting for a selection while the shopper decides.
        mTransaction.propagateStateChange(TransactionState.AWAITING_CREDIT_DEBIT_SELECTION);
        paymentAccessory.getInteractionModule().requestCreditDebitSelection(new InteractionCreditDebitSelectionListener() {
            @Override
            public void success(Accessory accessory, TransactionActionCreditDebitSelectionResponse.Type response) {
                Log.t("USMagstripeWorkflow", "shopper selected : " + response);
                // Any response other than CREDIT is treated as debit.
                isCredit = response == TransactionActionCreditDebitSelectionResponse.Type.CREDIT;
                applyCreditDebitVerification();
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                voidTransaction();
            }

            @Override
            public void aborted(Accessory accessory) {
                // A shopper abort ends the transaction as aborted rather than voided, unlike a
                // failure of the request.
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
            }
        });
    }

    /**
     * Credit always means signature. Debit compares the amount with the no-PIN limit for the
     * scheme and source. With a limit of 25.00, an amount of 25.00 gives compareTo 0, so
     * verification is NONE and authorization follows. An amount of 25.01 sets PIN_ONLINE and
     * requests a PIN. compareTo ignores scale, so 25.0 and 25.00 count as equal.
     */
    private void applyCreditDebitVerification() {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();
        if (isCredit) {
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
            executeAuthorization();
        } else {
            Log.t("USMagstripeWorkflow", "checking processingOptions for scheme " + paymentDetails.getScheme() + ", using source " + paymentDetails.getSource());
            BigDecimal limitNoPin = mProcessingOptionsContainer.getOptions(paymentDetails.getScheme(), paymentDetails.getSource()).getNoPinLimit();
            if (mTransaction.getAmount().compareTo(limitNoPin) <= 0) {
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
                executeAuthorization();
            } else {
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
                requestOnlinePin();
            }
        }
    }

    /**
     * There are three outcomes. If the helper says no PIN is needed, authorization runs with the
     * detailed verification already set. If the accessory is not ready for PIN entry, the card
     * falls back as unsupported. Otherwise the online PIN fragment is started.
     */
    private void requestOnlinePin() {
        Log.t("USMagstripeWorkflow", "getOnlinePin");
        if (!PaymentWorkflowHelper.requiresPin(mTransaction)) {
            Log.t("USMagstripeWorkflow", "no PIN required, continuing with execute");
            executeAuthorization();

        } else if (!PaymentWorkflowHelper.isPinStateReady(mTransaction.getAccessory())) {
            Log.t("USMagstripeWorkflow", "accessory does not support online pin");
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED);

        } else {
            Log.t("USMagstripeWorkflow", "online pin required, requesting now");
            mWorkflowFragment = getFragmentFactory().createOnlinePinFragment(mTransaction, mProvider,
                    true, new WorkflowCallback() {
                        @Override
                        public void bypass() {
                            Log.d("USMagstripeWorkflow", "pin bypassed by user, now falling back to signature");
                            ((DefaultPaymentDetails) mTransaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
                            executeAuthorization();
                        }
                        @Override
                        public void cancel() {
                            // A cancelled PIN entry aborts without a specific status code, unlike
                            // the shopper abort during credit/debit selection.
                            abortTransaction();
                        }
                        @Override
                        public void failure(MposError error) {
                            errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
                        }
                        @Override
                        public void success() {
                            executeAuthorization();
                        }
                    });
            mWorkflowFragment.start();
        }
    }

    /**
     * Marks the workflow IN_PAYMENT before authorizing. Approval returns success directly without
     * running finalize, while a pending result goes through the post-payment steps. Server
     * failures and being unable to go online are both mapped to a status code from the error, and
     * a decline voids the transaction.
     */
    private void executeAuthorization() {
        Log.t("USMagstripeWorkflow", "execute");
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        mWorkflowFragment = getFragmentFactory().createExecuteFragment(
                mTransaction, mProvider, this, new WorkflowCallback() {
                    @Override
                    public void approved() {
                        returnSuccess();
                    }

                    @Override
                    public void decline() {
                        voidTransaction();
                    }

                    @Override
                    public void failure(MposError error) {
                        errorTransaction(getStatusDetailsCodeForServerError(error, mTransaction));
                    }

                    @Override
                    public void unableToGoOnline(MposError error) {
                        errorTransaction(getStatusDetailsCodeForServerError(error, mTransaction));
                    }

                    @Override
                    public void pending() {
                        handlePostPaymentVerification();
                    }

                    @Override
                    public void replaced(DefaultTransaction replacingTransaction, DefaultTransaction replacedTransaction) {
                        // nothing to do here
                    }
                });
        mWorkflowFragment.start();
    }

    /**
     * At most one of signature or identification is requested, and signature takes priority.
     * Either one continues to finalize only on a positive result.
     */
    private void handlePostPaymentVerification() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        if (PaymentWorkflowHelper.requiresSignature(mTransaction)) {
            requestSignature();
        } else if (PaymentWorkflowHelper.isCustomerIdentificationRequired(mTransaction)) {
            requestIdentification();
        } else {
            finalizeTransaction();
        }
    }

    /**
     * A rejected signature records a TRANSACTION_ABORTED error on the transaction before aborting
     * with the merchant-aborted code. A failure of the signature fragment voids instead.
     */
    private void requestSignature() {
        Log.t("USMagstripeWorkflow", "requestSignature");
        mWorkflowFragment = getFragmentFactory().createSignatureFragment(
                mTransaction, mProvider, this, new BooleanResultListener() {
                    @Override
                    public void success(boolean result) {
                        Log.t("USMagstripeWorkflow", "signature verified=" + result);
						if (result) {
	                        finalizeTransaction();
	                    } else {
	                    	DefaultMposError error = new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant");
	                        mTransaction.setError(error);
	                        abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
	                    }
                    }
                }, new WorkflowCallback() {
                    @Override
                    public void failure(MposError error) {
                        voidTransaction();
                    }
                });
        mWorkflowFragment.start();
    }

    /**
     * Failed identification voids with a declined code, while a failure of the fragment itself
     * voids without one.
     */
    private void requestIdentification() {
        Log.t("USMagstripeWorkflow", "requestIdentification");
        mWorkflowFragment = getFragmentFactory().createCustomerIdentificationFragment(
                mTransaction, mProvider, this, new BooleanResultListener() {
                    @Override
                    public void success(boolean result) {
                        if (result) {
                            finalizeTransaction();
                        } else {
                            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
                        }
                    }
                }, new WorkflowCallback() {
                    @Override
                    public void failure(MposError error) {
                        voidTransaction();
                    }
                });
        mWorkflowFragment.start();
    }

    /**
     * A decline returns whatever error is stored on the transaction at that point, and a fragment
     * failure ends as a generic error.
     */
    private void finalizeTransaction() {
        Log.t("USMagstripeWorkflow", "finalize");
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        mWorkflowFragment = getFragmentFactory().createFinalizeFragment(mTransaction, mProvider,
                this, new WorkflowCallback() {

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
                        errorTransaction();
                    }

                });
        mWorkflowFragment.start();
    }

    /**
     * The check reads the accessory behaviours from the provider's resource handler and asks
     * whether merchant selection is required.
     */
    private boolean requiresMerchantCreditDebitSelection() {
        return mProvider.getResourceHandler().getProcessingOptionsContainer().getAccessoryBehaviors().contains(ProcessingOptions.AccessoryBehavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT);
    }

    @Override
    protected void internalStart() {
        Log.t("USMagstripeWorkflow", "starting...");
        mTransaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) mTransaction.getPaymentDetails();
        paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        displayProcessingAndResolveCard();
    }
}
