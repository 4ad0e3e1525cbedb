// Stand-in for part of the escpos printer library, not served anywhere reachable: members that EscPosPrinter calls.
package escpos.command;

public class CommandBuffer {
    public CommandBuffer() {}
    public byte[] getCommand(int a0) { return null; }
}
