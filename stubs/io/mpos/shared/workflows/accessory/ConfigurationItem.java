// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.workflows.accessory;

public class ConfigurationItem {
    public String getName() { return null; }
    public Object getHash() { return null; }
}
