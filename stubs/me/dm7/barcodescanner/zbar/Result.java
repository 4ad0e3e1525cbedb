// Stand-in for the dm7 ZBar scanner result (me.dm7.barcodescanner.zbar): the camera is a device.
package me.dm7.barcodescanner.zbar;

public class Result {
    private String contents;

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
