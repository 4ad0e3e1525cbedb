// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.quickchip;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public class WorkflowHelper {
    public static void displayPrompt(AbstractPaymentAccessory a0, GenericOperationSuccessFailureListener a1, LocalizationPrompt a2, String a3) {}
    public static void storeCryptogram(Object[] a0, DefaultTransaction a1) {}
    public static void displayStatusPrompt(AbstractPaymentAccessory a0, GenericOperationSuccessFailureListener a1, LocalizationPrompt a2, TransactionStatusDetailsCodes a3, boolean a4) {}
    public static void displayPinInformation(PaymentAccessory a0, PinInformation a1) {}
}
