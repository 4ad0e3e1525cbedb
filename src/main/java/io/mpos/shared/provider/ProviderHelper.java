/*
 * Builds the processors and workflows a provider runs on, choosing between mock and real
 * implementations from the provider mode. A payment workflow is picked first by transaction type
 * (charge and preauthorize share one path, refund has its own) and then by the card's payment
 * source. For charges it also checks the resource handler's processing options for quick chip and
 * for credit/debit selection. Unsupported types or sources yield a null workflow, which callers
 * must handle.
 */
package io.mpos.shared.provider;

import io.mpos.mock.provider.MockAccessoryProcessor;
import io.mpos.mock.provider.MockAccountProcessor;
import io.mpos.mock.provider.MockTransactionProvider;
import io.mpos.mock.provider.MockTransactionQueryProvider;
import io.mpos.internal.processors.AccessoryProcessor;
import io.mpos.internal.processors.AccountProcessor;
import io.mpos.internal.processors.TransactionProcessor;
import io.mpos.internal.processors.TransactionQueryProcessor;
import io.mpos.internal.processors.ProcessorServices;
import io.mpos.internal.processors.impl.AccessoryProcessorImpl;
import io.mpos.internal.processors.impl.AccountProcessorImpl;
import io.mpos.internal.processors.impl.TransactionProcessorImpl;
import io.mpos.internal.processors.impl.TransactionQueryProcessorImpl;
import io.mpos.transactions.abort.ProcessingOptions.AccessoryBehavior;
import io.mpos.workflow.Workflow;
import io.mpos.quickchip.AbstractPaymentWorkflow;
import io.mpos.quickchip.EmvChargeWorkflow;
import io.mpos.quickchip.PaymentEmvRefundWorkflow;
import io.mpos.quickchip.PaymentMagstripeChargeWorkflow;
import io.mpos.quickchip.PaymentMagstripeRefundWorkflow;
import io.mpos.quickchip.NfcRefundWorkflow;
import io.mpos.quickchip.QuickChipIccWorkflow;
import io.mpos.quickchip.USMagstripeWorkflow;
import io.mpos.transactionworkflow.TransactionStarter;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.DefaultTransactionWorkflow;
import io.mpos.shared.workflows.PaymentNFCChargeWorkflow;

/**
 * All members are static and the constructor is private, so the class serves only as a collection
 * of factory methods.
 */
public class ProviderHelper {

    private static final String LOG_TAG = "ProviderHelper";

    /**
     * MOCK mode builds a mock from the specs alone, and every other mode builds the real processor
     * with the device, shared services and options.
     */
    public static AccessoryProcessor createAccessoryProcessor(DeviceInformation deviceInformation,
            ProcessorServices processorServices, Provider specs, ProviderOptions options) {
        AccessoryProcessor result;

        switch (options.getProviderMode()) {
            case MOCK:
                result = new MockAccessoryProcessor(specs);
                break;
            default:
                result = new AccessoryProcessorImpl(deviceInformation, processorServices, specs, options);
                break;
        }

        return result;
    }

    /**
     * Unlike the other factories this takes the mode directly, and the real implementation gets a
     * new ProcessorServices of its own instead of one passed in.
     */
    public static AccountProcessor createAccountProcessor(DeviceInformation deviceInformation,
            AssetsLoader assetsLoader, ProviderMode providerMode) {
        AccountProcessor accountProcessor;
        switch (providerMode) {
            case MOCK:
                accountProcessor = new MockAccountProcessor(providerMode);
                break;
            default:
                accountProcessor = new AccountProcessorImpl(deviceInformation, new ProcessorServices(),
                        assetsLoader, providerMode);
                break;
        }
        return accountProcessor;
    }

