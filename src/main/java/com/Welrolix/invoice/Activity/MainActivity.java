/*
 * Runs a point-of-sale screen that is either a WebView page loaded from a configured server or,
 * when Constant.network_status_first is false, a local login form checked against the on-device
 * database. Intent extras can redirect the page within the same origin, open the cash drawer,
 * print a sale or order ticket, or start a card payment. Printing goes through the printer SDK's
 * shared PrinterInstance.mPrinter when set, otherwise through a printer rebuilt from saved
 * preferences over Bluetooth, USB or network. Payment and sub-screen results come back through
 * onActivityResult and reach the page as JSON via its EMV_Respons function. The page calls back
 * into native code through MyJavaScriptInterface.
 */
package com.Welrolix.invoice.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.GlobalContants;
import com.Welrolix.invoice.Utility.PrefUtils;
import com.Welrolix.invoice.Utility.Simple_alert;
import com.printer.sdk.PrinterInstance;
import com.printer.sdk.usb.USBPort;

import io.mpos.provider.ProviderMode;
import io.mpos.transactions.Currency;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.ui.shared.MposUi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields (uRL, isConnected, IsMerchantPrint, the chosen devices, progressDialog)
 * outlive any single instance, so a later launch of this activity in the same process starts with
 * whatever an earlier one left behind.
 */
public class MainActivity extends Activity {
    private Context mContext;
    SwipeRefreshLayout swrefresh;
    private IntentFilter bluDisconnectFilter;
    /**
     * One private action string is used both for the PendingIntent passed to
     * UsbManager.requestPermission and for the receiver filters, so the permission result is
     * delivered to mUsbReceiver only while these two stay equal.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Because this is static, a URL chosen by an earlier instance (including one taken from intent
     * extras) is still set when a later onCreate reads the settings file; the file replaces it
     * only when it holds a non-empty URL entry.
     */
    public static String uRL = "";
    private WebView web;
    private DBHelper dbHelper;
    private PendingIntent mPermissionIntent;
    private final String TAG = "com.printer.demo.ui";
    private UsbDevice deviceFound = null;
    private UsbInterface usbInterfaceFound = null;
    private UsbEndpoint endpointOut = null;
    /**
     * Set to 1 when a receipt cannot reach a printer; print_Printer_One_sales reads it after
     * printing to choose between returning print_fail to the caller and going on to the
     * merchant-copy prompt.
     */
    int print_fail = 0;

    private SharedPreferences sharedpreferences;
    private List<UsbDevice> deviceList;

    private UsbDeviceConnection usbDeviceConnection;
    private UsbInterface usbInterface;
    private String jsonStr;

    /**
     * Kept in step with the printer SDK through mHandler messages 101 to 104, and also checked by
     * myReceiver so that a Bluetooth disconnect is only reported while a connection is recorded.
     */
    private static boolean isConnected = false;
    private static String devicesName = "";
    private static String devicesAddress;
    /**
     * Marks the second pass through print_Printer_One_sales, which prints the merchant copy; while
     * it is true the post-print step resets it instead of showing the merchant prompt again.
     */
    private static boolean IsMerchantPrint = false;
    /**
     * Selects the printer link: 0 uses a Bluetooth address, 1 a USB printer from doDiscovery, 2 a
     * saved network address and 3 a serial path, matching the branches in getSaveState_printer1
     * and getStoredSetPrinter.
     */
    private int interfaceType = 0;
    /**
     * Index into deviceList of the saved USB printer, read from the "device" preference when
     * interfaceType is 1.
     */
    private int lstSelectedCount = 0;
    static ProgressDialog progressDialog;
    /**
     * Printer built by getStoredSetPrinter from saved settings, used only when the SDK's shared
     * PrinterInstance.mPrinter is null.
     */
    private PrinterInstance mPrinter = null;
    private static BluetoothDevice mDevice;

    private static UsbDevice mUSBDevice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        mContext = this;


        web = (WebView) findViewById(R.id.web1);

        // Every @JavascriptInterface method on this object becomes callable from the page as
        // AndroidFunction.<name>; JavaScript must be enabled for the page to reach them at all.
        MyJavaScriptInterface jsInterface = new MyJavaScriptInterface(this);
        web.addJavascriptInterface(jsInterface, "AndroidFunction");
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebChromeClient(new WebChromeClient());

