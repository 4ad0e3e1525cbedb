// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.paymentdetails;

public class IccInformation {
    public IccInformation() {}
    public void setCardSequenceNumber(String a0) {}
    public void setExpirationDate(String a0) {}
    public void setMaskedAccountNumber(String a0) {}
    public void setSredData(String a0) {}
    public void setSredKSN(String a0) {}
}
