// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.paymentdetails;

public enum PaymentDetailsFallbackReason {
    UNKNOWN, CARD_ERROR, CARD_NO_MATCHING_APPLICATION;
}
