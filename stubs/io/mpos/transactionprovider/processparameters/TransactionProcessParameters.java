// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider.processparameters;

import io.mpos.transactionprovider.processparameters.steps.TransactionProcessParametersStep;
import java.util.Set;

public class TransactionProcessParameters {
    public Set<TransactionProcessParametersStep> getSteps() { return java.util.Collections.emptySet(); }
    public static class Builder {
        public Builder() {}
        public TransactionProcessParameters build() { return new TransactionProcessParameters(); }
    }
}
