// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import java.math.BigDecimal;

public interface TransactionParameters {
    String getReferencedTransactionIdentifier();
    TransactionType getType();
    BigDecimal getAmount();
    TransactionType getParametersType();
    public static class Builder {
        public Builder() {}
        public TransactionParameters build() { return null; }
        public TransactionParameters.Builder customIdentifier(String a0) { return this; }
        public TransactionParameters.Builder subject(String a0) { return this; }
        public TransactionParameters.Builder charge(BigDecimal a0, Currency a1) { return this; }
        public TransactionParameters.Builder refund(BigDecimal a0, Currency a1) { return this; }
    }
}
