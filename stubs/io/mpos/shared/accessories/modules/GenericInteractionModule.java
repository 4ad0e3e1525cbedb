// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import java.util.List;

public class GenericInteractionModule {
    public GenericInteractionModule(PaymentAccessory a0) {}
    public void continueWithAction(TransactionAction a0, TransactionActionResponse a1) {}
    public void requestApplicationSelection(List<ApplicationInformation> a0, String[] a1, InteractionApplicationSelectionListener a2) {}
    public void requestCreditDebitSelection(InteractionCreditDebitSelectionListener a0) {}
}
