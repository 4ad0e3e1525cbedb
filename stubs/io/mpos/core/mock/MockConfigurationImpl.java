// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
// The one mock configuration shared by the mock reader and the mock gateway: a VISA chip card, approved.
package io.mpos.core.mock;

import io.mpos.mock.MockConfiguration;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Set;

public class MockConfigurationImpl implements MockConfiguration {
    public static BigDecimal DEFAULT_AMOUNT;
    private static final MockConfigurationImpl INSTANCE = new MockConfigurationImpl();
    public GatewayBehavior gatewayBehavior = GatewayBehavior.APPROVE_EARLY;
    public static MockConfiguration getInstance() { return INSTANCE; }
    public void setAmount(BigDecimal a0) {}
    public long getDelayLong() { return 300; }
    public MockConfiguration.GatewayBehavior getGatewayBehavior() { return gatewayBehavior; }
    public Object getWhitelistBehavior() { return null; }
    public PaymentDetailsScheme getPaymentDetailsScheme() { return PaymentDetailsScheme.VISA; }
    public MockConfiguration.PaymentAccessoryBehavior getPaymentAccessoryBehavior() { return PaymentAccessoryBehavior.APPROVE; }
    public EnumSet<MockConfiguration.PaymentAccessoryOptions> getPaymentAccessoryOptions() { return EnumSet.noneOf(PaymentAccessoryOptions.class); }
    public Set<MockConfiguration.ProcessingWorkflowBehavior> getProcessingWorkflowBehaviors() { return EnumSet.noneOf(ProcessingWorkflowBehavior.class); }
    public MockConfiguration.PaymentAccessorySource getPaymentAccessorySource() { return PaymentAccessorySource.ICC; }
    public long getDelayShort() { return 100; }
    public Set<MockConfiguration.GatewayOptions> getGatewayOptions() { return EnumSet.noneOf(GatewayOptions.class); }
}
