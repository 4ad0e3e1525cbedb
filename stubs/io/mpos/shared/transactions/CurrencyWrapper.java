// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactions;

import io.mpos.transactions.Currency;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyWrapper {
    private final NumberFormat format;
    public CurrencyWrapper(Currency a0, Locale a1) {
        format = NumberFormat.getCurrencyInstance(a1);
        format.setCurrency(java.util.Currency.getInstance(a0.name()));
    }
    public BigDecimal formatAmount(BigDecimal a0) { return null; }
    public boolean getIsoNumber() { return false; }
    public int getExponent() { return 0; }
    public String formatAmountWithSymbol(BigDecimal a0) { return format.format(a0); }
}
