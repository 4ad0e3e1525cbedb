// Stand-in for part of the escpos printer library, not served anywhere reachable: members that EscPosPrinter calls.
package escpos.io;

public class TimedReader {
    public TimedReader(int a0) {}
    public int read(byte[] a0) { return 0; }
}
