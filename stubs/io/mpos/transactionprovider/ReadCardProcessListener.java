// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider;

public interface ReadCardProcessListener {
    void onStatusChanged(CardProcess a0, CardProcessDetails a1);
    void onCompleted(CardProcess a0, CardProcessDetails a1);
}
