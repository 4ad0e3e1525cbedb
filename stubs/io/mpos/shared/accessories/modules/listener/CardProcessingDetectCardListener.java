// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;

public interface CardProcessingDetectCardListener {
    void success(PaymentAccessory a0, AbstractCardProcessingModule.CardType a1, MagstripeInformation a2);
    void failure(PaymentAccessory a0, MposError a1);
    void cancel(PaymentAccessory a0, AbstractCardProcessingModule.CancelReason a1);
}
