// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactionprovider;

import io.mpos.accessory.factory.sdk.SdkContext;
import io.mpos.provider.ProviderOptions;
import io.mpos.transactionprovider.TransactionProvider;

public class DefaultTransactionProvider implements TransactionProvider {
    public DefaultTransactionProvider(SdkContext a0, ProviderOptions a1) {}
}
