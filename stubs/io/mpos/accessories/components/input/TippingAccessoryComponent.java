// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.components.input;

import io.mpos.accessories.components.input.parameters.AskForTipParameters;

public class TippingAccessoryComponent {
    public void abort() {}
    public boolean isBusy() { return false; }
    public void askForTip(AskForTipParameters a0, AskForTipListener2 a1) {}
}
