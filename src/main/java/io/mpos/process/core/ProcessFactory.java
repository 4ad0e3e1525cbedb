/*
 * Builds startable transaction processes by parameter type, handing each the provider, accessory
 * module and process tracker held in this factory's fields. createAccessoryProcess covers
 * accessory charges and refunds, createProcess covers refunds and captures that take no accessory
 * or process parameters, and createSessionProcess starts a card-present process from a session
 * identifier with no transaction parameters. A parameter type a method does not support raises an
 * MposRuntimeException carrying a PARAMETER_INVALID error instead of returning null. Each
 * card-present path casts the provider to ProviderWithServerSubsystem, so a provider of another
 * type fails with a ClassCastException when the process is created.
 */
package io.mpos.process.core;

import io.mpos.cardprocess.CaptureTransactionProcess;
import io.mpos.cardprocess.CardPresentTransactionProcess;
import io.mpos.cardprocess.RefundTransactionProcess;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderWithServerSubsystem;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.parameters.TransactionParameters;

public class ProcessFactory {

    /**
     * These fields are public and can be reassigned, and each create call reads their current
     * values, so processes made later pick up any replacement.
     */
    public Provider provider;
    public DefaultAccessoryModule accessoryModule;
    public ProcessTracker processTracker;

    public ProcessFactory(Provider provider, DefaultAccessoryModule accessoryModule, ProcessTracker processTracker) {
        this.provider = provider;
        this.accessoryModule = accessoryModule;
        this.processTracker = processTracker;
    }

    /**
     * Chooses the process from the parameters type: CHARGE, or REFUND without a referenced
     * transaction, gives a card-present process with a null session identifier; REFUND with a
     * referenced transaction gives a plain refund; any other type throws.
     */
    public StartableTransactionProcess createAccessoryProcess(TransactionParameters transactionParameters,
                                                              AccessoryParameters accessoryParameters,
                                                              TransactionProcessParameters processParameters,
                                                              TransactionProcessWithRegistrationListener listener) {

        StartableTransactionProcess process;

        switch (transactionParameters.getParametersType()) {
            case REFUND:
                // A referenced transaction means the refund targets an existing transaction, so it
                // goes through RefundTransactionProcess and the accessory and process parameters
                // are dropped, with only a warning logged.
                if (transactionParameters.getReferencedTransactionIdentifier() != null) {
                    Log.w(
                            "TransactionProcessFactory",
                            "Deprecated, accessory parameters are being " +
                                    "ignored. Please use refund transaction parameters with the " +
                                    "amendTransaction() method.");
                    process = new RefundTransactionProcess(provider, processTracker, transactionParameters, listener);
                } else {
                    // Without a referenced transaction the refund has to read a card, so it runs
                    // as a card-present process on the accessory just like a charge.
                    process = new CardPresentTransactionProcess((ProviderWithServerSubsystem) provider, accessoryModule, processTracker, transactionParameters, accessoryParameters, processParameters, listener, null);
                }
            break;
            case CHARGE:
                process = new CardPresentTransactionProcess((ProviderWithServerSubsystem) provider, accessoryModule, processTracker, transactionParameters, accessoryParameters, processParameters, listener, null);
            break;
            default:
                // For example, CAPTURE parameters are rejected here, since capture is only handled
                // by createProcess.
                throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + transactionParameters.getParametersType() + " TransactionParameters!"));
        }

        return process;
    }

    /**
     * Creates processes that need no accessory: REFUND and CAPTURE map to their own processes,
     * while CHARGE and every other type throw, because charges need createAccessoryProcess.
     */
    public StartableTransactionProcess createProcess(TransactionParameters transactionParameters, BasicTransactionProcessListener listener) {

        StartableTransactionProcess process;
        switch (transactionParameters.getParametersType()) {

            case REFUND:
                process = new RefundTransactionProcess(provider, processTracker, transactionParameters, listener);
                break;
            case CAPTURE:
                process = new CaptureTransactionProcess(provider, processTracker, transactionParameters, listener);
                break;
            default:
                throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Cannot create a process for " + transactionParameters.getParametersType() + " TransactionParameters!"));
        }

        return process;
    }

    public StartableTransactionProcess createSessionProcess(String sessionIdentifier,
                                                            AccessoryParameters accessoryParameters,
                                                            TransactionProcessParameters processParameters,
                                                            TransactionProcessListener listener) {
        // Transaction parameters are null here; the card-present process gets the session
        // identifier as its last argument instead.
        return new CardPresentTransactionProcess((ProviderWithServerSubsystem) provider, accessoryModule, processTracker, null, accessoryParameters, processParameters, listener, sessionIdentifier);
    }
}
