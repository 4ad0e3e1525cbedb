// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.workflows;

import io.mpos.quickchip.AbstractPaymentWorkflow;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;

public class PaymentNFCChargeWorkflow extends AbstractPaymentWorkflow {
    public PaymentNFCChargeWorkflow(DefaultProvider a0, DefaultTransaction a1) { super(a0, a1); }
    protected void internalStart() {}
}
