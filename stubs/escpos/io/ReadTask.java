// Stand-in for part of the escpos printer library, not served anywhere reachable: members that EscPosPrinter calls.
package escpos.io;

public class ReadTask implements Runnable {
    public ReadTask(byte[] a0, int a1) {}
    public void run() {}
}
