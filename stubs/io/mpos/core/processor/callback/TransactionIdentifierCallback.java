// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.processor.callback;

public interface TransactionIdentifierCallback {
    void success(String a0);
}
