/*
 * Full-screen barcode scanner for the sales screen. When started with a SCAN extra, the scanned
 * code is looked up as a customer phone or code, and the first match becomes the selected customer
 * on Sales_Activity. Otherwise the code is typed into that screen's search field. The activity
 * closes after one scan either way.
 */
package com.Welrolix.invoice.Utility;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.Welrolix.invoice.Activity.Sales_Activity;
import com.Welrolix.invoice.Model.CustomerModel;

import java.util.ArrayList;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScanActivity extends Activity implements ZBarScannerView.ResultHandler {
    private ZBarScannerView mScannerView;
    Bundle bndl;
    /**
     * CUSTOMER when the SCAN extra is present. It is empty, meaning search mode, otherwise or when
     * the intent has no extras.
     */
    String Action = "";

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        if (getIntent().getExtras() != null) {
            bndl = getIntent().getExtras();
            if (bndl.containsKey("SCAN")) {
                Action = "CUSTOMER";
            } else {
                Action = "";
            }
        }
        mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result result) {
        if (Action.equals("CUSTOMER")) {

            DBHelper dbHelper = new DBHelper(this);
            // The scanned text is trimmed and each single quote is doubled before it goes into the
            // SQL filter, so O'Neil becomes O''Neil and the literal stays closed.
            ArrayList<CustomerModel> customerModelArrayList =
                    dbHelper.show_Customr_db("cust_phone ='" + result.getContents().trim().replace("'", "''") + "'" + "  OR Cust_code ='" + result.getContents().trim().replace("'", "''") + "'");
            dbHelper.closeDb();
            // With several matches only the first is used: pos_cust is reset to 0, and the name,
            // email and code go into Sales_Activity's static fields.
            if (customerModelArrayList.size() >= 1) {
                Sales_Activity.select_customer.setText(customerModelArrayList.get(0).getCustomerName());
                Sales_Activity.pos_cust = 0;
                Sales_Activity.selected_cust_click = customerModelArrayList.get(0).getCustomerName();
                Sales_Activity.selected_cust_email = customerModelArrayList.get(0).getCustomerEmail();
                Sales_Activity.customer_id = customerModelArrayList.get(0).getCustomerCode();
                Toast.makeText(ScanActivity.this, "Found Customer" + " Name " + customerModelArrayList.get(0).getCustomerName(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ScanActivity.this, "Customer Not Found" + result.getContents().trim(), Toast.LENGTH_LONG).show();
            }
        } else {
            // The raw, untrimmed text is set with a newline appended.
            Sales_Activity.edSearchQuery.setText(result.getContents() + "\n");
        }
        // Returns to the calling screen after a single result, whether or not a customer was
        // found.
        finish();
    }
}
