// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.processor.callback;

import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;

public interface TransactionLookupCallback {
    void failure(String a0, DefaultMposError a1);
    void success(String a0, DefaultTransaction a1, Object a2);
}
