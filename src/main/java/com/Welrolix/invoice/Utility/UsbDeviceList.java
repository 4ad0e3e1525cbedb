package com.Welrolix.invoice.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Welrolix.invoice.R;
import com.printer.sdk.usb.USBPort;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the attached USB printers in the order MainActivity finds them; the one tapped is returned as
 * "device" and its index as "position".
 */
public class UsbDeviceList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        ((TextView) findViewById(R.id.device_list_title)).setText(R.string.usb_devices);
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        final List<UsbDevice> devices = new ArrayList<UsbDevice>();
        List<String> labels = new ArrayList<String>();
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (USBPort.isUsbPrinter(device)) {
                devices.add(device);
                labels.add(device.getDeviceName() + String.format("  %04X:%04X",
                        device.getVendorId(), device.getProductId()));
            }
        }
        ListView list = (ListView) findViewById(R.id.device_list);
        list.setEmptyView(findViewById(R.id.device_list_empty));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("device", devices.get(position));
                result.putExtra("position", position);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
