// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

public interface CardProcessingRemoveCardListener {
    void success(PaymentAccessory a0);
    void cancel(PaymentAccessory a0, AbstractCardProcessingModule.CancelReason a1);
    void failure(PaymentAccessory a0, MposError a1);
}
