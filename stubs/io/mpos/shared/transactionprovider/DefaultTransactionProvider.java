// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactionprovider;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessory.factory.sdk.SdkContext;
import io.mpos.process.core.ProcessFactory;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactions.parameters.TransactionParameters;

public class DefaultTransactionProvider implements TransactionProvider {
    private final ProcessFactory processFactory;
    public DefaultTransactionProvider(SdkContext a0, ProviderOptions a1) {
        DefaultProvider provider = new DefaultProvider(a0, a1);
        processFactory = new ProcessFactory(provider, new DefaultAccessoryModule(provider), new ProcessTracker());
    }
    public StartableTransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters,
                                                        TransactionProcessWithRegistrationListener listener) {
        StartableTransactionProcess process = processFactory.createAccessoryProcess(transactionParameters, accessoryParameters, null, listener);
        process.start();
        return process;
    }
}
