// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.bertlv;

import io.mpos.specs.emv.TagTerminalVerificationResults;

public class TLVHelper {
    public static TlvObject[] deserializeFlatTlvObjects(byte[] a0) { return null; }
    public static Object findFirstItemInArray(byte[] a0, TlvObject[] a1) { return null; }
    public static Object findFirstItemInArray(TagTerminalVerificationResults a0, Object[] a1) { return null; }
    public static TlvObject[] getExtendedWithTlvObject(Object[] a0, PrimitiveTlv a1) { return null; }
}
