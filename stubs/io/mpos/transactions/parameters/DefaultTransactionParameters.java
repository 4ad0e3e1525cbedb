// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import java.math.BigDecimal;

public class DefaultTransactionParameters implements TransactionParameters {
    private final TransactionType type;
    private BigDecimal amount, includedTipAmount;
    private final Currency currency;
    private final String subject, customIdentifier;
    DefaultTransactionParameters(TransactionType t, BigDecimal a, Currency c, String s, String id) {
        type = t; amount = a; currency = c; subject = s; customIdentifier = id;
    }
    public DefaultTransactionParameters(TransactionParameters a0) {
        this(a0.getType(), a0.getAmount(), a0.getCurrency(), a0.getSubject(), a0.getCustomIdentifier());
    }
    public BigDecimal getIncludedTipAmount() { return includedTipAmount; }
    public BigDecimal getAmount() { return amount; }
    public Currency getCurrency() { return currency; }
    public String getSubject() { return subject; }
    public String getCustomIdentifier() { return customIdentifier; }
    public void setAmount(BigDecimal a0) { amount = a0; }
    public void setIncludedTipAmount(BigDecimal a0) { includedTipAmount = a0; }
    public String getReferencedTransactionIdentifier() { return null; }
    public TransactionType getType() { return type; }
    public TransactionType getParametersType() { return type; }
}
