// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.components.printer;

public enum PrinterAccessoryComponentState {
    NORMAL, COVER_OPEN, PAPER_EMPTY, BUSY, UNKNOWN;
}
