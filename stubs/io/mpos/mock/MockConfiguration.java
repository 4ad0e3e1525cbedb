// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.mock;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import java.util.EnumSet;
import java.util.Set;

public interface MockConfiguration {
    PaymentDetailsScheme getPaymentDetailsScheme();
    long getDelayLong();
    MockConfiguration.PaymentAccessoryBehavior getPaymentAccessoryBehavior();
    EnumSet<MockConfiguration.PaymentAccessoryOptions> getPaymentAccessoryOptions();
    Set<MockConfiguration.ProcessingWorkflowBehavior> getProcessingWorkflowBehaviors();
    MockConfiguration.PaymentAccessorySource getPaymentAccessorySource();
    long getDelayShort();
    MockConfiguration.GatewayBehavior getGatewayBehavior();
    Set<MockConfiguration.GatewayOptions> getGatewayOptions();
    Object getWhitelistBehavior();
    public enum GatewayBehavior {
        ERROR_DURING_EXECUTE, INCONCLUSIVE_DURING_EXECUTE, APPROVE_EARLY, DECLINE, ERROR_DURING_FINALIZE_OR_VOID, INCONCLUSIVE_DURING_FINALIZE_OR_VOID, ERROR_DURING_REGISTER, ERROR_DURING_LOOKUP;
    }
    public enum GatewayOptions {
        REQUIRE_IDENTIFICATION;
    }
    public enum PaymentAccessoryBehavior {
        APPROVE, DECLINE_OFFLINE, ABORT, ERROR, DECLINE_ONLINE;
    }
    public enum PaymentAccessoryOptions {
        ASK_SIGNATURE, PIN_ASK_OK, PIN_WRONG, ONLINE_PIN, PIN_LAST_TRY, PIN_RETRY, PIN_BYPASS;
    }
    public enum PaymentAccessorySource {
        MAGSTRIPE, ICC, ICC_WITH_MULTIPLE_APPS;
    }
    public enum ProcessingWorkflowBehavior {
        QUICK_CHIP;
    }
}
