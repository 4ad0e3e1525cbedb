// Stand-in for the PAX POSLink SDK (com.pax.poslink): not served; the terminal is a device.
package com.pax.poslink;

public class ReportResponse {
    public String ResultCode = "", ResultTxt = "", EDCType = "", TotalRecord = "", RecordNumber = "",
            PaymentType = "", OrigPaymentType = "", HostTraceNum = "", BatchNum = "", AuthCode = "", HostCode = "",
            HostResponse = "", Message = "", ApprovedAmount = "", RemainingBalance = "", ExtraBalance = "",
            BogusAccountNum = "", CardType = "", CvResponse = "", RefNum = "", ECRRefNum = "", Timestamp = "",
            ClerkID = "", ShiftID = "", ReportType = "", CreditCount = "", CreditAmount = "", DebitCount = "",
            DebitAmount = "", EBTCount = "", EBTAmount = "", GiftCount = "", GiftAmount = "", LoyaltyCount = "",
            LoyaltyAmount = "", CashCount = "", CashAmount = "", CHECKCount = "", CHECKAmount = "", ExtData = "",
            TransTotal = "";
}
