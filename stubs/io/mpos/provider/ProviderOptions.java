// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider;

public class ProviderOptions {
    private final ProviderMode mode;
    public ProviderOptions(ProviderMode a0) { mode = a0; }
    public ProviderMode getProviderMode() { return mode; }
}
