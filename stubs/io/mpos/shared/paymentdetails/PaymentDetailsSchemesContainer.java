// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import java.util.List;

public class PaymentDetailsSchemesContainer {
    public PaymentDetailsSchemesContainer(PaymentDetailsScheme a0) {}
    public static Object schemeNameForScheme(PaymentDetailsScheme a0) { return null; }
    public boolean isMagstripeLimitServiceCodeChecks() { return false; }
    public boolean isMagstripeForcePin() { return false; }
    public boolean isMagstripeAllowPinBypass() { return false; }
    public List<Integer> getMagstripeCoBrandedBins() { return null; }
    public int[][] getBINNumberRanges() { return null; }
    public int[][] getBINNumberExcludes() { return null; }
    public static List<PaymentDetailsScheme> getAllValidSchemes() { return null; }
    public String[] getAids() { return null; }
}
