// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.sewoo.b;

public interface ReceiptFormatter {
    String render();
}
