/*
 * Main menu shown after login, with a side drawer and dashboard cards that open the invoicing,
 * payment, sync, settings and logout screens. `onCreate` reads `api` and `username` from the
 * launching intent's extras and forwards them to most screens it starts. `onCreate` also starts a
 * Play services location-settings check; when settings are satisfied, or after the resolution
 * dialog returns, `startLocationTracking` starts or restarts `LocationService` with the same two
 * values. Each `onResume` replaces a broadcast receiver that keeps `Constant.network_status`
 * current, and `Add_customer` reads that flag before it offers its form. Customer sync and
 * customer creation run as `AsyncTask`s that post to `Constant.api_v2` and write the replies into
 * `DBHelper`.
 */
package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.LocationService;
import com.Welrolix.invoice.Utility.LocationUtil;
import com.Welrolix.invoice.Utility.NetworkChange_receiver;
import com.Welrolix.invoice.Utility.PrefUtils;
import com.Welrolix.invoice.Utility.ServiceHandler;
import com.Welrolix.invoice.Utility.Simple_alert;
import com.Welrolix.invoice.Utility.Sliding;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the drawer, the dashboard cards and the dialogs it opens. It also holds the login values
 * `userName` and `api`, which the click handlers and background tasks read after `onCreate` has
 * filled them.
 */
public class home_activity extends Activity {

