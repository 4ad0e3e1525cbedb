// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.internal.receipts.model;

public class ReceiptDetails {
    public void setTransactionStatusInformation(String a0) {}
    public void setTerminalVerificationResult(String a0) {}
    public void setAuthorizationCode(String a0) {}
    public void setApplicationLabel(String a0) {}
    public void setApplicationId(Object a0) {}
}
