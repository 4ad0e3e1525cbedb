// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import java.math.BigDecimal;

public class DefaultTransactionParameters implements TransactionParameters {
    public DefaultTransactionParameters(TransactionParameters a0) {}
    public BigDecimal getIncludedTipAmount() { return null; }
    public BigDecimal getAmount() { return null; }
    public Currency getCurrency() { return null; }
    public void setAmount(BigDecimal a0) {}
    public void setIncludedTipAmount(BigDecimal a0) {}
    public String getReferencedTransactionIdentifier() { return null; }
    public TransactionType getType() { return null; }
    public TransactionType getParametersType() { return null; }
}
