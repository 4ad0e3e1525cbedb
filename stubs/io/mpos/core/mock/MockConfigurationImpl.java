// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.mock;

import io.mpos.mock.MockConfiguration;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Set;

public class MockConfigurationImpl implements MockConfiguration {
    public static BigDecimal DEFAULT_AMOUNT;
    public static MockConfiguration getInstance() { return null; }
    public void setAmount(BigDecimal a0) {}
    public long getDelayLong() { return 0; }
    public MockConfiguration.GatewayBehavior getGatewayBehavior() { return null; }
    public Object getWhitelistBehavior() { return null; }
    public PaymentDetailsScheme getPaymentDetailsScheme() { return null; }
    public MockConfiguration.PaymentAccessoryBehavior getPaymentAccessoryBehavior() { return null; }
    public EnumSet<MockConfiguration.PaymentAccessoryOptions> getPaymentAccessoryOptions() { return null; }
    public Set<MockConfiguration.ProcessingWorkflowBehavior> getProcessingWorkflowBehaviors() { return null; }
    public MockConfiguration.PaymentAccessorySource getPaymentAccessorySource() { return null; }
    public long getDelayShort() { return 0; }
    public Set<MockConfiguration.GatewayOptions> getGatewayOptions() { return null; }
}
