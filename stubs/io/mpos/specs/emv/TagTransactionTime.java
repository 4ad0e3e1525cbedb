// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.TlvObject;
import java.util.Date;

public class TagTransactionTime {
    public static TagTransactionTime TIME_FORMAT;
    public static TlvObject create(Object a0) { return null; }
    public Object format(Date a0) { return null; }
}
