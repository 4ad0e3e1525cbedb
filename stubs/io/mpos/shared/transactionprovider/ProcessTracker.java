// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactionprovider;

public class ProcessTracker {
    public void setNonCardProcessOngoing(boolean a0) {}
    public void setCardProcessOngoing(boolean a0) {}
}
