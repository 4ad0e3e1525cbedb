// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.mock.provider.factory;

import io.mpos.shared.transactions.DefaultTransaction;
import java.util.Locale;

public class ReceiptFactory {
    public ReceiptFactory() {}
    public Object createCustomerReceipt(Locale a0, DefaultTransaction a1) { return null; }
    public Object createCustomerReceipt(Locale a0, String a1) { return null; }
    public Object createMerchantReceipt(Locale a0, DefaultTransaction a1) { return null; }
    public Object createMerchantReceipt(Locale a0, String a1) { return null; }
}
