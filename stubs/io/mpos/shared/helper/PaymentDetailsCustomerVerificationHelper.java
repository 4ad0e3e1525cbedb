// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.helper;

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.transactions.DefaultTransaction;

public class PaymentDetailsCustomerVerificationHelper {
    public static PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailed(DefaultTransaction a0) { return null; }
}
