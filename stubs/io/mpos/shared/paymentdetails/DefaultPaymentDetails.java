// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.transactions.abort.ProcessingOptions;

public class DefaultPaymentDetails implements PaymentDetails {
    private PaymentDetailsSource source;
    private PaymentDetailsScheme scheme;
    private boolean fallback;
    public DefaultPaymentDetails() {}
    public void setSource(PaymentDetailsSource a0) { source = a0; }
    public void setScheme(PaymentDetailsScheme a0) { scheme = a0; }
    public void setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed a0) {}
    public PaymentDetailsSource getSource() { return source; }
    public PaymentDetailsScheme getScheme() { return scheme; }
    public void setFallback(boolean a0) { fallback = a0; }
    public void setFallbackReason(PaymentDetailsFallbackReason a0) {}
    public boolean isFallback() { return fallback; }
    public ProcessingOptions.CardholderVerificationMethod getCustomerVerification() { return null; }
    public void applyOtherPaymentDetails(DefaultPaymentDetails a0) {
        if (a0.source != null) source = a0.source;
        if (a0.scheme != null) scheme = a0.scheme;
    }
}
