// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories;

public class EncryptionDetails {
    public EncryptionDetails() {}
    public void setSredState(EncryptionDetailsState a0) {}
    public void setPinState(EncryptionDetailsState a0) {}
    public void setGenericState(EncryptionDetailsState a0) {}
    public EncryptionDetailsState getPinState() { return null; }
    public EncryptionDetailsState getGenericState() { return null; }
    public EncryptionDetailsState getSredState() { return null; }
}
