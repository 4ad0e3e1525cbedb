// Stand-in for the PAX POSLink SDK (com.pax.poslink): not served; the terminal is a device.
package com.pax.poslink;

public class ProcessTransResult {
    public enum ProcessTransResultCode { OK, TimeOut }

    public ProcessTransResultCode Code = ProcessTransResultCode.OK;
    public String Msg = "";
}
