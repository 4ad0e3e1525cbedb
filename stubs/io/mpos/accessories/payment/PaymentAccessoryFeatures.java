// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.payment;

public enum PaymentAccessoryFeatures {
    ICC, EMV_KERNEL, SRED_ENCRYPTION, PIN_ENCRYPTION, KEYPAD, ONLINE_TRANSACTIONS, OFFLINE_PIN, REFUND, NFC;
}
