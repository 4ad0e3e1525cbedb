// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.paymentdetails;

public class PaymentDetailsMagstripeWrapper {
    public PaymentDetailsMagstripeWrapper(DefaultPaymentDetails a0) {}
    public void setMagstripeInformation(MagstripeInformation a0) {}
    public void setSchemeName(Object a0) {}
    public MagstripeInformation getMagstripeInformation() { return null; }
}
