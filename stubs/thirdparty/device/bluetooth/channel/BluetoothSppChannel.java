// Stand-in for the thirdparty.device library behind the Sewoo printer link, not served: the printer is a device. Members that the embedded files call.
package thirdparty.device.bluetooth.channel;

import android.bluetooth.BluetoothDevice;
import java.io.IOException;

public class BluetoothSppChannel {
    public static BluetoothSppChannel getInstance() { return null; }
    public boolean isConnected() { return false; }
    public void close() throws IOException, InterruptedException {}
    public void open(BluetoothDevice a0) throws IOException {}
    public boolean isSupportedAddress(String a0) { return false; }
}
