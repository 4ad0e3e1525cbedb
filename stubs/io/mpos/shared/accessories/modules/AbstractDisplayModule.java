// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class AbstractDisplayModule {
    public AbstractDisplayModule(PaymentAccessory a0) {}
    public int getLineWidth() { return 0; }
    public void displayIdleScreen(DisplayIdleScreenListener a0) {}
    public void displayIdleScreenAfterTimeout() {}
    public void cancelDisplayIdleScreenAfterTimeout() {}
    public void displayPinUpdate(PinInformation a0, String[] a1, DisplayPinUpdateListener a2) {}
    public void displayText(String[] a0, GenericOperationSuccessFailureListener a1) {}
    public void continueWithAction(TransactionAction a0, TransactionActionResponse a1) {}
}
