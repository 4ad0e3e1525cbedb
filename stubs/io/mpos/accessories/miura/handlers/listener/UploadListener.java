// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.miura.handlers.listener;

import io.mpos.accessories.miura.handlers.ChainHandler;
import io.mpos.errors.MposError;

public interface UploadListener {
    void onFileUploaded(ChainHandler a0);
    void onFileUploadFailed(ChainHandler a0, MposError a1);
}
