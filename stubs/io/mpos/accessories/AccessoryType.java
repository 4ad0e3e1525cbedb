// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories;

public enum AccessoryType {
    SEWOO_LKP21, VERIFONE_E105, VERIFONE_E355, MOCK;
}
