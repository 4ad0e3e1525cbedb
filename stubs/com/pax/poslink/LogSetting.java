// Stand-in for the PAX POSLink SDK (com.pax.poslink): not served; the terminal is a device.
package com.pax.poslink;

public class LogSetting {
    public enum LOGLEVEL { ERROR }

    private static boolean logMode;
    private static LOGLEVEL level = LOGLEVEL.ERROR;

    public static void setLogMode(boolean mode) { logMode = mode; }
    public static boolean getLogMode() { return logMode; }
    public static void setLevel(LOGLEVEL l) { level = l; }
    public static LOGLEVEL getLevel() { return level; }
}
