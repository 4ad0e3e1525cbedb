// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories;

public enum AccessoryConnectionState {
    CONNECTED, DISCONNECTED, CONFIGURING_COMMUNICATION_LINK, CONNECTED_BUT_UNAVAILABLE;
}
