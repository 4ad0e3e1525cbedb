// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider;

import io.mpos.transactions.TransactionAction;
import java.util.EnumSet;

public class ProviderOptionsFactory {
    public ProviderOptions createProviderOptions(ProviderMode a0, String a1, String a2, EnumSet<TransactionAction> a3) { return new ProviderOptions(a0); }
}
