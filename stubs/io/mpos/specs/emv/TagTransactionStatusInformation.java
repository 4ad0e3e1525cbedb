// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;

public class TagTransactionStatusInformation {
    public static TagTransactionStatusInformation TAG_BYTES;
    public String getValueAsString() { return null; }
    public static TagTransactionStatusInformation wrap(PrimitiveTlv a0) { return null; }
}
