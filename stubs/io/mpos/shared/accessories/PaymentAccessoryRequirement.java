// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories;

public enum PaymentAccessoryRequirement {
    AUTHENTICATE_BEFORE_UPDATE, MANUAL_NFC_ACTIVATION, CONTACTLESS_ONLY_WORKAROUND;
}
