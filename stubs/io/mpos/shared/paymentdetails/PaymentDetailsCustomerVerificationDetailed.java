// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.paymentdetails;

public enum PaymentDetailsCustomerVerificationDetailed {
    SIGNATURE, PIN_OFFLINE_ENCIPHERED, PIN_ONLINE, NONE;
}
