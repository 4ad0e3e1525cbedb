// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories;

public enum AccessoryUpdateRequirementStatus {
    NO_UPDATE_AVAILABLE, UPDATE_AVAILABLE_BUT_IN_GRACE_PERIOD, UPDATE_AVAILABLE_AND_REQUIRED;
}
