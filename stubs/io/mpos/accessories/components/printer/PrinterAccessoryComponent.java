// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.components.printer;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.transactions.receipts.Receipt;

public interface PrinterAccessoryComponent extends AccessoryComponent {
    void abort();
    void addListener(ReceiptPrintingListener a0);
    PrinterAccessoryComponentState getState();
    AccessoryComponentType getType();
    boolean isBusy();
    void printReceipt(Receipt a0);
    void removeListener(ReceiptPrintingListener a0);
}
