package com.Welrolix.invoice.Utility;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Welrolix.invoice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; the one tapped is returned as "device_address" and "device_name".
 */
public class BluetoothDeviceList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        ((TextView) findViewById(R.id.device_list_title)).setText(R.string.bt_devices);
        final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(
                BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        List<String> labels = new ArrayList<String>();
        for (BluetoothDevice device : devices) {
            labels.add(device.getName() + "\n" + device.getAddress());
        }
        ListView list = (ListView) findViewById(R.id.device_list);
        list.setEmptyView(findViewById(R.id.device_list_empty));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("device_address", devices.get(position).getAddress());
                result.putExtra("device_name", devices.get(position).getName());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
