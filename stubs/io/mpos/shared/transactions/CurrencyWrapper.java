// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactions;

import io.mpos.transactions.Currency;
import java.math.BigDecimal;
import java.util.Locale;

public class CurrencyWrapper {
    public CurrencyWrapper(Currency a0, Locale a1) {}
    public BigDecimal formatAmount(BigDecimal a0) { return null; }
    public boolean getIsoNumber() { return false; }
    public int getExponent() { return 0; }
    public String formatAmountWithSymbol(BigDecimal a0) { return null; }
}
