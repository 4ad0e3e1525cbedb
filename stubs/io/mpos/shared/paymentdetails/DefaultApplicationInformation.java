// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.ApplicationInformation;

public class DefaultApplicationInformation implements ApplicationInformation {
    public DefaultApplicationInformation() {}
    public DefaultApplicationInformation(int a0, String a1, String a2) {}
    public void setApplicationIdentifier(String a0) {}
    public void setApplicationName(String a0) {}
    public void setIndex(int a0) {}
}
