// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.processor.callback;

import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;

public interface TransactionRefundCallback {
    void success(DefaultTransaction a0);
    void failure(DefaultMposError a0);
}
