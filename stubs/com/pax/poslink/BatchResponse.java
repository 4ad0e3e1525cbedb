// Stand-in for the PAX POSLink SDK (com.pax.poslink): not served; the terminal is a device.
package com.pax.poslink;

public class BatchResponse {
    public String ResultCode = "", ResultTxt = "", CreditCount = "", CreditAmount = "", DebitCount = "",
            DebitAmount = "", EBTCount = "", EBTAmount = "", GiftCount = "", GiftAmount = "", LoyaltyCount = "",
            LoyaltyAmount = "", CashCount = "", CashAmount = "", Timestamp = "", TID = "", MID = "",
            HostTraceNum = "", BatchNum = "", AuthCode = "", HostCode = "", HostResponse = "", Message = "",
            ExtData = "";
}
