// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.paymentdetails;

public class MagstripeInformation {
    public MagstripeInformation(String a0) {}
    public void setSredData(String a0) {}
    public void setSredKSN(String a0) {}
    public String getMaskedAccountNumber() { return null; }
    public ServiceCode getServiceCode() { return null; }
    public void setPinData(String a0) {}
    public void setPinKSN(String a0) {}
}
