// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.paymentdetails;

public enum PaymentDetailsSource {
    ICC, MAGNETIC_STRIPE, MAGNETIC_STRIPE_FALLBACK, NFC_ICC, NFC_MAGSTRIPE;
}
