// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.components.printer;

import io.mpos.errors.MposError;
import io.mpos.transactions.receipts.Receipt;

public interface ReceiptPrintingListener {
    void success(Receipt a0);
    void failure(Receipt a0, MposError a1);
}
