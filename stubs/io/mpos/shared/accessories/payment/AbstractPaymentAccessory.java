// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.payment;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.verifone.modules.VerifoneE105SecurityModule;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.accessories.verifone.modules.VerifoneE105SystemModule;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.GenericInteractionModule;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class AbstractPaymentAccessory implements PaymentAccessory, Accessory {
    public AccessoryType mAccessoryType;
    public AccessoryFamily mAccessoryFamily;
    public AccessoryDetails mAccessoryDetails;
    public EnumSet<PaymentAccessoryFeatures> mPaymentAccessoryFeatures;
    public EnumSet<PaymentAccessoryRequirement> mPaymentAccessoryRequirements;
    public EncryptionDetails mEncryptionDetails;
    public int mBatteryLevel;
    public AccessoryBatteryState mAccessoryBatteryState;
    public AbstractDisplayModule mDisplayModule;
    public GenericInteractionModule mInteractionModule;
    public AbstractCardProcessingModule mCardProcessingModule;
    public VerifoneE105SystemModule mSystemModule;
    public VerifoneE105SecurityModule mSecurityModule;
    public VerifoneE105StatusModule mStatusModule;
    public List<ConfigurationItem> mCurrentConfiguration;
    public CommunicationModule mCommunicationModule;
    public boolean mShowIdleScreenTimerAfterCardRemoval;
    public boolean mCardPresent;
    private Locale locale;
    public AbstractPaymentAccessory(CommunicationModule a0) { mCommunicationModule = a0; }
    public boolean configurationUpdateRequired(WhitelistAccessory a0) { return false; }
    public void connect(SuccessFailureListener a0) {}
    public void connectionStateChanged(AccessoryConnectionState a0) {}
    public void disconnect(SuccessFailureListener a0) {}
    public boolean firmwareUpdateRequired(WhitelistAccessory a0) { return false; }
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType a0) { return null; }
    public EnumSet<AccessoryUpdateRequirementComponent> getComponentsToUpdate() { return null; }
    public void handleQueuedData() {}
    public void modulesShouldAbort() {}
    public void setBatteryLevel(int a0) {}
    public boolean softwareUpdateRequired(WhitelistAccessory a0) { return false; }
    public byte[] getCurrentQueuedData() { return null; }
    public VerifoneE105StatusModule getStatusModule() { return null; }
    public boolean isCardPresent() { return mCardPresent; }
    public AbstractDisplayModule getDisplayModule() { return mDisplayModule; }
    public AbstractSecurityModule getSecurityModule() { return null; }
    public AbstractSystemModule getSystemModule() { return null; }
    public void setLocale(Locale a0) { locale = a0; }
    public void setIdleScreenText(String[] a0, boolean a1) {}
    public EncryptionDetails getEncryptionDetails() { return null; }
    public Set<PaymentAccessoryFeatures> getPaymentAccessoryFeatures() { return mPaymentAccessoryFeatures; }
    public Set<PaymentAccessoryRequirement> getPaymentAccessoryRequirements() { return mPaymentAccessoryRequirements; }
    public void showIdleScreenTimerAfterCardRemoval(boolean a0) {}
    public void propagateAccessoryState(AccessoryState a0) {}
    public void setCurrentConfiguration(Set<ConfigurationItem> a0) {}
    public void setUpdateRequirement(DefaultAccessoryUpdateRequirement a0) {}
    public AccessoryType getType() { return mAccessoryType; }
    public Locale getLocale() { return locale; }
    public AccessoryBatteryState getBatteryState() { return null; }
    public AbstractCardProcessingModule getCardProcessingModule() { return mCardProcessingModule; }
    public GenericInteractionModule getInteractionModule() { return mInteractionModule; }
    public boolean amountConfirmationRequired() { return false; }
    public void displayText(GenericOperationSuccessFailureListener<Accessory, String[]> a0, String[] a1) { mDisplayModule.displayText(a1, a0); }
    public int getBatteryLevel() { return 0; }
    public AccessoryConnectionState getConnectionState() { return mCommunicationModule.getConnectionState(); }
    public AccessoryFamily getFamily() { return mAccessoryFamily; }
    public DefaultAccessoryDetails getAccessoryDetails() { return (DefaultAccessoryDetails) mAccessoryDetails; }
}
