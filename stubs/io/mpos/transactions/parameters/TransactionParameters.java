// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import java.math.BigDecimal;

public interface TransactionParameters {
    String getReferencedTransactionIdentifier();
    TransactionType getType();
    BigDecimal getAmount();
    Currency getCurrency();
    String getSubject();
    String getCustomIdentifier();
    TransactionType getParametersType();
    public static class Builder {
        private TransactionType type;
        private BigDecimal amount;
        private Currency currency;
        private String subject, customIdentifier;
        public Builder() {}
        public TransactionParameters build() { return new DefaultTransactionParameters(type, amount, currency, subject, customIdentifier); }
        public TransactionParameters.Builder customIdentifier(String a0) { customIdentifier = a0; return this; }
        public TransactionParameters.Builder subject(String a0) { subject = a0; return this; }
        public TransactionParameters.Builder charge(BigDecimal a0, Currency a1) { return amount(TransactionType.CHARGE, a0, a1); }
        public TransactionParameters.Builder refund(BigDecimal a0, Currency a1) { return amount(TransactionType.REFUND, a0, a1); }
        private Builder amount(TransactionType t, BigDecimal a, Currency c) { type = t; amount = a; currency = c; return this; }
    }
}
