// Stand-in for the PAX POSLink SDK (com.pax.poslink): not served; the terminal is a device.
package com.pax.poslink;

public class CommSetting {
    private String type = "", timeOut = "", serialPort = "", baudRate = "", destIP = "", destPort = "", macAddr = "";

    public String getType() { return type; }
    public void setType(String v) { type = v; }
    public String getTimeOut() { return timeOut; }
    public void setTimeOut(String v) { timeOut = v; }
    public String getSerialPort() { return serialPort; }
    public void setSerialPort(String v) { serialPort = v; }
    public String getBaudRate() { return baudRate; }
    public void setBaudRate(String v) { baudRate = v; }
    public String getDestIP() { return destIP; }
    public void setDestIP(String v) { destIP = v; }
    public String getDestPort() { return destPort; }
    public void setDestPort(String v) { destPort = v; }
    public String getMacAddr() { return macAddr; }
    public void setMacAddr(String v) { macAddr = v; }
}
