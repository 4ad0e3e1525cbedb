// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.internal.transaction.listener;

public interface BooleanResultListener {
    void success(boolean a0);
}
