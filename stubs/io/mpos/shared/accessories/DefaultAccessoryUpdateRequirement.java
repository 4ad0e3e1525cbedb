// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import java.util.EnumSet;

public class DefaultAccessoryUpdateRequirement implements AccessoryUpdateRequirement {
    private AccessoryUpdateRequirementStatus status;
    public DefaultAccessoryUpdateRequirement(AccessoryUpdateRequirementStatus a0, EnumSet<AccessoryUpdateRequirementComponent> a1) { status = a0; }
    public void setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus a0) { status = a0; }
    public void addRequiredComponent(AccessoryUpdateRequirementComponent a0) {}
    public AccessoryUpdateRequirementStatus getUpdateRequirementStatus() { return status; }
}
