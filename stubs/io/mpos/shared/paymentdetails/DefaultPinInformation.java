// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import java.util.Locale;

public class DefaultPinInformation implements PinInformation {
    public DefaultPinInformation(PinInformationStatus a0, int a1) {}
    public static String[] constructPINEntryText(PinInformation a0, int a1, Locale a2) { return null; }
    public PinInformationStatus getStates() { return null; }
    public int getDigits() { return 0; }
}
