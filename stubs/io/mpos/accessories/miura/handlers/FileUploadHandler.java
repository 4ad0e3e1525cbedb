// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.miura.handlers;

import io.mpos.accessories.miura.MiuraFileUploader;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.ProgressBar;
import io.mpos.shared.accessories.modules.AccessoryFile;

public class FileUploadHandler {
    public FileUploadHandler(MiuraPaymentAccessory a0, String[] a1, ProgressBar a2, MiuraFileUploader a3, AccessoryFile a4) {}
}
