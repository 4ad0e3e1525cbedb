// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.specs.bertlv.TlvObject;

public class PaymentDetailsIccWrapper {
    public PaymentDetailsIccWrapper(PaymentDetails a0) {}
    public void setIccInformation(IccInformation a0) {}
    public void setApplicationName(String a0) {}
    public void setApplicationIdentifier(Object a0) {}
    public void setDataArqc(TlvObject[] a0) {}
    public void setDataArqc(Object[] a0) {}
    public void setDataAac(TlvObject[] a0) {}
    public void setDataArpc(TlvObject[] a0) {}
    public Object[] getDataAac() { return null; }
    public Object[] getDataArqc() { return null; }
    public Object[] getDataTc() { return null; }
    public String getApplicationName() { return null; }
    public String getApplicationIdentifier() { return null; }
    public Object[] getDataArpc() { return null; }
}
