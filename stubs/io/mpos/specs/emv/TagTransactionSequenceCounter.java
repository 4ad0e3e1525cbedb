// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.TlvObject;

public class TagTransactionSequenceCounter {
    public static TlvObject create(Integer a0) { return null; }
}
