// Stand-in for the PAX POSLink SDK (com.pax.poslink): not served; the terminal is a device.
package com.pax.poslink;

public class PaymentRequest {
    public int TransType, TenderType;
    public String Amount = "", CashBackAmt = "", ClerkID = "", Zip = "", TipAmt = "", TaxAmt = "", FuelAmt = "",
            Street = "", SurchargeAmt = "", PONum = "", OrigRefNum = "", InvNum = "", ECRRefNum = "", AuthCode = "",
            ExtData = "";

    public int ParseTransType(String name) { return PosLink.indexOf(PosLink.PAYMENT_TYPES, name); }
    public int ParseTenderType(String name) { return PosLink.indexOf(PosLink.EDC_TYPES, name); }
}
