// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider;

public interface PrintingProcessListener {
    void onStatusChanged(PrintingProcess a0, PrintingProcessDetails a1);
    void onCompleted(PrintingProcess a0, PrintingProcessDetails a1);
}
