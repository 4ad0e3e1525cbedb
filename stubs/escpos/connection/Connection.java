// Stand-in for part of the escpos printer library, not served anywhere reachable: members that EscPosPrinter calls.
package escpos.connection;

public interface Connection {
    int read(byte[] a0);
    void setTimeout(int a0);
}
