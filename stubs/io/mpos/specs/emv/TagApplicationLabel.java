// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.emv;

public class TagApplicationLabel {
    public static TagApplicationLabel create(byte[] a0) { return null; }
    public String getValueAsString() { return null; }
}
