// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.provider;

public class WhitelistAccessoryRequirement {
    public String getName() { return null; }
    public Object getSha256() { return null; }
    public Object getData() { return null; }
    public Object getSignature() { return null; }
}
