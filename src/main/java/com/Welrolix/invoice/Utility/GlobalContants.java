package com.Welrolix.invoice.Utility;

/**
 * The receipt printer's connection state, set by the screens that receive the printer SDK's messages.
 */
public class GlobalContants {
    public static boolean ISCONNECTED = false;
    public static String DEVICENAME = "";
}
