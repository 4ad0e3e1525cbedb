// Stand-in for part of the escpos printer library, not served anywhere reachable: members that EscPosPrinter calls.
package escpos.printer;

import escpos.io.PrinterChannelFactory;

public class TextEncoder {
    public TextEncoder(PrinterChannelFactory a0) {}
    public TextEncoder(String a0, PrinterChannelFactory a1) {}
    public void writeRawText(String a0) {}
    public void writeText(String a0) {}
}
