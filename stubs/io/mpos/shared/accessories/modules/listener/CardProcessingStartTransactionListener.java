// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;
import java.util.List;

public interface CardProcessingStartTransactionListener {
    void pinUpdate(PaymentAccessory a0, DefaultTransaction a1, PinInformation a2, String[] a3);
    void declined(PaymentAccessory a0, DefaultTransaction a1);
    void cancel(PaymentAccessory a0, DefaultTransaction a1, AbstractCardProcessingModule.CancelReason a2);
    void failure(PaymentAccessory a0, DefaultTransaction a1, MposError a2);
    boolean continueAfterIdentification(PaymentAccessory a0, DefaultTransaction a1);
    void onlineAuthorization(PaymentAccessory a0, DefaultTransaction a1);
    void identified(PaymentAccessory a0, DefaultTransaction a1);
    void approved(PaymentAccessory a0, DefaultTransaction a1);
    void alternativeCard(PaymentAccessory a0, DefaultTransaction a1, AbstractCardProcessingModule.CardType a2, MagstripeInformation a3);
    void appSelection(PaymentAccessory a0, DefaultTransaction a1, List<ApplicationInformation> a2);
    void emvError(PaymentAccessory a0, DefaultTransaction a1, AbstractCardProcessingModule.EmvErrorType a2, AbstractCardProcessingModule.FallbackStatus a3);
}
