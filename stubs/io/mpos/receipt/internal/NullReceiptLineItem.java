// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.receipt.internal;

import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

public class NullReceiptLineItem implements ReceiptLineItem {
    public NullReceiptLineItem(ReceiptLineItemKey a0) {}
    public String getValue() { return null; }
    public ReceiptLineItemKey getKey() { return null; }
    public String getLabel() { return null; }
}
