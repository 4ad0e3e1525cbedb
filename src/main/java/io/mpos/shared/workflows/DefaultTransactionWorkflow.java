/*
 * Runs one card-present transaction. It first picks a starting path: card detection, card
 * detection that also allows a contactless upgrade, or an immediate contactless attempt. The
 * detected payment details are then handed to a payment workflow that ProviderHelper chooses for
 * the transaction, and that workflow's outcomes are forwarded as the transaction's abort,
 * approval, decline, failure or action-required results. Fallback, start-over and alternative-card
 * callbacks send control back into the earlier steps, so one transaction can pass through
 * detection and payment several times. All steps share the transaction and provider held by the
 * base class, and start must set both the transaction and the listener before any step runs.
 */
package io.mpos.shared.workflows;

import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.transactions.abort.ProcessingOptions;
import io.mpos.transactions.abort.ProcessingOptionsContainer;
import io.mpos.workflow.Workflow;
import io.mpos.workflow.card.DefaultResolveCardWorkflow;
import io.mpos.workflow.card.FallbackReason;
import io.mpos.workflow.card.WorkflowUpgrade;
import io.mpos.quickchip.TransactionListenerAdapter;
import io.mpos.transactionworkflow.TransactionWorkflow;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelUpgradeFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ProviderHelper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public class DefaultTransactionWorkflow extends TransactionWorkflow {

    private final String TAG = "DefaultTransactionWorkflow";

    public DefaultTransactionWorkflow(DefaultProvider provider) {
        super(provider);
    }

    /**
     * Decides the first step from the accessory's features and the backend processing options. It
     * is used both for the initial start and for some start-overs. A refund on an accessory whose
     * features lack REFUND fails at once and starts no workflow.
     */
    private void internalStart() {
        boolean supported = mTransaction.getAccessory().getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.REFUND);

        if (mTransaction.getType() == TransactionType.REFUND && !supported) {
            MposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR,
                    "This accessory does not support card present refunds.");
            returnTransactionFailure(error);
            return;
        }

        // Checking whether contactless transactions are allowed by the ProcessingOptions:
        ProcessingOptionsContainer processingOptions = mProvider.getResourceHandler().getProcessingOptionsContainer();
        // Contactless counts as allowed when either NFC source is allowed. For example,
        // NFC_MAGSTRIPE allowed and NFC_ICC disallowed still gives true.
        boolean contactlessAllowed = (processingOptions.isSourceAllowed(PaymentDetailsSource.NFC_ICC) || processingOptions.isSourceAllowed(PaymentDetailsSource.NFC_MAGSTRIPE));

        // Checking for accessory support for NFC
        boolean accessorySupportsNfcFeature = mTransaction.getAccessory().getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.NFC);

        // Going into the correct workflow:
        if (contactlessAllowed && accessorySupportsNfcFeature) {
            // if manual activation from user is required a special screen will be displayed
            if (DefaultProvider.getProviderLocalConfiguration().isShowNFCUpgradeScreen() && isManualNfcActivationRequired()) {
                // set state to manual NFC activation and go on
                Log.d(TAG, "Waiting for manual NFC activation");
                // Detection starts in a state that permits a contactless upgrade. The
                // onOperationUpgrade callback with CONTACTLESS in step1 then moves on to
                // step2_startNFCTransaction.
                step1_detectCardWithState(FallbackReason.WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE);
            } else {
                // start automatic NFC workflow
                step2_startNFCTransaction();
            }
        } else {
            // without contactless, go right into the reader workflow
            step1_detectCardWithState(FallbackReason.WAITING_FOR_CARD);
        }
    }

    /**
     * Determines whether manual NFC activation is necessary at the start of a transaction
     *
     * @return whether NFC activation is required at this point
     */
    private boolean isManualNfcActivationRequired() {
        Log.d(TAG, "Evaluating manual activation requirement");

        AbstractPaymentAccessory accessory = getTransaction().getAccessory();
        ProcessingOptionsContainer processingOptions = getProvider().getResourceHandler().getProcessingOptionsContainer();

        boolean accessoryHasFeature = accessory.getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.MANUAL_NFC_ACTIVATION);
        Log.d(TAG, "Accessory supports manual activation: " + accessoryHasFeature);

        // the backend may require user interaction to enable NFC
        boolean forceEnableByBackend = processingOptions.getAccessoryBehaviors().contains(ProcessingOptions.AccessoryBehavior.NFC_ENABLE_REQUIRES_INTERACTION);
        Log.d(TAG, "Backend forces manual activation: " + forceEnableByBackend);

        // Both conditions are needed. If the accessory requires manual activation but the backend
        // does not demand interaction, the result is false and internalStart goes straight to the
        // automatic NFC path.
        boolean result = (accessoryHasFeature && forceEnableByBackend);
        Log.d(TAG, "Therefore manual activation required: " + result);

        return result;
    }

    /**
     * Is performed to start a transaction again when the payment workflow requests a start over. Performs some additional reader behavior evaluation for certain card accessories.
     */
    private void startOverWithEvaluation() {
        Log.d(TAG, "Evaluating start over handling");
        AbstractPaymentAccessory accessory = getTransaction().getAccessory();
        ProcessingOptionsContainer processingOptions = getProvider().getResourceHandler().getProcessingOptionsContainer();

        // boolean for determining whether or not a card was already entered by a NFC transaction
        PaymentDetailsSource paymentDetailsSource = getTransaction().getPaymentDetails().getSource();
        // The source is read from the transaction's payment details, which
        // step2_startTransactionBasedOnCard has already merged with the last detected card. It
        // therefore reflects the interface used in the attempt that asked for the start-over.
        boolean usedNfcTransaction = paymentDetailsSource == PaymentDetailsSource.NFC_ICC || paymentDetailsSource == PaymentDetailsSource.NFC_MAGSTRIPE;
        Log.d(TAG, "Coming from NFC workflow: " + usedNfcTransaction);

        // A start-over after a contact or swipe attempt re-runs internalStart, so the refund check
        // and the contactless decision are evaluated again from scratch.
        if (!usedNfcTransaction) {
            Log.d(TAG, "Starting over normally");
            internalStart();
        } else {
            // verify whether the accessory needs special behavior at this point
            boolean certifiedForContactlessOnly = accessory.getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.CONTACTLESS_ONLY_WORKAROUND);
            Log.d(TAG, "Accessory contactless only certified: " + certifiedForContactlessOnly);

            if (!certifiedForContactlessOnly) {
                Log.d(TAG, "Starting over normally, interface switch will be reported by other means");
                // simply go through the sub-workflows again
                internalStart();
            } else {
                // check if a backend override exists
                boolean overwriteAllowed = processingOptions.getAccessoryBehaviors().contains(ProcessingOptions.AccessoryBehavior.NFC_DISABLE_USE_OF_INTERFACE_SWITCH_INSTEAD_OF_TRY_OTHER_CARD);
                Log.d(TAG, "Backend forces try other card instead of insert/swipe: " + overwriteAllowed);

                // the backend can force starting over normally
                if (overwriteAllowed) {
                    Log.d(TAG, "Starting over normally, forced by the backend");
                    internalStart();
                } else {
                    // The contactless path is skipped entirely. Detection is reopened in the plain
                    // WAITING_FOR_CARD state, so the next attempt must come from insert or swipe.
                    Log.d(TAG, "Deviating from recommended workflow, triggering 'insert/swipe' card (our default behavior)");
                    // go to the card insertion part of the ResolveCard workflow
                    step1_detectCardWithState(FallbackReason.WAITING_FOR_CARD);
                }
            }
        }
    }

    /**
     * A new resolve-card workflow is built on every call and given the requested state before it
     * begins. It is registered for abort interaction with null as the second argument, whereas the
     * payment step passes its workflow for both arguments. Its success result feeds the payment
     * step, and cancel and failure end the transaction.
     */
    private void step1_detectCardWithState(FallbackReason fallbackReason) {
        Log.i(TAG, "starting resolve card workflow with state: " + fallbackReason);

        DefaultResolveCardWorkflow resolveCardWorkflow = new DefaultResolveCardWorkflow(getProvider(), mTransaction);
        resolveCardWorkflow.setState(fallbackReason);
        updateAbortInteractionWorkflows(resolveCardWorkflow, null);
        resolveCardWorkflow.begin(new GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails>() {
            @Override
            public void onOperationCancel(DefaultTransaction transaction) {
                returnTransactionAbort();
            }

            @Override
            public void onOperationFailure(DefaultTransaction transaction, MposError error) {
                returnTransactionFailure(error);
            }

            @Override
            public void onOperationSuccess(DefaultTransaction transaction, DefaultPaymentDetails paymentDetails) {
                step2_startTransactionBasedOnCard(paymentDetails);
            }

            @Override
            public void onOperationUpgrade(DefaultTransaction transaction, WorkflowUpgrade upgradeTarget) {
                // Only a CONTACTLESS upgrade continues the transaction. Any other upgrade target
                // is only logged, and no further step or result is triggered from here.
                if (upgradeTarget == WorkflowUpgrade.CONTACTLESS) {
                    step2_startNFCTransaction();
                } else {
                    Log.e(TAG, "got upgrade from detect card without target");
                }
            }
        });
    }

    /**
     * No card has been read yet at this point. The details carry only the NFC_ICC source, which is
     * what the payment-workflow lookup sees once these details are merged into the transaction.
     */
    private void step2_startNFCTransaction() {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.NFC_ICC);
        step2_startTransactionBasedOnCard(paymentDetails);
    }

    private void step2_startTransactionBasedOnCard(DefaultPaymentDetails paymentDetails) {
        // The transaction's own payment details are cast to DefaultPaymentDetails and merged with
        // the given details before the lookup, so ProviderHelper chooses a workflow from the
        // newest source.
        Log.i(TAG, "starting payment workflow after card detection");

        ((DefaultPaymentDetails)getTransaction().getPaymentDetails()).applyOtherPaymentDetails(paymentDetails);

        Workflow paymentWorkflow = ProviderHelper.getPaymentWorkflowForTransaction(mProvider, getTransaction());
        // When no workflow matches, the transaction is marked ERROR with a terminal-error status
        // code before the failure is reported.
        if (paymentWorkflow == null) {
            mTransaction.setStatus(TransactionStatus.ERROR);
            mTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            MposError error = new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "no appropriate payment workflow found.");
            returnTransactionFailure(error);
        } else {
            // Registering the payment workflow lets abort interactions reach the workflow that is
            // currently running, replacing any resolve-card workflow registered earlier.
            updateAbortInteractionWorkflows(paymentWorkflow, paymentWorkflow);
            paymentWorkflow.start(new TransactionListenerAdapter() {
                @Override
                public void onTransactionAborted(Transaction transaction) {
                    Log.t(TAG, "internal payment workflow returned aborted");
                    returnTransactionAbort();
                }

                @Override
                public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport support) {
                    Log.t(TAG, "internal payment workflow returned action required");
                    returnTransactionActionRequired(action, support);
                }

                @Override
                public void onTransactionAlternativeCardPresented(PaymentDetails paymentDetails) {
                    Log.t(TAG, "internal payment workflow returned alternative card presented");
                    // An alternative card re-enters this same method with the new details. The
                    // merge and the workflow lookup then repeat, so a different workflow may be
                    // chosen for the new card.
                    step2_startTransactionBasedOnCard((DefaultPaymentDetails) paymentDetails);
                }

                @Override
                public void onTransactionApproved(Transaction transaction) {
                    Log.t(TAG, "internal payment workflow returned approved");
                    returnTransactionApproval();
                }

                @Override
                public void onTransactionDeclined(Transaction transaction) {
                    Log.t(TAG, "internal payment workflow returned declined");
                    // check if we have an error and give a specific error message
                    if (transaction.getStatus() == TransactionStatus.ERROR) {
                        MposError error = new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Processing gateway was not able to go online for online authorization");
                        returnTransactionFailure(error);
                    } else {
                        returnTransactionDecline();
                    }
                }

                @Override
                public void onTransactionFailure(Transaction transaction, MposError error) {
                    Log.t(TAG, "internal payment workflow returned failure");
                    returnTransactionFailure(error);
                }

                @Override
                public void onTransactionFallback(Transaction transaction, FallbackReason fallbackReason) {
                    Log.t(TAG, "internal payment workflow returned fallback");
                    // The payment workflow's fallback reason becomes the detection state. For
                    // example, a WAITING_FOR_CARD reason reopens plain card detection.
                    step1_detectCardWithState(fallbackReason);
                }

                @Override
                public void onTransactionStartOver(Transaction transaction) {
                    Log.t(TAG, "internal payment workflow requested a start over");
                    // The restart path depends on whether the failed attempt was contactless and
                    // on the accessory and backend flags that startOverWithEvaluation checks.
                    startOverWithEvaluation();
                }
            });
        }
    }

    @Override
    public void start(DefaultTransaction transaction, TransactionListener transactionListener) {
        // The transaction and listener must be stored before internalStart, which immediately
        // reads the transaction's type and accessory and may report a failure at once, for example
        // for an unsupported refund.
        setTransaction(transaction);
        setTransactionListener(transactionListener);

        internalStart();
    }
}
