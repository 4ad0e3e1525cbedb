// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.paymentdetails;

public class ServiceCode {
    public boolean serviceCodeIndicatesChipPresent() { return false; }
    public boolean serviceCodeIndicatesGoodsAndServicesAllowed() { return false; }
    public boolean serviceCodeIndicatesPINRequired() { return false; }
    public boolean serviceCodeIndicatesPINWhenFeasible() { return false; }
}
