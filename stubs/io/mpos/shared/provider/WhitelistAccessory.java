// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.provider;

import java.util.EnumSet;
import java.util.List;

public class WhitelistAccessory {
    private final String identifier;
    public WhitelistAccessory(String serialNumber) { identifier = serialNumber; }
    public List<WhitelistAccessoryRequirement> getRequiredConfiguration() { return null; }
    public Integer getTransactionCounter() { return null; }
    public WhitelistAccessory.UpdateStatus getUpdateStatus() { return null; }
    public String getIdentifier() { return identifier; }
    public WhitelistAccessory.EncryptionStatus getEncryptionStatus() { return null; }
    public EnumSet<WhitelistAccessory.RequiredEncryption> getRequiredEncryption() { return null; }
    public enum EncryptionStatus {
        OK;
    }
    public enum RequiredEncryption {
        SRED, PIN, GENERIC;
    }
    public enum UpdateStatus {
        OK, INVALID;
    }
}
