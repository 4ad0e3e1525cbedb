// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.processor.callback;

import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;

public interface TransactionRegisterCallback {
    void failure(DefaultMposError a0);
    void success(DefaultTransaction a0, Object a1);
}