        // Chooses between the online WebView flow and the offline login flow; both branches still
        // handle cash drawer and print extras and register the USB receivers.
        if (Constant.network_status_first) {


            // read the stored server URL from the settings file
            File secrateFile = null;
            secrateFile = new File(MainActivity.this.getFilesDir() + "save.txt");
            if (secrateFile.exists()) {

                BufferedReader br = null;
                try {

                    br = new BufferedReader(new FileReader(secrateFile));
                    // The file is read as one line of '#'-separated entries, each written as
                    // key:value; if the file is empty readLine returns null, the split throws, and
                    // the catch leaves uRL unchanged.
                    String data1 = br.readLine();


                    String settingsdata[] = data1.split("#");
                    for (int i = 0; i < settingsdata.length; i++) {
                        String values1[] = settingsdata[i].split(":");
                        if (values1[0].equals("URL")) {

                            if (!(settingsdata[i].substring(settingsdata[i].indexOf(":") + 1, settingsdata[i].length())).equals("")) {
                                uRL = (settingsdata[i].substring(settingsdata[i].indexOf(":") + 1, settingsdata[i].length()));
                            }
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Falls back to a built-in server address only when neither the settings file nor an
            // earlier instance supplied one.
            if(uRL.equals("")){
            uRL = "https://203.0.113.10/sms";
            }
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // baseUrl is captured before any override, so all three extras are compared with
                // the configured origin rather than with each other.
                String baseUrl = uRL;
                // The checks run in sequence, so when several keys pass, the last one wins: dash,
                // then add_cust, then refund. A target on another scheme, host or port is ignored
                // and the configured URL loads.
                if ((extras.getString("dash") != null) && isSameOrigin(extras.getString("dash"), baseUrl)) {
                    uRL = extras.getString("dash");
                }if ((extras.getString("add_cust") != null) && isSameOrigin(extras.getString("add_cust"), baseUrl)) {
                    uRL = extras.getString("add_cust");
                }if ((extras.getString("refund") != null) && isSameOrigin(extras.getString("refund"), baseUrl)) {
                    uRL = extras.getString("refund");
                }


            }

            web.loadUrl(uRL);

            try {
                // The client is set after loadUrl is called; its only work is dismissing
                // progressDialog when a page finishes, and a null dialog throws inside the try and
                // is printed.
                web.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        try {

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // mUsbReceiver handles the permission result sent through mPermissionIntent, and
            // mUsbDeviceReceiver starts or tears down the raw USB link when a device is attached
            // or detached.
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);


            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));


            try {

                //////////===================open cash drawer======////////////////////
                Bundle bundle_cash = getIntent().getExtras();


                // cash_drawer_open calls finish(), but finish only schedules the close, so the
                // print handling below still runs for the same intent if it also carries an
                // action.
                if (bundle_cash != null) {
                    if (bundle_cash.getString("action_cash_drawer") != null) {

                        if (bundle_cash.getString("action_cash_drawer").equals("Open_drawer")) {

                            cash_drawer_open();

                        }
                    }

                }
                //================print receipt===========//////////=====
                Bundle bundle = getIntent().getExtras();

                if (bundle != null) {
                    if (bundle.getString("action") != null) {



                        // A sale prints the customer receipt on printer one, then hands the order
                        // ticket to the separate order-print app when that package is installed.
                        if (bundle.getString("action").equals("Sale_print")) {

                            IsMerchantPrint = false;
                            print_Printer_One_sales(bundle.getString("Receipt_data"));



                            if (appInstalledOrNot("com.Welrolix.POS.OrderPrint")) {

                                print_Printer_Two_sales(bundle.getString("order_print"));
                            }


                        }else if(bundle.getString("action").equals("Order_print")){

                            IsMerchantPrint = false;


                            if (appInstalledOrNot("com.Welrolix.POS.OrderPrint")) {

                                print_Printer_Two_sales(bundle.getString("order_print"));
                            }
                        }
                        // This is a separate if, not an else-if. startActivityForResult returns at
                        // once, so the receipt below is printed before the payment screen reports
                        // back; the outcome arrives later in onActivityResult, which finishes this
                        // activity for this action.
                        if (bundle.getString("action").equals("Sale_evm_print")) {

                            emv_display_sales(bundle.getString("EDC_Type"), bundle.getString("Trans_type"), bundle.getString("Amount"), bundle.getString("Cash_back_amount"),
                                    bundle.getString("Tip_amount") ,bundle.getString("Clerk_ID"),bundle.getString("ECR_Ref"),bundle.getString("Number")

                            );


                            IsMerchantPrint = false;

                            print_Printer_One_sales(bundle.getString("Receipt_data"));




                            if (appInstalledOrNot("com.Welrolix.POS.OrderPrint")) {

                                print_Printer_Two_sales(bundle.getString("order_print"));
                            }


                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }



        }
        else {

            // The offline login layout replaces the WebView layout; web still holds the WebView
            // found earlier, so onActivityResult can call methods on it without a null check
            // failing.
            setContentView(R.layout.offline_login);



            Button Loging=(Button)findViewById(R.id.bt_loging);

            final EditText username=(EditText)findViewById(R.id.et_username);

            final EditText password=(EditText)findViewById(R.id.et_password);


            Loging.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // Closes any helper left by an earlier tap before opening a new one, so
                    // repeated logins do not accumulate open database handles.
                    if (dbHelper != null) {
                        dbHelper.closeDb();
                    }
                    dbHelper = new DBHelper(MainActivity.this);
                    boolean value= dbHelper.show_username_db(username.getText().toString());

                    // single quotes are doubled so the password stays a SQL string literal
                    String Vaule_1=dbHelper.show_setting("value ='" + password.getText().toString().replace("'", "''") + "' and name ='PassWord'");
                    // Login succeeds only when the username lookup returns true and the string
                    // returned for the password query equals the typed password; every other
                    // combination shows the same invalid-credentials message.
                    if(value==true) {


                        if (password.getText().toString().equals(Vaule_1)) {



                            // The name is captured before the field is cleared, because it is
                            // passed on to the sales screen.
                            String loginName = username.getText().toString();
                            username.setText("");

                            // An empty api setting means no key has been stored yet, so offline
                            // sales cannot start and the user is told to log in online first.
                            String api_key = dbHelper.show_setting("name ='api'");


                            dbHelper.closeDb();

                            if (!api_key.equals("")) {

                                Intent intent = new Intent(MainActivity.this, Sales_Activity.class);
                                intent.putExtra("api", api_key);
                                // The extra key is spelled "comman" here and in Sales_screen; the
                                // receiving activity reads it under that exact spelling.
                                intent.putExtra("comman", "listitemsbylimit");
                                intent.putExtra("username", loginName);
                                startActivity(intent);
                            }else{

                                showAlertDialog("please Login online");

                            }
                            password.setText("");

                        }else{

                            showAlertDialog("Invalid Username and Password");

                            password.setText("");

                        }


                    }else{


                        showAlertDialog("Invalid Username and Password");

                        password.setText("");

                    }


                }
            });


            //////////===================open cash drawer======////////////////////
            try {


                Bundle bundle_cash = getIntent().getExtras();


                if (bundle_cash != null) {
                    if (bundle_cash.getString("action_cash_drawer") != null) {

                        if (bundle_cash.getString("action_cash_drawer").equals("Open_drawer")) {

                            cash_drawer_open();

                        }
                    }

                }
                //================print receipt===========//////////=====



                Bundle bundle = getIntent().getExtras();


                if (bundle != null) {
                    if (bundle.getString("action") != null) {

                        // Offline mode handles only Sale_print and Sale_evm_print; nothing here
                        // launches the order-print app.
                        if (bundle.getString("action").equals("Sale_print")) {

                            IsMerchantPrint = false;

                            print_Printer_One_sales(bundle.getString("Receipt_data"));


                        }
                        if (bundle.getString("action").equals("Sale_evm_print")) {

                            emv_display_sales(bundle.getString("EDC_Type"), bundle.getString("Trans_type"), bundle.getString("Amount"), bundle.getString("Cash_back_amount"),
                                   bundle.getString("Tip_amount") ,bundle.getString("Clerk_ID"),bundle.getString("ECR_Ref"),bundle.getString("Number"));


                            IsMerchantPrint = false;

                            print_Printer_One_sales(bundle.getString("Receipt_data"));

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // In offline mode the receivers are registered after the extras are handled, while the
            // online branch registers them before.
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(mUsbReceiver, filter);


            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
            registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        }


    }


    /**
     * Registers the same receivers that onPause unregisters, so receiver registration follows the
     * activity's resume/pause cycle.
     */
    @Override
    protected void onResume() {
        super.onResume();


        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver, filter);


        registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both receiver fields are final and initialized at construction, so these unregister
        // calls run on every pause.
        if (mUsbReceiver != null)
            unregisterReceiver(mUsbReceiver);
        if (mUsbDeviceReceiver != null)
            unregisterReceiver(mUsbDeviceReceiver);

    }

    /**
     * Runs after a successful customer receipt for Sale_print. Yes sets IsMerchantPrint and prints
     * Merchant_data through print_Printer_One_sales, whose post-print step then only resets the
     * flag; both buttons return result code 1000 with Printer=print_success and finish.
     */
    private void merchantcopy_prompt(final Bundle bundle) {
        final Simple_alert smd = new Simple_alert(MainActivity.this, true, false);
        // The page is hidden so that only the dialog is left on screen while the user decides.
        web.setVisibility(View.GONE);
        smd.showDialog("Print Merchant Copy?");

        final Button dialogYesButton = smd.btnyes;


        dialogYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    smd.dismiss();
                    IsMerchantPrint = true;
                    Toast.makeText(MainActivity.this,"goign to print merchant receipt",Toast.LENGTH_LONG).show();


                    // This nested call goes through the same post-print logic, seeing
                    // IsMerchantPrint true, so it does not reopen this prompt.
                    print_Printer_One_sales(bundle.getString("Merchant_data"));

                    Toast.makeText(MainActivity.this,"finishing activity after merchant print",Toast.LENGTH_LONG).show();
                    // Only the extras matter to the caller; the class named in a result intent
                    // does not route it anywhere.
                    Intent i = new Intent(MainActivity.this, RecepitView.class);
                    i.putExtra("Printer", "print_success");
                    setResult(1000, i);
                    finish();

                } catch (Exception e) {

                    Toast.makeText(MainActivity.this,"exception in merchant prompt",Toast.LENGTH_LONG).show();


                    e.printStackTrace();
                }
            }
        });

        final Button dialogNoButton = smd.btnno;

        dialogNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    smd.dismiss();

                    Intent i =new Intent(MainActivity.this,Sales_Activity.class);
                    i.putExtra("Printer", "print_success");
                    setResult(1000, i);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * requestCode is not examined, so results from Payment_Activity, the card reader screen
     * (1001), Batch, Report and Manage all take this path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a payment started by a Sale_evm_print intent, the payment screen's result is passed
        // straight back to this activity's caller with code 1000 and nothing is sent to the page.
        if ("Sale_evm_print".equals(getIntent().getStringExtra("action"))) { setResult(1000, data); finish(); return; }
        web.setWebChromeClient(new WebChromeClient());

        String Return_From = null;
        String URL = null;
        String Auth_code = null;
        String Authorized_amt = null;
        String Avs_Response = null;
        String Bogus_Account_Num = null;
        String Cade_Type = null;
        String Cv_Response = null;
        String Host_code = null;
        String Host_Response = null;
        String Message = null;
        String Num = null;
        String Remaining_blance = null;
        String Extra_Balance = null;
        String Requested_Amt = null;
        String Time_stamp = null;
        String Ext_Data = null;
        String info = null;

        String Result_Txt = null;
        String Result_code = null;

        // A cancelled child screen can return null data; in that case there is no bundle and the
        // page receives nothing.
        Bundle bundle = data != null ? data.getExtras() : null;
        if (bundle != null) {

            if (bundle.getString("URL") != null) {
                URL = bundle.getString("URL");
            }
            if (bundle.getString("Return_From") != null) {
                Return_From = bundle.getString("Return_From");
            }
            if (bundle.getString("Result_code") != null) {
                Result_code = bundle.getString("Result_code");
            }
            if (bundle.getString("Result_code") != null) {
                Result_code = bundle.getString("Result_code");
            }

            if (bundle.getString("Result_Txt") != null) {
                Result_Txt = bundle.getString("Result_Txt");
            }
            if (bundle.getString("Auth_code") != null) {
                Auth_code = bundle.getString("Auth_code");
            }
            // Some extras are renamed on the way in (Approved_Amt is held in Authorized_amt,
            // Ref_Num in Num) but written back under their original keys, so the page sees the
            // same names the payment screen sent.
            if (bundle.getString("Approved_Amt") != null) {
                Authorized_amt = bundle.getString("Approved_Amt");
            }
            if (bundle.getString("Avs_Response") != null) {
                Avs_Response = bundle.getString("Avs_Response");
            }
            if (bundle.getString("Bogus_Account_Num") != null) {
                Bogus_Account_Num = bundle.getString("Bogus_Account_Num");
            }
            if (bundle.getString("Cade_Type") != null) {
                Cade_Type = bundle.getString("Cade_Type");
            }
            if (bundle.getString("Cv_Response") != null) {
                Cv_Response = bundle.getString("Cv_Response");
            }
            if (bundle.getString("Host_code") != null) {
                Host_code = bundle.getString("Host_code");
            }
            if (bundle.getString("Host_Response") != null) {
                Host_Response = bundle.getString("Host_Response");
            }
            if (bundle.getString("Message") != null) {
                Message = bundle.getString("Message");
            }
            if (bundle.getString("Ref_Num") != null) {
                Num = bundle.getString("Ref_Num");
            }

            if (bundle.getString("Remaining_blance") != null) {
                Remaining_blance = bundle.getString("Remaining_blance");
            }
            if (bundle.getString("Extra_Balance") != null) {
                Extra_Balance = bundle.getString("Extra_Balance");
            }
            if (bundle.getString("Requested_Amt") != null) {
                Requested_Amt = bundle.getString("Requested_Amt");
            }
            if (bundle.getString("Time_stamp") != null) {
                Time_stamp = bundle.getString("Time_stamp");
            }
            if (bundle.getString("Ext_Data") != null) {
                Ext_Data = bundle.getString("Ext_Data");
            }

            // Keys such as Infromation, Cade_Type and Remaining_blance are matched exactly as
            // spelled; the sending screen and the page script must use the same spellings.
            if (bundle.getString("Infromation") != null) {
                info = bundle.getString("Infromation");
            }
            try {
                // JSONObject.put with a null value removes the key, so any extra that was not sent
                // is left out of the object. The result has the shape {"Response":[{...}]} with a
                // single element.
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                object.put("Return_From", Return_From);
                object.put("Result_code", Result_code);
                object.put("Result_Txt", Result_Txt);
                object.put("Auth_code", Auth_code);
                object.put("Approved_Amt", Authorized_amt);
                object.put("Avs_Response", Avs_Response);
                object.put("Bogus_Account_Num", Bogus_Account_Num);
                object.put("Cade_Type", Cade_Type);
                object.put("Cv_Response", Cv_Response);
                object.put("Host_code", Host_code);
                object.put("Host_Response", Host_Response);
                object.put("Message", Message);
                object.put("Ref_Num", Num);
                object.put("Remaining_blance", Remaining_blance);
                object.put("Extra_Balance", Extra_Balance);
                object.put("Requested_Amt", Requested_Amt);
                object.put("Time_stamp", Time_stamp);
                object.put("Ext_Data", Ext_Data);
                object.put("Infromation", info);

                array.put(object);

                JSONObject Obj = new JSONObject();
                Obj.put("Response", array);

                jsonStr = Obj.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // JSONObject.quote turns the JSON text into a quoted, escaped JavaScript string
            // literal, so EMV_Respons receives a string it must parse, and quotes inside values
            // cannot end the call early.
            String arg = "javascript:EMV_Respons(" + JSONObject.quote(jsonStr) + ");";
            if (!jsonStr.equals("")) {
                web.loadUrl(arg);

                // Clears the buffer after delivery so a later result without a bundle does not
                // resend the same response.
                jsonStr = "";
            }
        }
    }

    /**
     * Hands ticket text to the separate order-print app as the Printer_2_print extra. NEW_TASK
     * lets it open in its own task, and if the app is missing this activity is closed instead; any
     * exception is swallowed.
     */
    private void print_Printer_Two_sales(String contents) {


        try {

            boolean app_status = appInstalledOrNot("com.Welrolix.POS.OrderPrint");

            if (app_status == true) {

                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.Welrolix.POS.OrderPrint");
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                launchIntent.putExtra("Printer_2_print", contents);
                startActivity(launchIntent);


            } else {
                finish();

            }

        } catch (Exception e) {
        }


    }

    //=============sales Printer one Print================//////////////////////////////


    private void print_Printer_One_sales(String contents) {
        // Prints the receipt on printer one, then decides how to close the activity. The SDK's
        // shared printer is preferred; only when it is null is a printer rebuilt from saved
        // settings. Constant.print_or_Not suppresses printing and shows an alert instead.
        try {

            // Empty or null contents print nothing, yet the post-print handling below still runs,
            // so a Sale_print with no receipt text still reaches the merchant prompt.
            if (contents == null || contents.length() == 0) {


            } else {


                if (PrinterInstance.mPrinter == null) {

                    getStoredSetPrinter();
                    if (mPrinter != null) {
                        if (Constant.print_or_Not) {
                            mPrinter.printText(contents + "\r\n");
                        } else {

                            showAlertDialog("Printer in Off Mode");
                        }

                    } else if (mPrinter == null) {


                        // Failure is recorded only on this path, when neither the shared printer
                        // nor a stored printer is available, or when printing throws.
                        print_fail = 1;

                    }


                } else if (PrinterInstance.mPrinter != null) {

                    if (Constant.print_or_Not) {
                        PrinterInstance.mPrinter.printText(contents + "\r\n");
                    } else {

                        showAlertDialog("Printer in Off Mode");
                    }

                }

            }


        } catch (Exception e) {
            print_fail = 1;
        }

        // Only Sale_print and Order_print close the flow here; for Sale_evm_print the activity
        // stays open until onActivityResult receives the payment result.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("action") != null) {

                if (bundle.getString("action").equals("Sale_print")) {

                    // Trace of Sale_print: the first call sees IsMerchantPrint false and opens
                    // merchantcopy_prompt; after Yes the merchant copy call sees it true and
                    // resets it, and the Yes handler then returns the result and finishes.
                    if (print_fail == 1) {

                        Intent i = new Intent(MainActivity.this, RecepitView.class);
                        i.putExtra("Printer", "print_fail");
                        setResult(1000, i);
                        // finish() does not stop this method, so the toast after it is still
                        // shown.
                        finish();
                        Toast.makeText(MainActivity.this,"printer connection fail",Toast.LENGTH_LONG).show();


                    } else {



                                Toast.makeText(MainActivity.this,"after receipt print ismerchantprint"+String.valueOf(IsMerchantPrint),Toast.LENGTH_LONG).show();
                                                if (IsMerchantPrint == false) {
                                                    Toast.makeText(MainActivity.this,"going merchant prompt",Toast.LENGTH_LONG).show();
                                                    merchantcopy_prompt(bundle);


                                                } else {
                                                    IsMerchantPrint = false;
                                                    Toast.makeText(MainActivity.this,"finishing Mainactivity",Toast.LENGTH_LONG).show();

                                }

                        Toast.makeText(MainActivity.this,"printer connected Success",Toast.LENGTH_LONG).show();




                    }

                }else if(bundle.getString("action").equals("Order_print")){
                    finish();
                }

            }
        }

    }


    /**
     * Starts Payment_Activity with request code 1000, passing the transaction fields as string
     * extras under the same keys the caller used.
     */
    private void emv_display_sales(String edc_type,String trans,String amount,String Cash_back_amount,String Tip_amount,
                                   String clerk_id,String ecrref,String number) {

        Intent intent = new Intent(getApplicationContext(), Payment_Activity.class);

        intent.putExtra("EDC_Type", edc_type);
        intent.putExtra("Trans_type",trans);
        intent.putExtra("Amount", amount);
        intent.putExtra("Cash_back_amount",Cash_back_amount);
        intent.putExtra("Tip_amount", Tip_amount);
        intent.putExtra("Clerk_ID", clerk_id);
        intent.putExtra("ECR_Ref", ecrref);
        intent.putExtra("Number", number);

        startActivityForResult(intent, 1000);


    }
    /**
     * Sends the drawer pulse and closes the activity when the intent asks only for the drawer.
     * finish() does not cancel the delayed send that print_cashdrawer posted to the main looper,
     * so it still runs 300 or 500 ms later.
     */
    private void cash_drawer_open() {

      print_cashdrawer();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.getString("action_cash_drawer") != null) {

                if (bundle.getString("action_cash_drawer").equals("Open_drawer")) {

                    finish();

                }
            }

        }

    }


    /**
     * The link is set up only when searchEndPoint finds an interface with both a bulk OUT and a
     * bulk IN endpoint.
     */
    private void connectUsb() {
        searchEndPoint();
        if (usbInterfaceFound != null) {
            setupUsbComm();
        }
    }

    /**
     * Finds a non-printer USB device and an interface on it with a bulk IN and a bulk OUT
     * endpoint. When the app lacks permission it asks for it; the answer arrives in mUsbReceiver,
     * which calls connectUsb and so runs this search again.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void searchEndPoint() {
        usbInterfaceFound = null;
        endpointOut = null;

        // pick an attached device that is not a USB printer
        if (deviceFound == null) {
            UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            UsbDevice device = null;
            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();

                if (!USBPort.isUsbPrinter(device)) {
                    deviceFound = device;
                }
            }
        }

        //For Interface and EndPoint
        if (deviceFound != null) {
            //Permission
            UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
            Boolean permitToRead = manager.hasPermission(deviceFound);
            if (permitToRead == false) {
                manager.requestPermission(deviceFound, mPermissionIntent);
            }

            String s = deviceFound.toString() + "\n"
                    + "DeviceID: " + deviceFound.getDeviceId() + "\n"
                    + "DeviceName: " + deviceFound.getDeviceName() + "\n"
                    + "DeviceClass: " + deviceFound.getDeviceClass() + "\n"
                    + "DeviceSubClass: " + deviceFound.getDeviceSubclass() + "\n"
                    + "VendorID: " + deviceFound.getVendorId() + "\n"
                    + "ProductID: " + deviceFound.getProductId() + "\n"
                    + "InterfaceCount: " + deviceFound.getInterfaceCount();

            for (int i = 0; i < deviceFound.getInterfaceCount(); i++) {
                UsbInterface usbif = deviceFound.getInterface(i);

                UsbEndpoint tOut = null;
                UsbEndpoint tIn = null;

                int tEndpointCnt = usbif.getEndpointCount();
                // Interfaces with fewer than two endpoints cannot hold both directions and are
                // skipped; when several interfaces qualify, the last one wins.
                if (tEndpointCnt >= 2) {
                    for (int j = 0; j < tEndpointCnt; j++) {
                        if (usbif.getEndpoint(j).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (usbif.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_OUT) {
                                tOut = usbif.getEndpoint(j);
                            } else if (usbif.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_IN) {
                                tIn = usbif.getEndpoint(j);
                            }
                        }
                    }

                    if (tOut != null && tIn != null) {
                        // This interface have both USB_DIR_OUT
                        // and USB_DIR_IN of USB_ENDPOINT_XFER_BULK
                        usbInterfaceFound = usbif;
                        endpointOut = tOut;
                    }
                }

            }
        }
    }

    /**
     * Opens the chosen device, claims the interface with force=true so that any kernel driver
     * bound to it is detached, sends two class-specific control requests to interface 0 and then a
     * short test message on the bulk OUT endpoint. Without permission it requests it again and
     * returns.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private boolean setupUsbComm() {

        boolean success = false;


        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        Boolean permitToRead = manager.hasPermission(deviceFound);

        if (permitToRead) {
            //UsbDeviceConnection
            usbDeviceConnection = manager.openDevice(deviceFound);

            if (usbDeviceConnection != null) {

                usbDeviceConnection.claimInterface(usbInterfaceFound, true);

                UsbEndpoint endpointIN = deviceFound.getInterface(0).getEndpoint(0);

                // Notify printer of connection
                int init_transfer = usbDeviceConnection.controlTransfer(0x21, 34, 0, 0, null, 0, 0);

                // Send Line Coding and Line State
                byte[] encodingSetting = {(byte) 0x80, 0x25, 0x00, 0x00, 0x00, 0x00, 0x08};
                // The length argument, 7, matches the size of encodingSetting; a timeout of 0
                // makes the call wait with no limit.
                int init_transfer_ctrl = usbDeviceConnection.controlTransfer(0x21, 32, 0, 0, encodingSetting, 7, 0);

                final byte[] bytesHello = new byte[]{'H', 'e', 'l', 'l', 'o', ' ', 'f', 'r', 'o', 'm', ' ', 'A', 'n', 'd', 'r', 'o', 'i', 'd'};
                // The bulk transfer also uses timeout 0, so it blocks the calling thread until the
                // device accepts the bytes.
                int res_2 = usbDeviceConnection.bulkTransfer(endpointOut, bytesHello, bytesHello.length, 0);
            }
        } else {
            manager.requestPermission(deviceFound, mPermissionIntent);
        }
        return success;
    }

    /**
     * Sends the drawer command through the shared SDK printer after 500 ms, or through a printer
     * rebuilt from saved settings after 300 ms. When neither exists nothing is sent and no error
     * is shown.
     */
    private void print_cashdrawer() {


        if (PrinterInstance.mPrinter != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    byte[] printcmd = {0x10, 0x14, 0x01, 0x00, 0x08};
                    PrinterInstance.mPrinter.sendBytesData(printcmd);

                }
            }, 500);

        } else {


            // getStoredSetPrinter may start an asynchronous USB permission request, in which case
            // mPrinter keeps its earlier value and the drawer command goes only to that earlier
            // printer if one exists.
            getStoredSetPrinter();

            if (mPrinter != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        byte[] printcmd = {0x10, 0x14, 0x01, 0x00, 0x08};
                        mPrinter.sendBytesData(printcmd);

                    }
                }, 300);

            }
        }
    }

    /**
     * myReceiver is registered only after a Bluetooth connection succeeds, and unregistering a
     * receiver that is not registered throws IllegalArgumentException, so each call sits in its
     * own try.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(myReceiver);
        } catch (Exception e) {
        }
        try {
            // releaseUsb runs before the two unregister calls, so if they throw because onPause
            // already removed the receivers, the USB cleanup has still happened.
            releaseUsb();
            unregisterReceiver(mUsbReceiver);
            unregisterReceiver(mUsbDeviceReceiver);
        } catch (Exception e) {
        }

        if (dbHelper != null) {
            dbHelper.closeDb();
        }

        super.onDestroy();
    }


    /**
     * Closes the open USB connection and clears the chosen device, interface and endpoint, so the
     * next attach or permission grant begins a fresh search.
     */
    private void releaseUsb() {

        if (usbDeviceConnection != null) {
            if (usbInterface != null) {
                usbDeviceConnection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            usbDeviceConnection.close();
            usbDeviceConnection = null;
        }
        deviceFound = null;
        usbInterfaceFound = null;
        endpointOut = null;
    }

    /**
     * Handles only the permission result; a grant with a device present leads to connectUsb, while
     * a denial leaves the connection unopened.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(device != null){
                            //call method to set up device communication
                            connectUsb();
                        }
                    }
                }
            }
        }
    };

    /**
     * Attach stores the new device before connectUsb, so searchEndPoint uses it directly instead
     * of scanning. Detach releases the link only when the detached device is the one in use.
     */
    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                deviceFound = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                Toast.makeText(MainActivity.this,
                        "ACTION_USB_DEVICE_ATTACHED: \n"
                                + deviceFound.toString(),
                        Toast.LENGTH_LONG).show();
                connectUsb();
            }else
            if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    // clean up and close communication with the detached device
                    if(device.equals(deviceFound)) {
                        releaseUsb();
                    }
                }
            }
        }
    };




    // bluetooth disconnect broadcast receiver



    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();



            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                if (device != null && isConnected) {
                    if (device.equals(mDevice)) {
                        // report the printer as disconnected
                        mHandler.obtainMessage(103)
                                .sendToTarget();

                    }
                }
            }
        }

    };


    /**
     * Loads the saved connection state and link type and records the target device. It returns
     * true only when a target can be named: a saved Bluetooth address for type 0, an attached USB
     * printer for type 1, or a non-empty network address for type 2. Any other type returns false.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private boolean getSaveState_printer1() {
        boolean isVlid_conn = false;

        isConnected = PrefUtils.getBoolean(this, "connectState");
        interfaceType = PrefUtils.getInt(this, "interfacetype");
        if (interfaceType == 0) {
            if (PrefUtils.getString(mContext, "device") == null)
                isVlid_conn = false;
            else {
                devicesAddress = PrefUtils.getString(mContext,
                        "device");
                mDevice =         BluetoothAdapter.getDefaultAdapter()
                        .getRemoteDevice(devicesAddress);

                isVlid_conn = true;


            }
        } else if (interfaceType == 1) {
            doDiscovery();
            if (deviceList.isEmpty()) {
                isVlid_conn = false;
            } else {
                // For USB the "device" preference is read as an int index; an index past the end
                // of deviceList throws, which getStoredSetPrinter catches, leaving its result
                // false.
                lstSelectedCount = PrefUtils.getInt(mContext,
                        "device");
                Toast.makeText(mContext, "selected " + lstSelectedCount,
                        Toast.LENGTH_SHORT).show();
                mUSBDevice = deviceList.get(lstSelectedCount);
                isVlid_conn = true;


            }

        } else if (interfaceType == 2) {
            if (PrefUtils.getWifiAddress(mContext,
                    "wifiaddress").equals("")) {
                isVlid_conn = false;
            } else {
                devicesAddress = PrefUtils.getWifiAddress(mContext,
                        "wifiaddress");
                isVlid_conn = true;
            }

        }
        return isVlid_conn;
    }



    /**
     * Rebuilds deviceList from the USB devices currently attached, keeping only those the printer
     * SDK recognizes as printers, so indexes into it follow the current attach order.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void doDiscovery() {
        deviceList = new ArrayList<UsbDevice>();
        if (!deviceList.isEmpty()) {
            deviceList.clear();
        }

        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> devices = manager.getDeviceList();

        for (UsbDevice usbDevice : devices.values()) {
            if (USBPort.isUsbPrinter(usbDevice)) {
                deviceList.add(usbDevice);
            }
        }
    }


    /**
     * Receives connection state from the printer SDK: 101 connected, 102 failed, 103 closed, 104
     * also marks it disconnected. Cases 101 and 103 mirror the state into GlobalContants for other
     * screens.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // printer connected
                case 101:

                    isConnected = true;
                    GlobalContants.ISCONNECTED = isConnected;
                    GlobalContants.DEVICENAME = devicesName;

                    // Only a Bluetooth connection saves its address and starts listening for ACL
                    // disconnects; the receiver is registered anew on every 101 message.
                    if (interfaceType == 0) {
                        PrefUtils.setString(mContext, "deviceAddress",
                                devicesAddress);
                        bluDisconnectFilter = new IntentFilter();
                        bluDisconnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

                        mContext.registerReceiver(myReceiver,
                                bluDisconnectFilter);


                    }


                    break;
                // connection failed
                case 102:
                    isConnected = false;
                    Toast.makeText(mContext,R.string.conn_failed , Toast.LENGTH_SHORT).show();

                    break;

                // connection closed
                case 103:
                    isConnected = false;

                    GlobalContants.ISCONNECTED = isConnected;
                    GlobalContants.DEVICENAME = devicesName;

                    Toast.makeText(mContext, R.string.conn_closed, Toast.LENGTH_SHORT).show();

                    break;

                case 104:
                    isConnected = false;

                    break;
                default:
                    break;
            }

        }

    };
    /**
     * Builds mPrinter for the saved link type and opens it, or sets it to null when no saved
     * target is valid. Callers check mPrinter right after this returns, so any step that completes
     * later leaves them with the old value.
     */
    private void getStoredSetPrinter(){
        boolean result = false;
        try{
            result = getSaveState_printer1();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        if(result){
            if (interfaceType == 0) {

                try {
                    mPrinter = PrinterInstance.getPrinterInstance(mDevice,
                            mHandler);
                    mPrinter.openConnection();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (interfaceType == 1) {

                try {
                    doDiscovery();

                    UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

                    if (!deviceList.isEmpty()) {
                        mUSBDevice = deviceList
                                .get(lstSelectedCount);

                    }

                    if (mUSBDevice != null) {
                        if (mUsbManager.hasPermission(mUSBDevice)) {
                            mPrinter = PrinterInstance
                                    .getPrinterInstance(mContext,
                                            mUSBDevice, mHandler);
                            mPrinter.openConnection();

                        } else {


                            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
                                    new Intent(ACTION_USB_PERMISSION), 0);
                            IntentFilter usfilter = new IntentFilter(ACTION_USB_PERMISSION);
                            usfilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                            usfilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                            mContext.registerReceiver(mUsbReceiver, usfilter);
                            mUsbManager.requestPermission(mUSBDevice, mPermissionIntent);

                        }

                    } else {
                        // report connection failure
                        mHandler.obtainMessage(102)
                                .sendToTarget();
                        if (mPrinter != null) {
                            mPrinter.closeConnection();
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if (interfaceType == 2) {

                try {
                    // Network printers are opened on the fixed port 9100 and labelled "Net device"
                    // for GlobalContants.
                    int port = 9100;
                    devicesName = "Net device";
                    devicesAddress = PrefUtils.getWifiAddress(mContext,
                            "wifiaddress");
                    mPrinter = PrinterInstance.getPrinterInstance(
                            devicesAddress, port, mHandler);

                    if (mPrinter != null) {
                        // The connection is opened on a worker thread, and join makes the caller
                        // wait until that attempt finishes, so the printer is open or has failed
                        // before the caller prints.
                        Thread connectThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mPrinter.openConnection();
                            }
                        });
                        connectThread.start();
                        connectThread.join();

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }  else if (interfaceType == 3) {

                try {
                    // The serial path and baud rate come from preferences; a missing path makes
                    // the File constructor throw, which the catch absorbs.
                    int searial_baud_rate = PrefUtils.getInt(mContext,
                            "searial_path_boud_rate");
                    String searial_path = PrefUtils.getString(mContext,
                            "searial_path");
                    mPrinter = PrinterInstance.getPrinterInstance(new File(
                            searial_path), searial_baud_rate, 0,
                            mHandler);
                    mPrinter.openConnection();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }



        }
        else{
            mPrinter = null;
        }

    }

    //============Webview java script Functions======////////////////////
    public class MyJavaScriptInterface {
        final Context mContext;
        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void Print_TO_Printer_one(String URL) {
        }

        @JavascriptInterface
        public void Print_TO_Printer_two(String URL1) {


        }

        /**
         * Chooses the payment route from the Check_box setting: "one" opens Payment_Activity with
         * request 1000, "two" starts the card reader library's transaction screen with request
         * 1001, and any other value starts nothing. The helper opened here is closed at the end in
         * every case.
         */
        @JavascriptInterface
        public void emv_display(String edc_type,String trans,String amount,String Cash_back_amount,String Tip_amount,
                                       String clerk_id,String ecrref,String number) {

            DBHelper dbHelper = new DBHelper(MainActivity.this);
            String Vaule_1 = dbHelper.show_setting("name ='Check_box'");


            if (Vaule_1.equals("one")) {

                Intent intent = new Intent(getApplicationContext(), Payment_Activity.class);
                intent.putExtra("EDC_Type", edc_type);
                intent.putExtra("Trans_type",trans);
                intent.putExtra("Amount", amount);
                intent.putExtra("Cash_back_amount",Cash_back_amount);
                intent.putExtra("Tip_amount", Tip_amount);
                intent.putExtra("Clerk_ID", clerk_id);
                intent.putExtra("ECR_Ref", ecrref);
                intent.putExtra("Number", number);

                startActivityForResult(intent, 1000);

            }else if(Vaule_1.equals("two")){

                try {
                    @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date date = new Date();
                    sharedpreferences = getSharedPreferences("my_key", Context.MODE_PRIVATE);
                    //===========Transaction Amount==========================//
                    int  intEnterdAmt = Integer.parseInt(amount);
                    // amount arrives in cents
                    BigDecimal m = BigDecimal.valueOf(intEnterdAmt, 2);
                    //========Transation Intent===========================//
                    MposUi ui = MposUi.initialize(MainActivity.this, ProviderMode.LIVE, sharedpreferences.getString("identifier_key", "same_value").trim(), sharedpreferences.getString("secret_key", "same_value").trim());

                    TransactionParameters.Builder builder = new TransactionParameters.Builder();
                    // A trans value of exactly "RETURN" issues a refund; every other value
                    // charges. Both use USD, and the identifier is the local time as
                    // yyyyMMddHHmmss.
                    final TransactionParameters transactionParameters = ("RETURN".equals(trans) ? builder.refund(m, Currency.USD) : builder.charge(m, Currency.USD))
                            .subject("POS cart")
                            .customIdentifier(dateFormat.format(date))
                            .build();


                    final Intent transactionIntent = ui.createTransactionIntent(transactionParameters);
                    startActivityForResult(transactionIntent, 1001);
                }catch (NumberFormatException e){

                    e.printStackTrace();

                }

            }
            dbHelper.closeDb();


        }


        /**
         * Batch, Report and Manage use request code 1000, so whatever they return goes through
         * onActivityResult and is posted to the page as EMV_Respons JSON.
         */
        @JavascriptInterface
        public void Batch() {

            Intent intent = new Intent(getApplicationContext(), BatchActivity.class);

            startActivityForResult(intent, 1000);
        }


        @JavascriptInterface
        public void Report() {

            Intent intent = new Intent(getApplicationContext(), ReportActivity.class);

            startActivityForResult(intent, 1000);


        }


        @JavascriptInterface
        public void CommSetting() {

            Intent intent = new Intent(getApplicationContext(), Setting_Activity.class);

            // Settings opens with plain startActivity, so nothing is sent back to the page when it
            // closes.
            startActivity(intent);


        }

        //=======Manage==start==================///////////////////////////
        @JavascriptInterface
        public void Manage() {

            Intent intent = new Intent(getApplicationContext(), ManageActivity.class);

            startActivityForResult(intent, 1000);
        }



        //================Printer one==========////////////////

        @JavascriptInterface
        public void print_Printer_One(String contents, String filename) {

            // Works like print_Printer_One_sales for the page, except that it ignores
            // Constant.print_or_Not, takes no post-print action and does not finish the activity;
            // filename is not used, and failures are printed but not reported to the page.
            try {

                if (contents == null || contents.length() == 0) {


                } else {


                    if (PrinterInstance.mPrinter == null) {

                        getStoredSetPrinter();
                        if (mPrinter != null) {

                            mPrinter.printText(contents + "\r\n");



                        } else if (mPrinter == null) {




                        }


                    } else if (PrinterInstance.mPrinter != null) {


                        PrinterInstance.mPrinter.printText(contents + "\r\n");




                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //================Printer Two==========////////////////
        @JavascriptInterface
        public void print_Printer_Two(String contents1) {
            // A null launch intent means the order-print app is missing, so the call returns
            // without doing anything.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.Welrolix.POS.OrderPrint");
            if (launchIntent == null) {
                return;
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            launchIntent.putExtra("Printer_2_print",contents1);
            startActivity(launchIntent);

        }


        //================Printer one Setting==========////////////////
        @JavascriptInterface
        public void Setting_TO_Printer_one() {

            Intent intent = new Intent(getApplicationContext(), Printer_Setting_Activity.class);

            startActivity(intent);


        }

        @JavascriptInterface
        public void Setting_TO_Printer_two() {

            boolean app_status = appInstalledOrNot("com.Welrolix.POS.OrderPrint");

            if (app_status == true) {

                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.Welrolix.POS.OrderPrint");
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                // Sends a fixed marker value in Printer_2_print instead of ticket text; the
                // order-print app decides what to do with it.
                launchIntent.putExtra("Printer_2_print", "kulja_Setting");

                startActivity(launchIntent);
            }

        }
        //=====to go sales screen====///
        @JavascriptInterface
        public void Sales_screen(String api,String command,String username) {

            Intent intent=new Intent(MainActivity.this,home_activity.class);

            intent.putExtra("api",api);
            intent.putExtra("comman",command);
            intent.putExtra("username",username);


            startActivity(intent);

        }

    }


    /**
     * Shows a one-button alert whose OK button only dismisses it; it does not finish the activity
     * or change any state.
     */
    private void showAlertDialog(String msg) {
        final Simple_alert smd = new Simple_alert(this, false, true);
        final Button dialogokButton = smd.btnok;

        dialogokButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    smd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smd.showDialog(msg);
    }
    private static boolean isSameOrigin(String url, String base) {
        Uri target = Uri.parse(url);
        Uri origin = Uri.parse(base);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(origin.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(origin.getHost())
                && target.getPort() == origin.getPort();
    }

    //==============app installed or not method ======================///////////
    private boolean appInstalledOrNot(String uri) {
        // Asks PackageManager for the package by name; NameNotFoundException means it is not
        // installed, and any other exception propagates to the caller.
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

}
