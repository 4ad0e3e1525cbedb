package com.Welrolix.invoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.*;
import android.os.Parcelable;
import android.widget.*;

import com.Welrolix.invoice.Activity.IpEditActivity;
import com.Welrolix.invoice.Activity.MainActivity;
import com.Welrolix.invoice.Activity.Printer_Setting_Activity;
import com.Welrolix.invoice.Utility.*;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.PrinterInstance;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Receipts, drawer and orders to the printers; printer settings; USB serial device. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket printer;

    @Before
    public void setUp() throws Exception {
        Constant.network_status_first = true;
        Constant.print_or_Not = true;
        try (FileWriter w = new FileWriter(app.getFilesDir() + "save.txt")) {
            w.write("URL:https://www.invoiceapp.example/sms");
        }
        // the network printer: whatever reaches 127.0.0.1:9100 is kept in printed
        printer = new ServerSocket();
        printer.setReuseAddress(true);
        printer.bind(new InetSocketAddress("127.0.0.1", 9100));
        new Thread(() -> {
            try {
                for (;;) {
                    Socket s = printer.accept();
                    clients.add(s);
                    new Thread(() -> {
                        try (InputStream in = s.getInputStream()) {
                            for (int b; (b = in.read()) >= 0; ) synchronized (printed) { printed.write(b); }
                        } catch (IOException e) { }
                    }).start();
                }
            } catch (IOException e) { }
        }).start();
    }

    @After
    public void tearDown() throws Exception {
        if (PrinterInstance.mPrinter != null) PrinterInstance.mPrinter.closeConnection();
        printer.close();
        for (Socket s : clients) s.close();
    }

    private String printed() {
        synchronized (printed) { return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1); }
    }

    private boolean await(String bytes) throws InterruptedException {
        for (int i = 0; i < 250 && !printed().contains(bytes); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return printed().contains(bytes);
    }

    private void networkPrinter() {
        PrefUtils.setInt(app, "interfacetype", 2);
        PrefUtils.setString(app, "wifiaddress", "127.0.0.1");
    }

    private MainActivity main(Intent extras) {
        return Robolectric.buildActivity(MainActivity.class, extras.setClass(app, MainActivity.class)).setup().get();
    }

    private Intent sale() {
        return new Intent().putExtra("action", "Sale_print").putExtra("Receipt_data", "CUSTOMER COPY")
                .putExtra("order_print", "ORDER").putExtra("Merchant_data", "MERCHANT COPY");
    }

    private static String text(Object dialog) {
        return ((TextView) ((Simple_alert) dialog).findViewById(R.id.text_dialog)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void saleReceiptPrintsOnStoredPrinterThenMerchantCopy() throws Exception {
        networkPrinter();
        MainActivity main = main(sale());
        assertTrue(await("CUSTOMER COPY\r\n"));
        Simple_alert prompt = (Simple_alert) ShadowDialog.getLatestDialog();
        assertEquals("Print Merchant Copy?", text(prompt));

        prompt.btnyes.performClick();
        assertTrue(await("MERCHANT COPY\r\n"));
        assertEquals(1000, shadowOf(main).getResultCode());
        assertEquals("print_success", shadowOf(main).getResultIntent().getStringExtra("Printer"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void printingOffAlertsAndPrintsNothing() throws Exception {
        networkPrinter();
        Constant.print_or_Not = false;
        MainActivity main = main(sale());
        assertEquals("Printer in Off Mode", text(ShadowDialog.getShownDialogs().get(0)));
        ((Simple_alert) ShadowDialog.getLatestDialog()).btnno.performClick();
        assertEquals(1000, shadowOf(main).getResultCode());
        Thread.sleep(300);
        assertEquals("", printed());
    }

    @Test
    public void noStoredPrinterReturnsPrintFail() {
        MainActivity main = main(sale());
        assertEquals("print_fail", shadowOf(main).getResultIntent().getStringExtra("Printer"));
        assertTrue(main.isFinishing());
        assertEquals("printer connection fail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashDrawerKickIsSentToThePrinter() throws Exception {
        networkPrinter();
        MainActivity main = main(new Intent().putExtra("action_cash_drawer", "Open_drawer"));
        assertTrue(main.isFinishing());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(await("\u0010\u0014\u0001\u0000\u0008"));
    }

    @Test
    public void orderGoesToTheCompanionAppWhenInstalled() {
        Intent order = new Intent().putExtra("action", "Order_print").putExtra("order_print", "ORDER 7");
        assertNull(shadowOf(main(order)).getNextStartedActivity());

        ComponentName companion = new ComponentName("com.Welrolix.POS.OrderPrint", "com.Welrolix.POS.OrderPrint.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(companion);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(companion, launcher);
        Intent sent = shadowOf(main(order)).getNextStartedActivity();
        assertEquals(companion, sent.getComponent());
        assertEquals("ORDER 7", sent.getStringExtra("Printer_2_print"));
    }

    private Printer_Setting_Activity settings() {
        return Robolectric.buildActivity(Printer_Setting_Activity.class).setup().get();
    }

    // Connect, "Search again", first device of the list, result back to the settings
    private void pick(Activity settings, Class<? extends Activity> list) {
        settings.findViewById(R.id.btn_search_devices).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(list, ask).setup().get();
        ((AdapterView<?>) picker.findViewById(R.id.device_list)).performItemClick(null, 0, 0);
        shadowOf(settings).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private void awaitConnected() throws InterruptedException {
        for (int i = 0; i < 250 && PrinterInstance.mPrinter == null; i++) Thread.sleep(20);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void networkPrinterConnectsThroughAddressEntryAndDisconnects() throws Exception {
        Printer_Setting_Activity settings = settings();
        ((Spinner) settings.findViewById(R.id.spinner_interface_type)).setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, PrefUtils.getInt(app, "interfacetype"));
        Button connect = settings.findViewById(R.id.btn_search_devices);
        connect.performClick();
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        IpEditActivity ip = Robolectric.buildActivity(IpEditActivity.class, ask).setup().get();
        ((EditText) ip.findViewById(R.id.et_ip_address)).setText("127.0.0.1");
        ip.findViewById(R.id.bt_ip_ok).performClick();
        shadowOf(settings).receiveResult(ask, shadowOf(ip).getResultCode(), shadowOf(ip).getResultIntent());
        awaitConnected();
        assertEquals("Online", text(settings, R.id.header_state));
        assertEquals("Disconnect", connect.getText().toString());
        assertEquals("Printer Address: 127.0.0.1", text(settings, R.id.tv_printer_address));
        assertEquals("127.0.0.1", PrefUtils.getWifiAddress(app, "wifiaddress"));

        connect.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(PrinterInstance.mPrinter);
        assertEquals("Offline", text(settings, R.id.header_state));
        assertEquals("Connect", connect.getText().toString());
    }

    @Test
    public void bluetoothPrinterPickedFromPairedDevices() throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice device = bt.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(device).setName("BT-58");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(bt).setBondedDevices(Collections.singleton(device));
        Printer_Setting_Activity settings = settings();
        pick(settings, BluetoothDeviceList.class);
        awaitConnected();
        assertEquals("Printer Name: BT-58", text(settings, R.id.tv_device_name));
        assertEquals("00:11:22:AA:BB:CC", PrefUtils.getString(app, "deviceAddress"));
    }

    private static UsbDevice usbDevice(int type) {
        UsbInterface bulk = new UsbInterface(0, 0, null, type, 0, 0);
        bulk.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
        config.setInterfaces(new Parcelable[]{bulk});
        return new UsbDevice.Builder("/dev/bus/usb/001/00" + type, 0x0483, 0x5740, 0, 0, 0, "ST", "Dev", "1",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String p) { return "1"; }
                });
    }

    @Test
    public void usbPrinterPickedFromListConnectsOncePermitted() throws Exception {
        UsbManager usb = app.getSystemService(UsbManager.class);
        UsbDevice device = usbDevice(UsbConstants.USB_CLASS_PRINTER);
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        PrefUtils.setInt(app, "interfacetype", 1);
        Printer_Setting_Activity settings = settings();
        pick(settings, UsbDeviceList.class);
        assertEquals("Offline", text(settings, R.id.header_state));

        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent("com.android.usb.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        ShadowLooper.idleMainLooper();
        assertEquals("Online", text(settings, R.id.header_state));
    }

    @Test
    public void paperDrawerAndPrintingOptionsAreKept() {
        Printer_Setting_Activity settings = settings();
        settings.findViewById(R.id.rb_58mm).performClick();
        settings.findViewById(R.id.chk_setting_cashdrawer).performClick();
        assertTrue(settings.findViewById(R.id.select_print_way).isShown());
        settings.findViewById(R.id.rb_Printer).performClick();
        settings.findViewById(R.id.toggle_print_or_not).performClick();
        assertFalse(Constant.print_or_Not);
        assertEquals(384, PrinterConstants.paperWidth);

        Printer_Setting_Activity again = settings();
        assertTrue(((CompoundButton) again.findViewById(R.id.rb_58mm)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.chk_setting_cashdrawer)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.rb_Printer)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.toggle_print_or_not)).isChecked());
    }

    @Test
    @Config(shadows = UsbLine.class)
    public void usbSerialDeviceGetsLineCodingAndGreetingOncePermitted() {
        UsbLine.sent.clear();
        UsbManager usb = app.getSystemService(UsbManager.class);
        UsbDevice device = usbDevice(UsbConstants.USB_CLASS_CDC_DATA);
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        main(new Intent());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ACTION_USB_DEVICE_ATTACHED"));
        assertTrue(UsbLine.sent.isEmpty());

        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("33/34 ", "33/32 [-128, 37, 0, 0, 0, 0, 8]", "Hello from Android"),
                UsbLine.sent.subList(0, 3));
    }

    @Implements(UsbDeviceConnection.class)
    public static class UsbLine extends ShadowUsbDeviceConnection {
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected int controlTransfer(int type, int request, int value, int index, byte[] data, int length, int timeout) {
            sent.add(type + "/" + request + " " + (data == null ? "" : Arrays.toString(Arrays.copyOf(data, length))));
            return length;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] data, int length, int timeout) {
            sent.add(new String(data, 0, length));
            return length;
        }
    }
}
