// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.accessories.sewoo.c;

public class PrinterCommandWriter {
    public PrinterCommandWriter() {}
    public void writeHeading(String a0) {}
    public void writeSeparator() {}
    public void writeLine(String a0) {}
    public void skipLines(int a0) {}
    public void writeRightAligned(String a0) {}
    public String build() { return null; }
}
