// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactions;

import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import java.util.EnumSet;
import java.util.List;

public class DefaultRefundDetails {
    public DefaultRefundDetails() {}
    public void setRefundDetailsProcesses(EnumSet<RefundDetailsProcess> a0) {}
    public void setRefundDetailsStatus(RefundDetailsStatus a0) {}
    public void setRefundTransactions(List<DefaultRefundTransaction> a0) {}
}
