// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;

public interface CardProcessingRequestPINListener {
    void cancel(PaymentAccessory a0, DefaultTransaction a1);
    void bypass(PaymentAccessory a0, DefaultTransaction a1);
    void success(PaymentAccessory a0, DefaultTransaction a1, byte[] a2, String a3);
    void failure(PaymentAccessory a0, DefaultTransaction a1, MposError a2);
}