    public static TransactionProcessor createTransactionProcessor(DeviceInformation deviceInformation,
            ProcessorServices processorServices, Provider specs, ProviderOptions options) {
        TransactionProcessor result;

        switch (options.getProviderMode()) {
            case MOCK:
                result = new MockTransactionProvider(specs);
                break;
            default:
                result = new TransactionProcessorImpl(deviceInformation, processorServices, specs, options);
                break;
        }

        return result;
    }

    public static TransactionQueryProcessor createTransactionQueryProcessor(DeviceInformation deviceInformation,
            ProcessorServices processorServices, Provider provider, ProviderOptions options) {
        TransactionQueryProcessor result;

        switch (options.getProviderMode()) {
            case MOCK:
                result = new MockTransactionQueryProvider(provider);
                break;
            default:
                result = new TransactionQueryProcessorImpl(deviceInformation, processorServices, provider, options);
                break;
        }

        return result;
    }

    /**
     * Always returns a DefaultTransactionWorkflow, whatever mode the provider runs in.
     */
    public static TransactionStarter createTransactionWorkflow(DefaultProvider provider) {
        return new DefaultTransactionWorkflow(provider);
    }

    /**
     * ICC uses quick chip when the processing options list the QUICK_CHIP accessory behavior, and
     * full EMV otherwise. Magstripe and magstripe fallback use the US workflow when credit/debit
     * selection is required. Both NFC sources share one workflow. Any other source returns null.
     */
    private static Workflow getPaymentWorkflowForChargeTransaction(DefaultProvider provider, DefaultTransaction transaction) {
        AbstractPaymentWorkflow result = null;

        switch (transaction.getPaymentDetails().getSource()) {
            case ICC:
                if (provider.getResourceHandler().getProcessingOptionsContainer().getAccessoryBehaviors()
                        .contains(AccessoryBehavior.QUICK_CHIP)) {
                    result = new QuickChipIccWorkflow(provider, transaction);
                } else {
                    result = new EmvChargeWorkflow(provider, transaction);
                }
                break;
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
                if (provider.getResourceHandler().getProcessingOptionsContainer().requiresCreditDebitSelection()) {
                    result = new USMagstripeWorkflow(provider, transaction);
                } else {
                    result = new PaymentMagstripeChargeWorkflow(provider, transaction);
                }
                break;
            case NFC_ICC:
            case NFC_MAGSTRIPE:
                result = new PaymentNFCChargeWorkflow(provider, transaction);
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Refunds pick only by source, without the quick chip or credit/debit checks done for charges.
     * Sources not listed return null.
     */
    private static Workflow getPaymentWorkflowForRefundTransaction(DefaultProvider provider, DefaultTransaction transaction) {
        AbstractPaymentWorkflow result = null;

        switch (transaction.getPaymentDetails().getSource()) {
            case ICC:
                result = new PaymentEmvRefundWorkflow(provider, transaction);
                break;
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
                result = new PaymentMagstripeRefundWorkflow(provider, transaction);
                break;
            case NFC_ICC:
            case NFC_MAGSTRIPE:
                result = new NfcRefundWorkflow(provider, transaction);
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Charge and preauthorize both take the charge path. Types other than charge, preauthorize and
     * refund return null.
     */
    public static Workflow getPaymentWorkflowForTransaction(DefaultProvider provider, DefaultTransaction transaction) {
        Workflow result = null;

        switch (transaction.getType()) {
            case CHARGE:
            case PREAUTHORIZE:
                result = getPaymentWorkflowForChargeTransaction(provider, transaction);
                break;
            case REFUND:
                result = getPaymentWorkflowForRefundTransaction(provider, transaction);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Audio jack and serial port connections get a delay of 500 after a failed connect. Every
     * other connection type gets 0.
     */
    public static long getTimeoutAfterConnectFailure(AccessoryConnectionType type) {
        long timeout = 0;
        switch (type) {
            case AUDIO_JACK:
            case SERIAL_PORT:
                timeout = 500;
                break;
            default:
                break;
        }
        return timeout;
    }

    private ProviderHelper() {

    }

}