    /**
     * Drawer state shared by every instance because it is static: 0 means the drawer is hidden and
     * 1 means it is shown. The menu button toggles it, and each drawer entry that closes the
     * drawer sets it back to 0 so the next press opens it again.
     */
    private static int key = 0;
    /**
     * Entries of the sliding drawer. Each one gets its click handler in `onCreate`.
     */
    private LinearLayout dash, emv_settings, printer_setting, refund, sycn_data, sycn_custmer, layout_sale_summary, logout, diagnostics, layout_expenseSetting, layout_sale_log, layout_changepin, layout_logout;
    Button InvoiceOnly, InvoicenPay, AddCustomer;
    CardView crdInvoiceOnly, crdInvoicenPay, crdAddCustomer;
    /**
     * Filled from the intent extras in `onCreate`. The expense-setting branches of the payment
     * cards refresh them from the bundle before `showAlertDialog(msg, 1)` reads them. They are
     * passed on to other activities and to `LocationService`.
     */
    String userName, api;
    /**
     * Kept in a field rather than a local so that `Add_custmoer.onPostExecute` can close the form
     * once the server reports success.
     */
    Dialog add_customer;
    /**
     * Shared by `GetCustomerListbyMobile`. `Add_custmoer` builds its own `ServiceHandler` instead.
     */
    private ServiceHandler objService;
    /**
     * Pattern "#0.00" always gives at least one integer digit, exactly two decimals and no
     * grouping, so 0.5 prints "0.50" and 1234.5 prints "1234.50".
     */
    private NumberFormat formatter;
    private DBHelper dbHelper;
    /**
     * A field so that the OK button's listener, built inside the click handler, can dismiss the
     * dialog. Each summary click replaces it with a new dialog.
     */
    private Dialog summary_dialog;
    Bundle bndl;
    Sliding popup_drawer;
    /**
     * Replaced on every `onResume` and unregistered there and in `onDestroy`, so at most one
     * receiver from this instance is registered at a time.
     */
    NetworkChange_receiver netcheck;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // `unregisterReceiver` throws when the receiver is not registered. Any exception here
            // is ignored, so teardown goes on whether or not a receiver was ever set.
            unregisterReceiver(netcheck);
        } catch (Exception e) {

        }
    }


    // on back pressed
    public void onBackPressed() {
        // On API 11 and later the builder is wrapped in the Holo light dialog theme. Older devices
        // get the activity's own theme.
        AlertDialog.Builder alert;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            alert = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        else
            alert = new AlertDialog.Builder(this);
        // No passes a null listener, so it only closes the dialog. Yes sends the user to the
        // launcher, finishes this activity and then ends the whole process.
        alert.setTitle("Close Application ?").setMessage("Are you sure you want to exit?")
                .setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // `ACTION_MAIN` with `CATEGORY_HOME` opens the device home screen. It needs
                // `FLAG_ACTIVITY_NEW_TASK` because it runs in another task.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                home_activity.this.finish();
                // `System.exit(0)` ends the process, so static state such as `key` and the
                // `Constant` network flags starts fresh on the next launch.
                System.exit(0);
            }
        }).create().show();
    }


    protected void onResume() {
        super.onResume();
        // Listens both for the app's own "NETCHECK" broadcast and for the system connectivity
        // change broadcast, so one receiver handles both sources.
        IntentFilter intentFilter = new IntentFilter("NETCHECK");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Any receiver from an earlier resume is unregistered before a new one is built.
        try {
            // The receiver built by an earlier resume is removed before a new one takes its place.
            // Without this, every resume would add one more registered receiver.
            unregisterReceiver(netcheck);
        } catch (Exception e) {

        }
        netcheck = new NetworkChange_receiver() {
            public void onReceive(Context arg0, Intent intent) {
                // The app's "NETCHECK" broadcast is read through its "message" extra, where
                // "CONNECTED" means online and any other text means offline. A broadcast without
                // that extra is treated as the system one and its "networkInfo" parcel is read
                // instead.
                Bundle b = intent.getExtras();
                String message = b.getString("message");
                if (message != null) {
                    if (message.equals("CONNECTED")) {
                        // `Add_customer` reads this flag and refuses to open the form when it and
                        // `network_status_first` are both false.
                        Constant.network_status = true;
                    } else {
                        Constant.network_status = false;
                    }
                } else {
                    // `NetworkInfo.State` names compare as text, so only "CONNECTED" sets the
                    // flag. "CONNECTING", "DISCONNECTED" and the other states all clear it.
                    if (((NetworkInfo) b.get("networkInfo")).getState().toString().equals("CONNECTED")) {
                        Constant.network_status = true;
                    } else {
                        Constant.network_status = false;
                    }
                }
            }
        };
        // Registered during `onResume` and only removed on the next resume or in `onDestroy`, so
        // updates keep arriving while the activity is paused.
        this.registerReceiver(netcheck, intentFilter);
    }


    // on  create
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_activity);
        objService = new ServiceHandler();
        InvoiceOnly = (Button) findViewById(R.id.bt_create_invoice);
        InvoicenPay = (Button) findViewById(R.id.bt_invoice_pay);
        AddCustomer = (Button) findViewById(R.id.bt_add_custmor);
        crdInvoiceOnly = (CardView) findViewById(R.id.crd_create_invoice);
        crdInvoicenPay = (CardView) findViewById(R.id.crd_invoice_pay);
        crdAddCustomer = (CardView) findViewById(R.id.crd_add_custmor);
        Button btnexpense = (Button) findViewById(R.id.bt_orderTracker);
        Button btnpropayment = (Button) findViewById(R.id.bt_pro_payment);
        Button btnpaybill = (Button) findViewById(R.id.bt_paybill);
        CardView crd_orderTracker = (CardView) findViewById(R.id.crd_orderTracker);
        CardView crd_pro_payment = (CardView) findViewById(R.id.crd_pro_payment);
        CardView crd_paybill = (CardView) findViewById(R.id.crd_paybill);
        // Used only for the sale summary amounts.
        formatter = new DecimalFormat("#0.00");
        dbHelper = new DBHelper(home_activity.this);
        popup_drawer = (Sliding) findViewById(R.id.sliding_1);
        // The drawer always starts hidden in a new instance, and the static key is reset to match.
        key = 0;
        popup_drawer.setVisibility(View.GONE);
        // The launching intent must carry extras. With none, `getExtras` returns null and the
        // `getString` call below throws before the screen is wired.
        Bundle bundle = getIntent().getExtras();
        userName = bundle.getString("username");
        api = bundle.getString("api");

        // The check runs asynchronously. `LocationService` starts only from its success callback
        // or from `onActivityResult`, not at this point.
        setupLocationSetting();
        ImageView btn_nevigation = (ImageView) findViewById(R.id.show_nevigation_drawer);
        // Toggle driven by the static `key`: a press while it is 0 shows the drawer and stores 1,
        // and the next press hides it and stores 0.
        btn_nevigation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (key == 0) {
                    key = 1;
                    popup_drawer.setVisibility(View.VISIBLE);
                } else if (key == 1) {
                    key = 0;
                    popup_drawer.setVisibility(View.GONE);
                }
            }
        });
        dash = (LinearLayout) findViewById(R.id.layout_dashbord);
        emv_settings = (LinearLayout) findViewById(R.id.layout_Emv_Settings);
        printer_setting = (LinearLayout) findViewById(R.id.layout_printer_Settings);
        refund = (LinearLayout) findViewById(R.id.layout_refund);
        sycn_data = (LinearLayout) findViewById(R.id.layout_data_sync);
        sycn_custmer = (LinearLayout) findViewById(R.id.layout_custmer_sync);
        layout_sale_summary = (LinearLayout) findViewById(R.id.layout_sale_summary);
        layout_sale_log = (LinearLayout) findViewById(R.id.layout_sale_log);
        layout_expenseSetting = (LinearLayout) findViewById(R.id.layout_expenseSetting);
        layout_changepin = (LinearLayout) findViewById(R.id.layout_changepin);
        layout_logout = (LinearLayout) findViewById(R.id.layout_logout);
        diagnostics = (LinearLayout) findViewById(R.id.layout_diagnostics);
        // Starts a fresh copy of this activity with `NEW_TASK` and `CLEAR_TASK`. The old task,
        // this instance included, is cleared, and the four login extras are copied across so the
        // new `onCreate` finds them.
        dash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    Intent intent = new Intent(home_activity.this, home_activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("api", bundle.getString("api"));
                    intent.putExtra("username", bundle.getString("username"));
                    intent.putExtra("useremail", bundle.getString("useremail"));
                    intent.putExtra("companyemail", bundle.getString("companyemail"));
                    startActivity(intent);
                }

            }
        });
        // The settings screens need no login extras. The drawer is closed and `key` reset so that
        // returning here shows the plain dashboard.
        emv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(home_activity.this, Setting_Activity.class);
                startActivity(intent);
                key = 0;
                popup_drawer.setVisibility(View.GONE);
            }
        });
        printer_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(home_activity.this, Printer_Setting_Activity.class);
                startActivity(intent);
                key = 0;
                popup_drawer.setVisibility(View.GONE);
            }
        });
        refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        sycn_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built as in `showConfirmDialog`. The yes and no buttons are wired here because
                // the matching branch there shows the dialog without a yes action.
                final Simple_alert smd = new Simple_alert(home_activity.this, true, false);
                smd.showDialog("Do you want to refresh data");
                Button dialogYesButton = smd.btnyes;
                dialogYesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // `Sync_Activity` gets the login values plus the command string under the
                        // extra "comman". The same key and value are sent to `Diagnostics` and
                        // `Sales_Activity`.
                        Intent intent = new Intent(home_activity.this, Sync_Activity.class);
                        intent.putExtra("api", api);
                        intent.putExtra("comman", "listitemsbylimit");
                        intent.putExtra("username", userName);
                        startActivity(intent);
                        smd.dismiss();

                    }
                });
                Button dialogNoButton = smd.btnno;
                dialogNoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            smd.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Runs as soon as the confirmation opens, not when it is answered, so the drawer
                // is already closed behind the dialog.
                key = 0;
                popup_drawer.setVisibility(View.GONE);
            }
        });
        sycn_custmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exact text selects the sync-customer branch in `showConfirmDialog`, so the
                // two strings must stay identical.
                showConfirmDialog("Do you want to sync custmer", "");
                key = 0;
                popup_drawer.setVisibility(View.GONE);
            }
        });

        layout_sale_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed folder under external storage where the summary file is looked up. Reading
                // it may need storage permission on the device.
                String RECEIPT_FOLDRER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";
                key = 0;
                popup_drawer.setVisibility(View.GONE);
                // Indexed by `Calendar.MONTH`, which counts from 0, so January maps to index 0 and
                // December to index 11.
                String[] month_1 = new String[12];
                month_1[0] = "Jan";
                month_1[1] = "Feb";
                month_1[2] = "March";
                month_1[3] = "April";
                month_1[4] = "May";
                month_1[5] = "June";
                month_1[6] = "July";
                month_1[7] = "Aug";
                month_1[8] = "Sept";
                month_1[9] = "Oct";
                month_1[10] = "Nov";
                month_1[11] = "Dec";
                Calendar c = Calendar.getInstance();
                // Builds the header as month name, two spaces, day of month, two spaces and year
                // from the device clock.
                String datestring = "" + (month_1[c.get(Calendar.MONTH)] + "  " + String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "  " + String.valueOf(c.get(Calendar.YEAR)));
                summary_dialog = new Dialog(home_activity.this);
                // No title bar and a transparent window background, so only the
                // `summary_display_aleart` layout is visible.
                summary_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                summary_dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                summary_dialog.setContentView(R.layout.summary_display_aleart);
                TextView cash_count = (TextView) summary_dialog.findViewById(R.id.tv_cash_count);
                TextView cash_amount = (TextView) summary_dialog.findViewById(R.id.tv_cash_amt);
                TextView card_amount = (TextView) summary_dialog.findViewById(R.id.tv_card_amount);
                TextView card_count = (TextView) summary_dialog.findViewById(R.id.tv_card_count);
                TextView gift_amount = (TextView) summary_dialog.findViewById(R.id.tv_gift_amount);
                TextView gift_count = (TextView) summary_dialog.findViewById(R.id.tv_gift_count);
                TextView total_count = (TextView) summary_dialog.findViewById(R.id.tv_total_count);
                TextView total_amount = (TextView) summary_dialog.findViewById(R.id.tv_total_amount);
                TextView tv_date = (TextView) summary_dialog.findViewById(R.id.tv_date);
                TextView unpaid_count = (TextView) summary_dialog.findViewById(R.id.tv_unpaid_count);
                TextView unpaid_amount = (TextView) summary_dialog.findViewById(R.id.tv_unpaid_amount);
                TextView cheque_count = (TextView) summary_dialog.findViewById(R.id.tv_cheque_count);
                TextView cheque_amt = (TextView) summary_dialog.findViewById(R.id.tv_cheque_amt);
                Button dialog_summary_ok = (Button) summary_dialog.findViewById(R.id.dialog_summary_ok);
                dialog_summary_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        summary_dialog.dismiss();

                    }
                });
                File path = new File(RECEIPT_FOLDRER_PATH);
                // Only a file named exactly "Summary.summary" in that folder is read.
                File tempFile_1 = new File(path, "Summary.summary");
                tv_date.setText(datestring);

                try {
                    // The existence check stops a missing folder from reaching `listFiles`. The
                    // listing is then filtered back to the same name, which has the same effect as
                    // reading `tempFile_1` directly.
                    if (tempFile_1.exists()) {
                        File[] file_list = path.listFiles();
                        for (File summary_file : file_list) {
                            if (!summary_file.isFile()) continue;
                            if (summary_file.getName().equals("Summary.summary")) {
                                // Only the first line is read, so the whole JSON object must be on
                                // one line. The reader is closed in `finally` even when `readLine`
                                // throws.
                                BufferedReader br = new BufferedReader(new FileReader(summary_file));
                                String summary;
                                try {
                                    summary = br.readLine();
                                } finally {
                                    br.close();
                                }
                                // Expected shape is an object with a "summary" array of entry
                                // objects. A missing key or bad JSON jumps to the `JSONException`
                                // handler, and the dialog still opens.
                                JSONObject jsonObject1 = new JSONObject(summary);
                                JSONArray jsonArray = jsonObject1.getJSONArray("summary");
                                int Counter = 1;
                                try {
                                    for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i1);
                                        // Both sides go through `yyyyMMdd`, so only the calendar
                                        // day is compared and the time of day is dropped. The
                                        // first entry whose date is not today stops the loop, and
                                        // later entries are never read even if they are dated
                                        // today. Entries without "date" are not filtered.
                                        if (jsonObject.has("date")) {                   // we are first checking if date is available or not
                                            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                            Date date = new Date();
                                            if (dateFormat.parse(dateFormat.format(date)).compareTo(dateFormat.parse(jsonObject.getString("date"))) != 0)
                                                break;
                                        }
                                        if (jsonObject.has("Counter"))
                                            Counter = Counter + jsonObject.getInt("Counter");

                                        // Each present key overwrites its view, so when several of
                                        // today's entries are read, the last one read decides what
                                        // is shown.
                                        if (jsonObject.has("Gift_amount"))
                                            gift_amount.setText(formatter.format(jsonObject.getDouble("Gift_amount")));

                                        if (jsonObject.has("gift_count"))
                                            gift_count.setText(jsonObject.getString("gift_count"));

                                        if (jsonObject.has("card_count"))
                                            card_count.setText(jsonObject.getString("card_count"));

                                        if (jsonObject.has("cash_count"))
                                            cash_count.setText(jsonObject.getString("cash_count"));

                                        if (jsonObject.has("Cash_amount"))
                                            cash_amount.setText(formatter.format(jsonObject.getDouble("Cash_amount")));

                                        if (jsonObject.has("Card_amount"))
                                            card_amount.setText(formatter.format(jsonObject.getDouble("Card_amount")));

                                        if (jsonObject.has("unpaid_count"))
                                            unpaid_count.setText(jsonObject.getString("unpaid_count"));

                                        if (jsonObject.has("Unpaid_amount"))
                                            unpaid_amount.setText(formatter.format(jsonObject.getDouble("Unpaid_amount")));

                                        if (jsonObject.has("cheque_count"))
                                            cheque_count.setText(jsonObject.getString("cheque_count"));

                                        if (jsonObject.has("cheque_amount"))
                                            cheque_amt.setText(formatter.format(jsonObject.getDouble("cheque_amount")));

                                        // Unlike the checks above, this line needs all five amount
                                        // keys. For card 10, cash 5.5, gift 0, unpaid 2 and cheque
                                        // 0 it shows "17.50". If any key is missing, `getDouble`
                                        // throws and control leaves the loop for the outer
                                        // `JSONException` handler.
                                        total_amount.setText(formatter.format(jsonObject.getDouble("Card_amount") + jsonObject.getDouble("Cash_amount") + jsonObject.getDouble("Gift_amount") + jsonObject.getDouble("Unpaid_amount") + jsonObject.getDouble("cheque_amount")));
                                        // Same rule for counts. Card 3, cash 2, gift 0, unpaid 1
                                        // and cheque 0 show "6", and a missing count key ends
                                        // processing the same way.
                                        total_count.setText(String.valueOf(jsonObject.getInt("card_count") + jsonObject.getInt("cash_count") + jsonObject.getInt("gift_count") + jsonObject.getInt("unpaid_count") + jsonObject.getInt("cheque_count")));
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shown on every path, including a missing file or a failed parse, with whatever
                // values had been set by then.
                summary_dialog.show();
            }
        });
        layout_sale_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(home_activity.this, Logview_activity.class);
                startActivity(intent);
            }
        });

        layout_expenseSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(home_activity.this, ExpensensSettingsActivity.class);
                i.putExtra("api", api);
                i.putExtra("username", userName);
                startActivity(i);
            }
        });

        layout_changepin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(home_activity.this, PinSettingsActivity.class);
                startActivity(i);
            }
        });

        // `showAlertDialog(String)` runs its logout branch only for this exact message text, so
        // the two strings must match.
        layout_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setString(getApplicationContext(), "Isuserlogged", "false");
                showAlertDialog("Do you want to Logout..!");

            }
        });


        diagnostics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(home_activity.this, Diagnostics.class);
                intent.putExtra("api", api);
                intent.putExtra("comman", "listitemsbylimit");
                intent.putExtra("username", userName);
                startActivity(intent);
            }
        });
        // Opens `ProductPayment` only when the "expSettings" preferences hold a non-empty
        // "Currency"; a missing key also reads as "". Otherwise `userName` and `api` are refreshed
        // first, because the flag-1 alert builds its `ExpensensSettingsActivity` intent from those
        // fields.
        crd_pro_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    SharedPreferences sp = getSharedPreferences("expSettings", Context.MODE_PRIVATE);
                    String currency = sp.getString("Currency", "");
                    if (currency.equals("")) {
                        userName = bundle.getString("username");
                        api = bundle.getString("api");
                        showAlertDialog("Default Expense settings not found,Click OK to continue to expense settings", 1);
                    } else {
                        Intent intent = new Intent(home_activity.this, ProductPayment.class);
                        intent.putExtra("username", bundle.getString("username"));
                        intent.putExtra("api", bundle.getString("api"));
                        intent.putExtra("useremail", bundle.getString("useremail"));
                        intent.putExtra("companyemail", bundle.getString("companyemail"));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(home_activity.this, ProductPayment.class);
                    intent.putExtra("username", userName);
                    intent.putExtra("api", api);
                    startActivity(intent);
                }
            }
        });

        // Same currency gate as the product payment card, but the destination is `PayBills`. Both
        // cards send the user to the same expense settings screen when the currency is unset.
        crd_paybill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    SharedPreferences sp = getSharedPreferences("expSettings", Context.MODE_PRIVATE);
                    String currency = sp.getString("Currency", "");
                    if (currency.equals("")) {
                        userName = bundle.getString("username");
                        api = bundle.getString("api");
                        showAlertDialog("Default Expense settings not found,Click OK to continue to expense settings", 1);
                    } else {
                        Intent intent = new Intent(home_activity.this, PayBills.class);
                        intent.putExtra("username", bundle.getString("username"));
                        intent.putExtra("api", bundle.getString("api"));
                        intent.putExtra("useremail", bundle.getString("useremail"));
                        intent.putExtra("companyemail", bundle.getString("companyemail"));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(home_activity.this, PayBills.class);
                    intent.putExtra("username", userName);
                    intent.putExtra("api", api);
                    startActivity(intent);

                }
            }
        });

        // Sends the field values, not the bundle, so a value refreshed by the payment cards is
        // what `OrderTracking` receives.
        crd_orderTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent orderintent = new Intent(home_activity.this, OrderTracking.class);
                orderintent.putExtra("api", api);
                orderintent.putExtra("username", userName);
                startActivity(orderintent);
            }
        });


        if (getIntent().getExtras() != null) {
            bndl = getIntent().getExtras();
        }
        // `Sales_Activity` is told the mode through the "action" extra. This card sends
        // "INVOICE_ONLY" and leaves this activity on the back stack.
        crdInvoiceOnly.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    Intent intent = new Intent(home_activity.this, Sales_Activity.class);
                    intent.putExtra("action", "INVOICE_ONLY");
                    intent.putExtra("api", bundle.getString("api"));
                    intent.putExtra("username", bundle.getString("username"));
                    intent.putExtra("useremail", bundle.getString("useremail"));
                    intent.putExtra("companyemail", bundle.getString("companyemail"));
                    intent.putExtra("comman", "listitemsbylimit");
                    startActivity(intent);
                }

            }
        });
        // Same extras as invoice-only but with "INVOICE_AND_PAY". It also finishes this activity,
        // so leaving `Sales_Activity` does not come back to this instance.
        crdInvoicenPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    Intent intent = new Intent(home_activity.this, Sales_Activity.class);
                    intent.putExtra("action", "INVOICE_AND_PAY");
                    intent.putExtra("api", bundle.getString("api"));
                    intent.putExtra("username", bundle.getString("username"));
                    intent.putExtra("useremail", bundle.getString("useremail"));
                    intent.putExtra("companyemail", bundle.getString("companyemail"));
                    intent.putExtra("comman", "listitemsbylimit");
                    startActivity(intent);
                    finish();
                }

            }
        });
        // The form reads `api` and the user name from the intent bundle, not from the fields.
        crdAddCustomer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    Add_customer(bundle.getString("api"), bundle.getString("username"));
                }
            }
        });
    }

    /**
     * If `LocationService` is not running it is started with the login extras. If it is running it
     * is stopped and started again, so a new `api` or user name reaches it through the fresh start
     * intent.
     */
    private void startLocationTracking() {
        if (!LocationUtil.isServiceRunning(this, LocationService.class)) {
            Intent intent1 = new Intent(this, LocationService.class);
            intent1.putExtra("api", api);
            intent1.putExtra("username", userName);
            startService(intent1);
        } else {
            // restart the already running service
            Intent intent = new Intent(this, LocationService.class);
            stopService(intent);
            try {
                // Blocks the calling thread, here the main thread, for one second between stop and
                // start, which leaves time for the stop to go through before the next start is
                // queued.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent startintent = new Intent(this, LocationService.class);
            startintent.putExtra("api", api);
            startintent.putExtra("username", userName);
            startService(startintent);

        }
    }

    /**
     * Asks Play services whether device settings allow high-accuracy updates every 10 s, no faster
     * than every 5 s, after at least 5 m of movement. `setAlwaysShow(true)` asks for the
     * enable-location dialog to be offered whenever settings fall short.
     */
    private void setupLocationSetting() {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setSmallestDisplacement(5);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);

        // The listeners are tied to this activity, so they are dropped when it stops and do not
        // fire into a stopped screen.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                startLocationTracking();
            }
        });

        task.addOnCompleteListener(this, new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {

            }
        });

        // Only a `ResolvableApiException` leads to the system dialog. Any other failure is ignored
        // and tracking is not started from here.
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Request code 1205 is the value `onActivityResult` matches before it
                        // starts tracking.
                        resolvable.startResolutionForResult(home_activity.this, 1205);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Toast.makeText(home_activity.this, "TESTSETSETSETSETSE" + sendEx.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // `resultCode` is not checked, so tracking starts after the settings dialog whether the
        // user accepted or declined it.
        if (requestCode == 1205) {
            startLocationTracking();
        }
    }
    // function to check GPS enabled

    public void gpsStatusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (hasGPSDevice(home_activity.this)) {
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                buildAlertMessageNoGps();
            }
        } else if (hasNetworkLocationProvider(home_activity.this)) {
            if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                buildAlertMessageNoGps();
            }
        } else if (hasPassiveLocationProvider(home_activity.this)) {
            if (!manager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                buildAlertMessageNoGps();
            }
        }
    }

    /**
     * The three `has…` helpers differ only in the provider name. Each returns false when there is
     * no `LocationManager` or no provider list, and `contains` decides otherwise.
     */
    private boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;

        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    private boolean hasNetworkLocationProvider(Context context) {
        final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;

        return providers.contains(LocationManager.NETWORK_PROVIDER);
    }

    private boolean hasPassiveLocationProvider(Context context) {
        final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;

        return providers.contains(LocationManager.PASSIVE_PROVIDER);
    }

    /**
     * Back cannot dismiss the dialog because of `setCancelable(false)`. Its only button, Yes,
     * closes it and opens the system location settings, and nothing here re-checks the setting
     * afterwards.
     */
    private void buildAlertMessageNoGps() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        else
            builder = new AlertDialog.Builder(this);

        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    // Add Customer dialog

    private void Add_customer(final String api, final String uername) {
        if (Constant.network_status | Constant.network_status_first) {
            add_customer = new Dialog(home_activity.this);
            add_customer.requestWindowFeature(Window.FEATURE_NO_TITLE);
            add_customer.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            add_customer.setContentView(R.layout.add_customer);
            TextView tv = (TextView) add_customer.findViewById(R.id.dgtitle);
            tv.setText("Add Customer");
            final EditText cust_name = (EditText) add_customer.findViewById(R.id.et_custname);
            final EditText cust_email = (EditText) add_customer.findViewById(R.id.et_custemail);
            final EditText cust_phone = (EditText) add_customer.findViewById(R.id.et_cust_phone);
            final EditText street1 = (EditText) add_customer.findViewById(R.id.et_Street1);
            final EditText street2 = (EditText) add_customer.findViewById(R.id.et_Street2);
            final EditText cityname = (EditText) add_customer.findViewById(R.id.et_CityName);
            final EditText statename = (EditText) add_customer.findViewById(R.id.et_Statename);
            final EditText zipcode = (EditText) add_customer.findViewById(R.id.et_ZipCode);
            final Spinner CountryName = (Spinner) add_customer.findViewById(R.id.et_CountryName);
            // Country names come from the local database. The spinner needs at least one entry,
            // since `getSelectedItem()` on submit is only non-null when something is selected.
            DBHelper dbHelper = new DBHelper(home_activity.this);
            String[] sp_item = dbHelper.GetCountries();
            ArrayAdapter arrayAdapter1 = new ArrayAdapter(this, R.layout.spinner_item, sp_item);
            CountryName.setAdapter(arrayAdapter1);
            arrayAdapter1.notifyDataSetChanged();
            Button submit = (Button) add_customer.findViewById(R.id.bt_addcust_save);
            submit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both checks always run, so a blank name together with blank email and phone
                    // opens two alert dialogs one after the other. Either email or phone alone is
                    // enough.
                    Boolean flag = false;
                    if (cust_name.getText().toString().equals("")) {
                        showAlertDialog("Please Enter Customer Name", 0);
                        flag = true;
                    }
                    if (cust_email.getText().toString().equals("") && cust_phone.getText().toString().equals("")) {
                        showAlertDialog("Please Enter Customer either Email id or Phone number", 0);
                        flag = true;
                    }
                    if (!flag) {
                        // The background upload is started first and the form is cleared
                        // immediately after, before any reply. The dialog stays open with blank
                        // fields until a "Success" reply dismisses it.
                        new Add_custmoer(cust_name.getText().toString(), cust_email.getText().toString(), cust_phone.getText().toString(), street1.getText().toString(), street2.getText().toString(), statename.getText().toString(), cityname.getText().toString(), zipcode.getText().toString(), CountryName.getSelectedItem().toString(), api, uername).execute();
                        cust_name.setText("");
                        cust_email.setText("");
                        cust_phone.setText("");
                        street1.setText("");
                        street2.setText("");
                        statename.setText("");
                        cityname.setText("");
                        zipcode.setText("");
                        // Puts the country spinner back to the first item, ready for another
                        // entry.
                        CountryName.setSelection(0);
                    }
                }
            });
            add_customer.show();
        } else {
            // The form is never shown without network, so no request is queued while offline.
            Toast.makeText(home_activity.this, "Add Customer need active internet connection. Please check your Internet Connection and then try !", Toast.LENGTH_LONG).show();
        }
    }

    // Async task for adding a customer
    public class Add_custmoer extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        final String name;
        String email;
        String phone;
        String Street1;
        String Street2;
        String Statename;
        String Cityname;
        String zipcode;
        String countryname;
        String api;
        String username;

        /**
         * The parameter order is name, email, phone, street 1, street 2, state, city, zip,
         * country, `api`, user. The caller passes state before city to match.
         */
        public Add_custmoer(String name, String email, String phone, String Stree1, String Street2, String StateName, String CityName, String ZipCode, String CountryName, String api, String username) {
            this.name = name;
            this.email = email;
            this.phone = phone;
            this.Street1 = Stree1;
            this.Street2 = Street2;
            this.Statename = StateName;
            this.Cityname = CityName;
            this.zipcode = ZipCode;
            this.countryname = CountryName;
            this.api = api;
            this.username = username;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // `setCanceledOnTouchOutside(false)` stops taps outside from closing the dialog, which
            // stays until `onPostExecute` dismisses it.
            progressDialog = new ProgressDialog(home_activity.this);
            progressDialog.setMessage("Loading... ");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Stays "" if building the request or the call throws, and `onPostExecute` treats ""
            // as failure.
            String result = "";
            try {
                HashMap<String, String> parameterToSend = new HashMap<String, String>();
                parameterToSend.put("api", api);
                parameterToSend.put("command", "addcustomer");
                parameterToSend.put("customerName", name);
                // A blank email or phone is sent as "na". The field itself is overwritten, so the
                // same "na" is what `onPostExecute` stores in the local database, for example a
                // customer with no phone gets cust_phone "na".
                if (email.equals(""))
                    email = "na";
                parameterToSend.put("customerEmail", email);
                if (phone.equals(""))
                    phone = "na";
                parameterToSend.put("customerPhone", phone);
                parameterToSend.put("customerStreet1", Street1);
                parameterToSend.put("customerStreet2", Street2);
                parameterToSend.put("customerCity", Cityname);
                parameterToSend.put("customerState", Statename);
                parameterToSend.put("customerZipcode", zipcode);
                parameterToSend.put("customerCountry", countryname);
                parameterToSend.put("user", username);
                ServiceHandler objService = new ServiceHandler();

                // Runs on the background thread, so the network call does not block the UI. The
                // whole map goes to `Constant.api_v2` through a fresh `ServiceHandler`.
                result = objService.makeServiceCall(Constant.api_v2, parameterToSend);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // A reply is expected as `{"data":{"Status":…, "message":…, "data":{"customerCode":…,
            // "customerName":…}}}`. Any other "Status" value only closes the progress dialog and
            // leaves the now blank form open without a message.
            if (!s.equals("")) {
                try {
                    // Closed before parsing, so a malformed reply that throws below still removes
                    // the progress dialog.
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject = jsonObject.getJSONObject("data");
                    if (jsonObject.getString("Status").equals("Success")) {
                        add_customer.dismiss();
                        DBHelper dbcust = new DBHelper(home_activity.this);

                        ContentValues values = new ContentValues();
                        // The local row takes the code and name from the server reply but the
                        // email and phone from this task, including any "na" substitutes.
                        values.put("cust_code", jsonObject.getJSONObject("data").getString("customerCode").toString());
                        values.put("cust_Name", jsonObject.getJSONObject("data").getString("customerName").toString());
                        values.put("cust_Email", email);
                        values.put("cust_phone", phone);
                        dbcust.insertCustomer(values);
                        // Passing 0 selects the plain-dismiss branch of the two-argument
                        // `showAlertDialog`.
                        showAlertDialog(jsonObject.getString("message"), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                progressDialog.dismiss();
                // An empty result covers both a failed call and an empty response body.
                showAlertDialog("Something Went Wrong,try again later", 0);
            }
        }
    }


    /**
     * Single-button alert. Only the exact logout text makes OK clear the "Isuserlogged"
     * preference, open `Splash_Activity` and finish this activity. Any other text just closes the
     * alert.
     */
    private void showAlertDialog(final String msg) {
        final Simple_alert smd = new Simple_alert(home_activity.this, false, true);
        Button dialogokButton = smd.btnok;
        dialogokButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (msg.equals("Do you want to Logout..!")) {
                        PrefUtils.setString(getApplicationContext(), "Isuserlogged", "false");
                        startActivity(new Intent(home_activity.this, Splash_Activity.class));
                        smd.dismiss();
                        // Finishing after starting the splash screen removes this menu from the
                        // back stack, so Back from the splash screen does not return to it.
                        home_activity.this.finish();
                    } else {
                        smd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smd.showDialog(msg);
    }


    /**
     * Single-button alert whose OK action depends on `flag`. 1 opens `ExpensensSettingsActivity`
     * with the current `userName` and `api` fields and "key" set to "productpayment". Any other
     * value, such as the 0 used for plain messages, only closes the alert.
     */
    private void showAlertDialog(final String msg, final int flag) {
        final Simple_alert smd = new Simple_alert(home_activity.this, false, true);
        Button dialogokButton = smd.btnok;
        dialogokButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (flag == 1) {
                        Intent intent = new Intent(home_activity.this, ExpensensSettingsActivity.class);
                        intent.putExtra("username", userName);
                        intent.putExtra("api", api);
                        intent.putExtra("key", "productpayment");
                        startActivity(intent);
                        smd.dismiss();
                    } else {
                        smd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smd.showDialog(msg);
    }

    private void showlogoutAlertDialog(final String msg) {
        final Simple_alert smd = new Simple_alert(home_activity.this, true, false);
        Button dialogokButton = smd.btnyes;
        dialogokButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (msg.equals("Do you want to Logout..!")) {
                        PrefUtils.setString(getApplicationContext(), "Isuserlogged", "false");
                        startActivity(new Intent(home_activity.this, Splash_Activity.class));
                        smd.dismiss();
                        home_activity.this.finish();
                    } else {
                        smd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Button dialognoButton = smd.btnno;
        dialognoButton.setOnClickListener(new OnClickListener() {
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

    /**
     * Chooses the dialog by exact message text, and `flag` is not read. The text sent from the
     * customer-sync drawer entry selects the branch below.
     */
    private void showConfirmDialog(final String msg, String flag) {
        if (msg.equals("Do You Want to Make Invoice") || msg.equals("Do you want to refresh data")) {
            final Simple_alert smd = new Simple_alert(home_activity.this, true, false);
            smd.showDialog(msg);
            Button btnyes = smd.btnyes;
        } else if (msg.equals("Do you want to sync custmer")) {
            final Simple_alert smd = new Simple_alert(home_activity.this, true, false);
            smd.showDialog(msg);
            Button dialogYesButton = smd.btnyes;
            dialogYesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        smd.dismiss();
                        dbHelper.Delete_All("cust");
                        // An empty phone is sent as the "phone" parameter of the debtor list
                        // command.
                        new GetCustomerListbyMobile("").execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Button dialogNoButton = smd.btnno;
            dialogNoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        smd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (msg.equals("Please check printer..!!")) {
        }
    }

    public class GetBankAccount extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("command", "bankaccountlist");
            hashMap.put("api", "");
            hashMap.put("username", "");
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res != null) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject != null) {
                        if (jsonObject.getString("Status").equals("Success")) {
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("bankaccountlist");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                jsonObject2.getString("bankaccountCode");
                                jsonObject2.getString("bankaccountName");
                                jsonObject2.getString("bankaccountNumber");
                            }
                            jsonObject.getString("message");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class PaymentType extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("command", "paymenttypelist");
            hashMap.put("api", "");
            hashMap.put("username", "");
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res != null) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject != null) {
                        if (jsonObject.getString("Status").equals("Success")) {
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("paymenttypelist");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                jsonObject2.getString("paymenttypeID");
                                jsonObject2.getString("paymenttypeName");
                            }
                            jsonObject.getString("message");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the customer list for the given phone and hands the raw reply text to
     * `dbHelper.insert_Customer_db`. It uses the activity's shared `objService` and `api` field.
     */
    private class GetCustomerListbyMobile extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        String phone = "";

        private GetCustomerListbyMobile(String phone) {
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks touches outside until `onPostExecute` closes it on either path.
            progressDialog = new ProgressDialog(home_activity.this);
            progressDialog.setMessage("Loading... ");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Left as "" if the call throws, which `onPostExecute` reports as failure.
            String result = "";
            try {
                HashMap<String, String> parameterToSend = new HashMap<String, String>();
                parameterToSend.put("api", api);
                parameterToSend.put("command", "getDebtorsListbyMobile");
                parameterToSend.put("phone", phone);
                result = objService.makeServiceCall(Constant.api_v2, parameterToSend);
            } catch (Exception e) {
                e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String res) {
            // A non-empty reply is stored before the progress dialog closes. An empty one shows
            // the generic error through the plain-dismiss alert, with the customer table still
            // cleared.
            if (!res.equals("")) {
                dbHelper.insert_Customer_db(res);
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                showAlertDialog("Something Went Wrong,try again later", 0);
            }
        }
    }

}
