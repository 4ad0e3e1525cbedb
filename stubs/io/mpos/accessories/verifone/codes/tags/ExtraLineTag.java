// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.verifone.codes.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;

public class ExtraLineTag {
    public static ExtraLineTag TAG;
    public static ExtraLineTag fromTlv(PrimitiveTlv a0) { return null; }
    public String getValueAsString() { return null; }
}
