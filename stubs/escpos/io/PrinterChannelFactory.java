// Stand-in for part of the escpos printer library, not served anywhere reachable: members that EscPosPrinter calls.
package escpos.io;

public class PrinterChannelFactory {
    public static PrinterChannelFactory getInstance() { return null; }
    public void write(byte[] a0) {}
    public void writeCommand(byte[] a0, boolean a1) {}
}
