// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactions.receipts;

import java.util.List;

public interface Receipt {
    ReceiptLineItem getReceiptType();
    ReceiptLineItem getReceiptLineItemOrNullObject(ReceiptLineItemKey a0);
    ReceiptLineItem getTransactionType();
    ReceiptLineItem getSubject();
    ReceiptLineItem getAmountAndCurrency();
    ReceiptLineItem getStatusText();
    List<ReceiptLineItem> getPaymentDetails();
    List<ReceiptLineItem> getClearingDetails();
    ReceiptLineItem getTime();
    ReceiptLineItem getDate();
    ReceiptLineItem getIdentifier();
    List<ReceiptLineItem> getMerchantDetails();
    ReceiptLineItem getReceiptLineItem(ReceiptLineItemKey a0);
    boolean isSignatureLineRequired();
    String print();
}
