// Stand-in for the PAX POSLink SDK (com.pax.poslink): not served; the terminal is a device.
package com.pax.poslink;

public class BatchRequest {
    public int TransType, EDCType;
    public String Timestamp = "";

    public int ParseTransType(String name) { return PosLink.indexOf(PosLink.BATCH_TYPES, name); }
    public int ParseEDCType(String name) { return PosLink.indexOf(PosLink.EDC_TYPES, name); }
}
