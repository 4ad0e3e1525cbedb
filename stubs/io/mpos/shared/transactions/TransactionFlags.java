// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactions;

public class TransactionFlags {
    public TransactionFlags.ApprovalType getApprovalType() { return null; }
    public void setApprovalType(TransactionFlags.ApprovalType a0) {}
    public void setTransactionGeneration(TransactionFlags.TransactionGeneration a0) {}
    public enum ApprovalType {
        ONLINE, OFFLINE;
    }
    public enum TransactionGeneration {
        REPLACEMENT;
    }
}
