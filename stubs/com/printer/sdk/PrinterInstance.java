// Stand-in for the receipt-printer SDK (com.printer.sdk.PrinterInstance): not served; the printer is a device.
// Carries the bytes over a TCP socket, the serial device file, a Bluetooth RFCOMM socket or a USB bulk endpoint,
// and posts to the Handler: 101 connected, 102 connection failed, 103 connection lost, 104 no device.
package com.printer.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrinterInstance {
    // the printer whose connection is open, null when none is
    public static PrinterInstance mPrinter = null;

    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // writes leave the caller's thread, one after another, in the order sent
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "printer-writer");
        t.setDaemon(true);
        return t;
    });

    private final Object target;
    private Handler handler;
    private Context context;
    private String host;
    private int port;
    private Closeable link;
    private OutputStream out;
    private UsbDeviceConnection usb;
    private UsbEndpoint usbOut;

    private PrinterInstance(Object target, Handler handler) {
        this.target = target;
        this.handler = handler;
    }

    // the open printer is handed back when asked for again
    private static PrinterInstance get(Object target, Handler handler) {
        PrinterInstance open = mPrinter;
        if (open != null && open.target.equals(target)) {
            open.handler = handler;
            return open;
        }
        return new PrinterInstance(target, handler);
    }

    public static PrinterInstance getPrinterInstance(BluetoothDevice device, Handler handler) {
        return get(device, handler);
    }

    public static PrinterInstance getPrinterInstance(Context context, UsbDevice device, Handler handler) {
        PrinterInstance p = get(device, handler);
        p.context = context.getApplicationContext();
        return p;
    }

    public static PrinterInstance getPrinterInstance(String ip, int port, Handler handler) {
        PrinterInstance p = get(ip == null ? null : ip + ":" + port, handler);
        p.host = ip;
        p.port = port;
        return p;
    }

    // the line speed is the serial driver's setting; the device file carries the bytes
    public static PrinterInstance getPrinterInstance(File device, int baudrate, int flags, Handler handler) {
        return get(device, handler);
    }

    public synchronized boolean openConnection() {
        if (isOpen()) {
            post(101);
            return true;
        }
        if (target == null) {
            post(104);
            return false;
        }
        try {
            if (target instanceof BluetoothDevice) {
                BluetoothSocket s = ((BluetoothDevice) target).createRfcommSocketToServiceRecord(SPP);
                link = s;
                s.connect();
                out = s.getOutputStream();
            } else if (target instanceof UsbDevice) {
                openUsb((UsbDevice) target);
            } else if (target instanceof File) {
                out = new FileOutputStream((File) target);
                link = out;
            } else {
                Socket s = new Socket();
                link = s;
                s.connect(new InetSocketAddress(host, port), 5000);
                out = s.getOutputStream();
            }
        } catch (Exception e) {
            closeConnection();
            post(102);
            return false;
        }
        mPrinter = this;
        post(101);
        return true;
    }

    private void openUsb(UsbDevice device) throws IOException {
        UsbDeviceConnection c = ((UsbManager) context.getSystemService(Context.USB_SERVICE)).openDevice(device);
        if (c == null) {
            throw new IOException("USB device not opened");
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface f = device.getInterface(i);
            for (int j = 0; j < f.getEndpointCount(); j++) {
                UsbEndpoint e = f.getEndpoint(j);
                if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && e.getDirection() == UsbConstants.USB_DIR_OUT && c.claimInterface(f, true)) {
                    usb = c;
                    usbOut = e;
                    return;
                }
            }
        }
        c.close();
        throw new IOException("no bulk OUT endpoint");
    }

    public synchronized void closeConnection() {
        try {
            if (link != null) {
                link.close();
            }
        } catch (IOException e) {
        }
        if (usb != null) {
            usb.close();
        }
        link = null;
        out = null;
        usb = null;
        usbOut = null;
        if (mPrinter == this) {
            mPrinter = null;
        }
    }

    public void printText(String text) {
        sendBytesData(text.getBytes(Charset.forName("GBK")));
    }

    // connects first when the connection is not open yet
    public void sendBytesData(final byte[] data) {
        WRITER.execute(() -> write(data));
    }

    private boolean isOpen() {
        return out != null || usbOut != null;
    }

    private synchronized void write(byte[] data) {
        if (!isOpen() && !openConnection()) {
            return;
        }
        try {
            if (usb != null) {
                if (usb.bulkTransfer(usbOut, data, data.length, 5000) < 0) {
                    throw new IOException("USB write failed");
                }
            } else {
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            closeConnection();
            post(103);
        }
    }

    private void post(int what) {
        handler.obtainMessage(what).sendToTarget();
    }
}
