// Stand-in for the thirdparty.device library behind the Sewoo printer link, not served: the printer is a device. Members that the embedded files call.
package thirdparty.device.concurrent.worker;

public class IdleTask implements Runnable {
    public IdleTask() {}
    public void run() {}
}
