// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.paymentdetails;

public enum PaymentDetailsScheme {
    MASTERCARD, VISA, UNKNOWN, GH_LINK, UNION_PAY;
    public boolean isVisaFamily() { return false; }
}
