// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.components.input;

import io.mpos.errors.MposError;
import java.math.BigDecimal;

public interface AskForTipListener2 {
    void aborted();
    void failure(MposError a0);
    void success(BigDecimal a0);
}
