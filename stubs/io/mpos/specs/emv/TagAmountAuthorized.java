// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.TlvObject;
import java.math.BigDecimal;

public class TagAmountAuthorized {
    public static TlvObject create(BigDecimal a0) { return null; }
}
