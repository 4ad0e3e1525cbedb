// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.internal.transaction.listener;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;

public interface WorkflowCallback {
    default void success() {}
    default void failure(MposError a0) {}
    default void cancel() {}
    default void bypass() {}
    default void approved() {}
    default void decline() {}
    default void pending() {}
    default void replaced(DefaultTransaction a0, DefaultTransaction a1) {}
    default void unableToGoOnline(MposError a0) {}
}
