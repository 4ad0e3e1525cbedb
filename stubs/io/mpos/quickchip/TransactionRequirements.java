// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.quickchip;

import io.mpos.shared.transactions.DefaultTransaction;

public class TransactionRequirements {
    public static boolean requiresSignature(DefaultTransaction a0) { return false; }
    public static boolean isCustomerIdentificationRequired(DefaultTransaction a0) { return false; }
}
