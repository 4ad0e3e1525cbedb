// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories;

public enum AccessoryState {
    IDLE, AUTHENTICATING, UPDATING;
}
