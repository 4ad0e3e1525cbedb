// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactions.actionsupport;

import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.ApplicationSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public class DefaultTransactionActionSupportFactory {
    public DefaultTransactionActionSupportFactory() {}
    public ApplicationSelectionTransactionActionSupport createApplications(TransactionAction a0, TransactionActionSupport a1) { return null; }
}
