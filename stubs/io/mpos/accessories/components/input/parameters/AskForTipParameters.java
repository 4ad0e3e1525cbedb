// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.components.input.parameters;

import io.mpos.transactions.Currency;
import java.math.BigDecimal;

public class AskForTipParameters {
    public static class Builder {
        public Builder(BigDecimal a0, Currency a1) {}
        public AskForTipParameters build() { return null; }
        public AskForTipParameters.Builder suggestedAmount(BigDecimal a0) { return this; }
    }
}
