// Stand-in for the PAX POSLink SDK (com.pax.poslink): not served; the terminal is a device.
package com.pax.poslink;

public class ReportRequest {
    public int TransType, EDCType, CardType, PaymentType;
    public String RecordNum = "", RefNum = "", AuthCode = "", ECRRefNum = "";

    public int ParseTransType(String name) { return PosLink.indexOf(PosLink.REPORT_TYPES, name); }
    public int ParseEDCType(String name) { return PosLink.indexOf(PosLink.EDC_TYPES, name); }
    public int ParseCardType(String name) { return PosLink.indexOf(PosLink.CARD_TYPES, name); }
    public int ParsePaymentType(String name) { return PosLink.indexOf(PosLink.PAYMENT_TYPES, name); }
}
