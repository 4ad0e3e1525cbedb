// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.whitelist;

import io.mpos.accessories.verifone.codes.response.ResponseMessage;

public interface CommandStep {
    void run();
    void onResult(ResponseMessage a0);
}
