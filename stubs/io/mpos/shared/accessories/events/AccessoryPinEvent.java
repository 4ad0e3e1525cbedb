// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.events;

public enum AccessoryPinEvent {
    DIGITS_CHANGED, ENTRY_COMPLETED, INCORRECT, LAST_TRY;
}
