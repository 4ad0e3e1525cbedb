// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactions.abort;

import java.math.BigDecimal;

public class ProcessingOptions {
    private Allowance allowance;
    private CardholderVerificationMethod cvm;
    public ProcessingOptions() {}
    public ProcessingOptions.CardholderVerificationMethod getCardholderVerificationMethod() { return cvm; }
    public BigDecimal getNoPinLimit() { return null; }
    public void setAllowance(ProcessingOptions.Allowance a0) { allowance = a0; }
    public void setOfflineAllowance(ProcessingOptions.Allowance a0) {}
    public void setPriority(int a0) {}
    public void setCardholderVerificationMethod(ProcessingOptions.CardholderVerificationMethod a0) { cvm = a0; }
    public void setLimit(BigDecimal a0) {}
    public ProcessingOptions.Allowance getAllowance() { return allowance; }
    public enum AccessoryBehavior {
        US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT, NFC_ENABLE_REQUIRES_INTERACTION, NFC_DISABLE_USE_OF_INTERFACE_SWITCH_INSTEAD_OF_TRY_OTHER_CARD, US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_SHOPPER, QUICK_CHIP;
    }
    public enum Allowance {
        ALLOWED, BLOCKED;
    }
    public enum CardholderVerificationMethod {
        DEFAULT, SIGNATURE, PIN, NONE, PIN_AND_SIGNATURE;
    }
    public enum Feature {
        ;
    }
}
