// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactions;

import io.mpos.errors.MposError;
import io.mpos.internal.receipts.model.ReceiptDetails;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import java.math.BigDecimal;

public class DefaultTransaction implements Transaction {
    public Currency getCurrency() { return null; }
    public TransactionType getType() { return null; }
    public BigDecimal getAmount() { return null; }
    public long getCreatedTimestamp() { return 0; }
    public void setPaymentDetails(DefaultPaymentDetails a0) {}
    public DefaultPaymentDetails getPaymentDetails() { return null; }
    public void setStatus(TransactionStatus a0) {}
    public void setStatusDetails(DefaultTransactionStatusDetails a0) {}
    public DefaultTransactionStatusDetails getStatusDetails() { return null; }
    public void setCustomerReceipt(Object a0) {}
    public void setMerchantReceipt(Object a0) {}
    public void setProcessingDetails(DefaultProcessingDetails a0) {}
    public void setCaptured(boolean a0) {}
    public boolean isAutoCapture() { return false; }
    public void setRefundDetails(DefaultRefundDetails a0) {}
    public void setExecuteRoute(TransactionExecuteRoute a0) {}
    public void setReferencedTransactionIdentifier(String a0) {}
    public void setIdentifier(String a0) {}
    public String getIdentifier() { return null; }
    public AbstractPaymentAccessory getAccessory() { return null; }
    public TransactionStatus getStatus() { return null; }
    public MposError getError() { return null; }
    public void setError(MposError a0) {}
    public void setUnableToGoOnline(boolean a0) {}
    public TransactionState getState() { return null; }
    public DefaultProvider getProvider() { return null; }
    public void propagateStateChange(TransactionState a0) {}
    public boolean isUnableToGoOnline() { return false; }
    public TransactionFlags getFlags() { return null; }
    public TransactionExecuteRoute getExecuteRoute() { return null; }
    public void setState(TransactionState a0) {}
    public ReceiptDetails getReceiptDetails() { return null; }
    public boolean isCustomerIdentificationRequired() { return false; }
    public void mergeWithTransaction(Transaction a0) {}
    public String getSessionIdentifier() { return null; }
    public void setAccessory(AbstractPaymentAccessory a0) {}
    public DefaultTransaction getPreviousTransaction() { return this; }
}
