// Stand-in for the PAX POSLink SDK (com.pax.poslink): not served; the terminal is a device.
package com.pax.poslink;

public class PaymentResponse {
    public String ResultCode = "", ResultTxt = "", AuthCode = "", ApprovedAmount = "", AvsResponse = "",
            BogusAccountNum = "", CardType = "", CvResponse = "", HostCode = "", HostResponse = "", Message = "",
            RefNum = "", RemainingBalance = "", ExtraBalance = "", RequestedAmount = "", Timestamp = "", ExtData = "";
}
