// Stand-in for the receipt-printer SDK's settings (com.printer.sdk.PrinterConstants): not served; the printer is a device.
package com.printer.sdk;

public class PrinterConstants {
    // printable width in dots: 384 (58 mm), 576 (80 mm), 724 (100 mm)
    public static int paperWidth = 576;
}
