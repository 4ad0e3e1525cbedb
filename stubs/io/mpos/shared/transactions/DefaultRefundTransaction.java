// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactions;

import io.mpos.transactions.Currency;
import io.mpos.transactions.RefundTransactionCode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import java.math.BigDecimal;

public class DefaultRefundTransaction {
    public DefaultRefundTransaction() {}
    public void setStatus(TransactionStatus a0) {}
    public void setAmount(BigDecimal a0) {}
    public void setCurrency(Currency a0) {}
    public void setCode(RefundTransactionCode a0) {}
    public void setType(TransactionType a0) {}
    public void setIdentifier(String a0) {}
}
