// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

public class TagAuthorisationResponseCode {
    public static TagAuthorisationResponseCode TAG_BYTES;
    public static TlvObject create(Object a0) { return null; }
    public String getValueAsString() { return null; }
    public static TagAuthorisationResponseCode wrap(PrimitiveTlv a0) { return null; }
}
