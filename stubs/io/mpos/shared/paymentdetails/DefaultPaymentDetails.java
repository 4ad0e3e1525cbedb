// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.transactions.abort.ProcessingOptions;

public class DefaultPaymentDetails implements PaymentDetails {
    public DefaultPaymentDetails() {}
    public void setSource(PaymentDetailsSource a0) {}
    public void setScheme(PaymentDetailsScheme a0) {}
    public void setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed a0) {}
    public PaymentDetailsSource getSource() { return null; }
    public PaymentDetailsScheme getScheme() { return null; }
    public void setFallback(boolean a0) {}
    public void setFallbackReason(PaymentDetailsFallbackReason a0) {}
    public boolean isFallback() { return false; }
    public ProcessingOptions.CardholderVerificationMethod getCustomerVerification() { return null; }
    public void applyOtherPaymentDetails(DefaultPaymentDetails a0) {}
}
