// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.handlers.ChainHandler;
import io.mpos.accessories.miura.handlers.FileUploadHandler;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;

public class MiuraPaymentAccessory {
    public AbstractDisplayModule getDisplayModule() { return null; }
    public void addAndSetupChainHandler(FileUploadHandler a0) {}
    public void removeChainHandler(ChainHandler a0) {}
}
