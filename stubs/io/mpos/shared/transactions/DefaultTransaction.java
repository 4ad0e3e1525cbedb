// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactions;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.internal.receipts.model.ReceiptDetails;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.TransactionStateChangedBusEvent;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import java.math.BigDecimal;

public class DefaultTransaction implements Transaction {
    private final BigDecimal amount;
    private final Currency currency;
    private final TransactionType type;
    private final long created = System.currentTimeMillis();
    private String identifier;
    private TransactionStatus status = TransactionStatus.INITIALIZED;
    private TransactionState state = TransactionState.IDLE;
    private DefaultTransactionStatusDetails statusDetails = new DefaultTransactionStatusDetails(TransactionStatusDetailsCodes.INITIALIZED_AT_PROCESSOR, "", "");
    private DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
    private final ReceiptDetails receiptDetails = new ReceiptDetails();
    private final TransactionFlags flags = new TransactionFlags();
    private TransactionExecuteRoute executeRoute;
    private AbstractPaymentAccessory accessory;
    private DefaultProvider provider;
    private MposError error;
    private boolean unableToGoOnline;
    public DefaultTransaction(String identifier, BigDecimal amount, Currency currency, TransactionType type) {
        this.identifier = identifier; this.amount = amount; this.currency = currency; this.type = type;
    }
    public Currency getCurrency() { return currency; }
    public TransactionType getType() { return type; }
    public BigDecimal getAmount() { return amount; }
    public long getCreatedTimestamp() { return created; }
    public void setPaymentDetails(DefaultPaymentDetails a0) { paymentDetails = a0; }
    public DefaultPaymentDetails getPaymentDetails() { return paymentDetails; }
    public void setStatus(TransactionStatus a0) { status = a0; }
    public void setStatusDetails(DefaultTransactionStatusDetails a0) { statusDetails = a0; }
    public DefaultTransactionStatusDetails getStatusDetails() { return statusDetails; }
    public void setCustomerReceipt(Object a0) {}
    public void setMerchantReceipt(Object a0) {}
    public void setProcessingDetails(DefaultProcessingDetails a0) {}
    public void setCaptured(boolean a0) {}
    public boolean isAutoCapture() { return false; }
    public void setRefundDetails(DefaultRefundDetails a0) {}
    public void setExecuteRoute(TransactionExecuteRoute a0) { executeRoute = a0; }
    public void setReferencedTransactionIdentifier(String a0) {}
    public void setIdentifier(String a0) { identifier = a0; }
    public String getIdentifier() { return identifier; }
    public AbstractPaymentAccessory getAccessory() { return accessory; }
    public TransactionStatus getStatus() { return status; }
    // Without an error of its own, a failed transaction reports one made from its status.
    public MposError getError() {
        if (error != null || status == TransactionStatus.APPROVED) return error;
        ErrorType type = status == TransactionStatus.DECLINED ? ErrorType.TRANSACTION_DECLINED
                : status == TransactionStatus.ABORTED ? ErrorType.TRANSACTION_ABORTED : ErrorType.TRANSACTION_ERROR;
        return new DefaultMposError(type, String.valueOf(statusDetails.getCode()));
    }
    public void setError(MposError a0) { error = a0; }
    public void setUnableToGoOnline(boolean a0) { unableToGoOnline = a0; }
    public TransactionState getState() { return state; }
    public DefaultProvider getProvider() { return provider; }
    public void setProvider(DefaultProvider a0) { provider = a0; }
    public void propagateStateChange(TransactionState a0) {
        state = a0;
        BusProvider.getInstance().post(new TransactionStateChangedBusEvent(this, a0, false));
    }
    public boolean isUnableToGoOnline() { return unableToGoOnline; }
    public TransactionFlags getFlags() { return flags; }
    public TransactionExecuteRoute getExecuteRoute() { return executeRoute; }
    public void setState(TransactionState a0) { state = a0; }
    public ReceiptDetails getReceiptDetails() { return receiptDetails; }
    public boolean isCustomerIdentificationRequired() { return false; }
    public void mergeWithTransaction(Transaction a0) {
        if (a0 != null && a0 != this) { status = a0.getStatus(); statusDetails = a0.getStatusDetails(); }
    }
    public String getSessionIdentifier() { return null; }
    public void setAccessory(AbstractPaymentAccessory a0) { accessory = a0; }
    public DefaultTransaction getPreviousTransaction() { return this; }
}
