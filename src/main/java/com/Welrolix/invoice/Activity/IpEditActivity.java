package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.PrefUtils;

/**
 * Asks for the network printer's address; returns it as "ip_address". Opens on the last saved address.
 */
public class IpEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_edit);
        TextView wifi = (TextView) findViewById(R.id.tv_wifi_name);
        wifi.setText(getString(R.string.ip_wifi, getIntent().getStringExtra("wifiname")));
        final EditText ip = (EditText) findViewById(R.id.et_ip_address);
        ip.setText(PrefUtils.getWifiAddress(this, "wifiaddress"));
        findViewById(R.id.bt_ip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = ip.getText().toString().trim();
                if (address.length() == 0) {
                    ip.setError(getString(R.string.ip_hint));
                    return;
                }
                Intent result = new Intent();
                result.putExtra("ip_address", address);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
