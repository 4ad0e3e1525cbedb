// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;

public class TagTerminalVerificationResults {
    public static TagTerminalVerificationResults TAG_BYTES;
    public String getValueAsString() { return null; }
    public static TagTerminalVerificationResults wrap(PrimitiveTlv a0) { return null; }
}
