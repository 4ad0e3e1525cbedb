// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.emv;

public class TagTransactionCurrencyCode {
    public byte[] getValue() { return null; }
    public static TagTransactionCurrencyCode create(String a0) { return null; }
}
