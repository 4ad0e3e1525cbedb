/*
 * Shows the orders assigned to a user in a RecyclerView, fetched from a server, and adds a sliding
 * navigation drawer that opens other screens or a sales summary dialog read from a local file.
 * onCreate reads api and username from the intent extras, checks the static network flags in
 * Constant, and either rebuilds the adapter over the static order list or starts Fetch_orders.
 * Fetch_orders posts api, command and username through ServiceHandler to Constant.api_v2 and turns
 * the JSON reply into orderModel objects with their orderLines. onResume registers a receiver that
 * keeps Constant.network_status current, and onActivityResult drops orders whose filename matches
 * a returned delivery id. orderlist and orderAdpt are static, so they outlive this activity
 * instance and are seen by the next one.
 */
package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Welrolix.invoice.Adpter.orderAdapter;
import com.Welrolix.invoice.Model.orderLines;
import com.Welrolix.invoice.Model.orderModel;
import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.NetworkChange_receiver;
import com.Welrolix.invoice.Utility.PrefUtils;
import com.Welrolix.invoice.Utility.ServiceHandler;
import com.Welrolix.invoice.Utility.Simple_alert;
import com.Welrolix.invoice.Utility.Sliding;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTracking extends Activity {
    RecyclerView OrderRecyler;
    private TextView txt_norecord;
    Sliding popup_drawer;
    /**
     * Drawer toggle state: 0 means the drawer is hidden and 1 means it is shown. It is static, so
     * onCreate resets it to 0 to match the drawer being set to GONE.
     */
    private static int key = 0;
    /**
     * Static and replaced on every onCreate. Fetch_orders shows and dismisses whichever dialog is
     * stored here at the time it runs.
     */
    static ProgressDialog progressDialog;
    private android.app.Dialog summary_dialog;

    /**
     * Receiver that is registered in onResume and unregistered in onDestroy or before the next
     * registration.
     */
    NetworkChange_receiver netcheck;
    String api,username,command;
    /**
     * Formats amounts with exactly two decimals, e.g. 12.5 becomes "12.50" and 0 becomes "0.00".
     */
    private NumberFormat formatter = new DecimalFormat("#0.00");
    private LinearLayout dash, emv_settings, printer_setting, refund, sycn_custmer, sycn_data, layout_sale_summary, layout_sale_log,layout_expenseSetting,layout_changepin,layout_logout,diagnostics;
    /**
     * Filled by Fetch_orders.onPostExecute. Because it is static, a later OrderTracking instance
     * can show it again without refetching.
     */
    private static ArrayList<orderModel> orderlist;
    private Button refresh_orders;
    /**
     * Public and static, so onCreate can tell whether an earlier instance already loaded orders,
     * and onActivityResult can edit the list shown.
     */
    public static orderAdapter orderAdpt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tracking);
         // On API 11 and later the progress dialog uses the Holo light dialog theme. Older devices
         // get the default theme.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
         } else {
        progressDialog = new ProgressDialog(this);
    }
        progressDialog.setCanceledOnTouchOutside(false);
        OrderRecyler = (RecyclerView) findViewById(R.id.rvOrders);
        txt_norecord = (TextView) findViewById(R.id.norecords);
        refresh_orders = (Button) findViewById(R.id.refresh_orders);
        refresh_orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Uses the api and username fields as they are now. If the activity had no extras,
              // both are still null when sent.
              new Fetch_orders(api,username).execute();

            }
        });
        popup_drawer = (Sliding) findViewById(R.id.sliding_1);
        key = 0;
        popup_drawer.setVisibility(View.GONE);

        // Constant.network_status_first and Constant.network_status are static flags.
        // Constant.network_status is updated by the receiver registered in onResume. If both are
        // false, the alert's OK button finishes this activity.
        if (Constant.network_status_first || Constant.network_status) {
            Bundle bundle = getIntent().getExtras();
            // With no extras, no fetch runs and the list is left as the layout defines it.
            if (bundle != null) {
                api = bundle.getString("api");
                username = bundle.getString("username");
                // A non-null static adapter means an earlier instance loaded orders. An empty one
                // triggers a fresh fetch. Otherwise the saved static orderlist is shown without a
                // network call.
                if(orderAdpt != null) {
                    if(orderAdpt.getItemCount() <= 0) {

                        new Fetch_orders(api, username).execute();

                    }
                    else{

                        // A new adapter is built here instead of reusing the old one, so that it
                        // is bound to this activity rather than to the earlier instance.
                        orderAdpt = new orderAdapter(OrderTracking.this, getApplicationContext(), orderlist);
                        orderAdpt.api = api;
                        orderAdpt.username = username;
                        OrderRecyler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        OrderRecyler.setAdapter(orderAdpt);
                        orderAdpt.notifyDataSetChanged();
                        txt_norecord.setVisibility(View.GONE);
                    }
                }else{
                    new Fetch_orders(api, username).execute();
                }

            }
        } else {
            showAlertDialog("An Active Internet Connection is required!, Please check your Internet Connection.");
        }

        ImageView btn_nevigation = (ImageView) findViewById(R.id.show_nevigation_drawer);
        btn_nevigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each tap flips key between 0 and 1 and shows or hides the drawer to match.
                if (key == 0) {
                    key = 1;
                    popup_drawer.setVisibility(View.VISIBLE);
                } else if (key == 1) {
                    key = 0;
                    popup_drawer.setVisibility(View.GONE);
                }
            }
        });
        // ----- Drawers layout----//
        dash = (LinearLayout) findViewById(R.id.layout_dashbord);
        emv_settings = (LinearLayout) findViewById(R.id.layout_Emv_Settings);
        printer_setting = (LinearLayout) findViewById(R.id.layout_printer_Settings);
        refund = (LinearLayout) findViewById(R.id.layout_refund);
        sycn_data = (LinearLayout) findViewById(R.id.layout_data_sync);
        sycn_custmer = (LinearLayout) findViewById(R.id.layout_custmer_sync);
        layout_sale_summary = (LinearLayout) findViewById(R.id.layout_sale_summary);
        layout_sale_log = (LinearLayout) findViewById(R.id.layout_sale_log);
        layout_expenseSetting = (LinearLayout) findViewById(R.id.layout_expenseSetting);
        layout_changepin= (LinearLayout) findViewById(R.id.layout_changepin);
        layout_logout= (LinearLayout) findViewById(R.id.layout_logout);
        diagnostics= (LinearLayout) findViewById(R.id.layout_diagnostics);

        dash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the login extras to the home screen and clears the task, so home
                // becomes its root. Nothing happens if this activity was started without extras.
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    Intent intent = new Intent(OrderTracking.this, home_activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("api",bundle.getString("api"));
                    intent.putExtra("username",bundle.getString("username"));
                    intent.putExtra("useremail",bundle.getString("useremail"));
                    intent.putExtra("companyemail",bundle.getString("companyemail"));
                    startActivity(intent);
                }
            }
        });
        emv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderTracking.this, Setting_Activity.class);
                startActivity(intent);
                key = 0;
                popup_drawer.setVisibility(View.GONE);
            }
        });
        printer_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderTracking.this, Printer_Setting_Activity.class);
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
                // Confirmation dialog. Yes opens Sync_Activity with the current api and username,
                // and No only dismisses the dialog.
                final Simple_alert smd = new Simple_alert(OrderTracking.this, true, false);
                smd.showDialog("Do you want to refresh data");

                Button dialogyesButton = smd.btnyes;
                dialogyesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrderTracking.this, Sync_Activity.class);
                        intent.putExtra("api", api);
                        // The command is passed under the extra key "comman", spelled this way,
                        // with the value "listitemsbylimit".
                        intent.putExtra("comman", "listitemsbylimit");
                        intent.putExtra("username",username);
                        startActivity(intent);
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
                // The drawer is closed right after the dialog is shown, without waiting for the
                // user's answer.
                key = 0;
                popup_drawer.setVisibility(View.GONE);
            }
        });
        sycn_custmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                key = 0;
                popup_drawer.setVisibility(View.GONE);
            }
        });

        layout_sale_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Summary data lives in SalesPro_DATA/RECEIPT on external storage, in a file named
                // Summary.summary.
                String RECEIPT_FOLDRER_PATH = Environment.getExternalStorageDirectory().toString() +
                        File.separator + "SalesPro_DATA" + File.separator +
                        "RECEIPT";
                key = 0;
                popup_drawer.setVisibility(View.GONE);
                String[] month_1 = new String[]{"Jan", "Feb", "March", "April", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
                Calendar c = Calendar.getInstance();
                // Month names come from month_1 by the zero-based Calendar.MONTH, so index 2 gives
                // "March". Day and year follow, each separated by two spaces.
                String datestring = month_1[c.get(Calendar.MONTH)] + "  " + String.valueOf(c.get(Calendar.DATE)) + "  " + String.valueOf(c.get(Calendar.YEAR));
                // show summary content
                summary_dialog = new Dialog(OrderTracking.this);
                summary_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                summary_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                summary_dialog.setContentView(R.layout.summary_display_aleart);
                final TextView cash_count = (TextView) summary_dialog.findViewById(R.id.tv_cash_count);
                final TextView cash_amount = (TextView) summary_dialog.findViewById(R.id.tv_cash_amt);
                final TextView card_amount = (TextView) summary_dialog.findViewById(R.id.tv_card_amount);
                final TextView card_count = (TextView) summary_dialog.findViewById(R.id.tv_card_count);
                final TextView gift_amount = (TextView) summary_dialog.findViewById(R.id.tv_gift_amount);
                final TextView gift_count = (TextView) summary_dialog.findViewById(R.id.tv_gift_count);
                final TextView total_count = (TextView) summary_dialog.findViewById(R.id.tv_total_count);
                final TextView total_amount = (TextView) summary_dialog.findViewById(R.id.tv_total_amount);
                final TextView tv_date = (TextView) summary_dialog.findViewById(R.id.tv_date);
                final TextView unpaid_count = (TextView) summary_dialog.findViewById(R.id.tv_unpaid_count);
                final TextView unpaid_amount = (TextView) summary_dialog.findViewById(R.id.tv_unpaid_amount);
                final TextView cheque_count = (TextView) summary_dialog.findViewById(R.id.tv_cheque_count);
                final TextView cheque_amt = (TextView) summary_dialog.findViewById(R.id.tv_cheque_amt);
                Button dialog_summary_ok = (Button) summary_dialog.findViewById(R.id.dialog_summary_ok);
                dialog_summary_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        summary_dialog.dismiss();
                    }
                });
                File path = new File(RECEIPT_FOLDRER_PATH);
                // Used only to check that the file exists. The loop below then lists the folder
                // and opens the entry with the same name.
                File tempFile_1 = new File(path, "Summary.summary");
                tv_date.setText(datestring);
                try {
                    if (tempFile_1.exists()) {
                        File[] file_list = path.listFiles();
                        for (File summary_file : file_list) {
                            if (summary_file.isFile() && summary_file.getName().equals("Summary.summary")) {
                                // Only the first line is read, so the whole summary must be stored
                                // as a single-line JSON object holding a "summary" array.
                                BufferedReader summary_reader = new BufferedReader(new FileReader(summary_file));
                                String summary;
                                try {
                                    summary = summary_reader.readLine();
                                } finally {
                                    summary_reader.close();
                                }
                                JSONObject jsonObject1 = new JSONObject(summary);
                                int counter = 1;
                                JSONArray jsonArray = jsonObject1.getJSONArray("summary");
                                int i;
                                try {
                                    for (i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // only entries of today are shown
                                        if (jsonObject.has("date")) {
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                            Date date = new Date();
                                            String MyCurrentDate = dateFormat.format(date);
                                            Date MyDateMMddyyyy = dateFormat.parse(MyCurrentDate);
                                            if (dateFormat.parse(jsonObject.getString("date")).compareTo(MyDateMMddyyyy) == 0) {

                                            } else {
                                                break;
                                            }
                                        }
                                        if (jsonObject.has("Counter")) {
                                            counter += jsonObject.getInt("Counter");

                                        }
                                        // Each matching entry overwrites the text views, so when
                                        // several of today's entries exist, the last one processed
                                        // decides what is shown.
                                        if (jsonObject.has("Gift_amount")) {
                                            gift_amount.setText(formatter.format(jsonObject.getDouble("Gift_amount")));
                                        }
                                        if (jsonObject.has("gift_count")) {
                                            gift_count.setText(jsonObject.getString("gift_count"));
                                        }
                                        if (jsonObject.has("card_count")) {
                                            card_count.setText(jsonObject.getString("card_count"));
                                        }
                                        if (jsonObject.has("cash_count")) {
                                            cash_count.setText(jsonObject.getString("cash_count"));
                                        }
                                        if (jsonObject.has("Cash_amount")) {

                                            cash_amount.setText(formatter.format(jsonObject.getDouble("Cash_amount")));
                                        }
                                        if (jsonObject.has("Card_amount")) {
                                            card_amount.setText(formatter.format(jsonObject.getDouble("Card_amount")));
                                        }
                                        if (jsonObject.has("unpaid_count")) {
                                            unpaid_count.setText(jsonObject.getString("unpaid_count"));
                                        }
                                        if (jsonObject.has("Unpaid_amount")) {
                                            unpaid_amount.setText(formatter.format(jsonObject.getDouble("Unpaid_amount")));
                                        }
                                        if (jsonObject.has("cheque_count")) {
                                            cheque_count.setText(jsonObject.getString("cheque_count"));
                                        }
                                        if (jsonObject.has("cheque_amount")) {
                                            cheque_amt.setText(formatter.format(jsonObject.getDouble("cheque_amount")));
                                        }
                                        // The total needs all five amount keys. If any is missing,
                                        // getDouble throws a JSONException, which the outer catch
                                        // handles: the loop stops and the dialog shows whatever
                                        // was already set. Example: card 10, cash 5.5, gift 0,
                                        // unpaid 2, cheque 0 gives "17.50".
                                        total_amount.setText(formatter.format(
                                                jsonObject.getDouble("Card_amount")
                                                        + jsonObject.getDouble("Cash_amount")
                                                        + jsonObject.getDouble("Gift_amount")
                                                        + jsonObject.getDouble("Unpaid_amount")
                                                        + jsonObject.getDouble("cheque_amount")
                                        ));

                                        // Sums the five counts in the same way. Example: card 2,
                                        // cash 3 and zero for the rest gives "5". A missing count
                                        // key also ends the loop through a JSONException.
                                        total_count.setText(String.valueOf(jsonObject.getInt("card_count")
                                                + jsonObject.getInt("cash_count")
                                                + jsonObject.getInt("gift_count")
                                                + jsonObject.getInt("unpaid_count")
                                                + jsonObject.getInt("cheque_count")));


                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shown in every case that reaches this line, including when the summary file is
                // absent and only the date is filled.
                summary_dialog.show();


            }
        });

        layout_sale_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderTracking.this, Logview_activity.class);
                startActivity(intent);
            }
        });


        layout_expenseSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OrderTracking.this, ExpensensSettingsActivity.class);
                i.putExtra("api", api);
                i.putExtra("username", username);
                startActivity(i);
            }
        });
        layout_changepin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OrderTracking.this, PinSettingsActivity.class);
                startActivity(i);
            }
        });
        layout_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag is cleared before the dialog appears, so it is already "false"
                // even before the user taps OK.
                PrefUtils.setString(getApplicationContext(),"Isuserlogged", "false");
                showAlertDialog("Do you want to Logout..!");
            }
        });
        // Opens Diagnostics with the same three extras that the data sync passes to Sync_Activity.
        diagnostics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderTracking.this, Diagnostics.class);
                intent.putExtra("api", api);
                intent.putExtra("comman", "listitemsbylimit");
                intent.putExtra("username",username);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // The exception is ignored because netcheck may be null or may already be
            // unregistered.
            unregisterReceiver(netcheck);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the custom "NETCHECK" action as well as system connectivity changes.
        IntentFilter filter = new IntentFilter("NETCHECK");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // A new receiver is created and registered on every resume. The previous one is
        // unregistered first, so only the one stored in netcheck stays registered.
        if (netcheck != null) {
            try {
                unregisterReceiver(netcheck);
            } catch (Exception e) {
            }
        }
        // Overrides onReceive, so the flag logic here is what runs for this registration.
        netcheck = new NetworkChange_receiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();

                // Only a "message" extra changes the flag. "CONNECTED" sets it to true, any other
                // value sets it to false, and a missing message leaves it unchanged.
                String message = extras.getString("message");

                if (message != null) {
                    if (message.equals("CONNECTED")) {
                        Constant.network_status = true;

                    } else {
                        Constant.network_status = false;
                    }

                }

            }
        };
        registerReceiver(netcheck, filter);
    }

    /**
     * Shows msg with an OK button that always finishes this activity. When msg is exactly the
     * logout text, OK first starts Login_Activity. The match is on the exact string, so the text
     * must stay identical to the one passed in the logout handler.
     */
    private void showAlertDialog(final String msg) {
        final Simple_alert smd = new Simple_alert(this,false, true);
        Button dialogokButton = smd.btnok;
        dialogokButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (msg.equals("Do you want to Logout..!")) {
                        startActivity(new Intent(OrderTracking.this, Login_Activity.class));
                        smd.dismiss();
                        finish();
                    } else {
                        smd.dismiss();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smd.showDialog(msg);
    }

    // Removes the returned delivery from the order list
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the started activity returns no intent, so the extras are read only if
        // it exists.
        Bundle bndl = data != null ? data.getExtras() : null;
        // Stays empty unless a "deliveryid" extra is present. An empty fname then matches only
        // orders whose filename is empty.
        String fname = "";
        if(bndl != null && bndl.containsKey("deliveryid")){
            fname = bndl.getString("deliveryid");
        }

        // Only results for request codes 1001 and 1002 remove orders. Other codes are ignored.
        if (requestCode == 1001|| requestCode == 1002) {
            if (orderAdpt != null) {
                for (int i = 0; i < orderAdpt.getItemCount(); i++) {
                    if (orderAdpt.getItem(i).getFilename().equals(fname)) {
                        orderAdpt.removeItem(i);
                        orderAdpt.notifyDataSetChanged();
                        // i is stepped back after a removal, so the same index is checked again on
                        // the next pass. Example: items [A, B, B] with fname B removes the one at
                        // index 1, then checks index 1 again.
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Loads the user's order list off the main thread. The command is fixed at "orderlistdetails",
     * and any arguments passed to execute() are ignored.
     */
    private class Fetch_orders extends AsyncTask<String, String, String> {
        String api;
        String command;
        String username;

        private Fetch_orders(String api,String username) {
            this.api = api;
            this.command = "orderlistdetails";
            this.username = username;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is horizontal and set to 1. It never advances, so it acts only as a
            // wait indicator.
            progressDialog.setMessage("Please wait while, Orders get synced");
            progressDialog.setProgress(1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" when the request throws. An empty string then fails to parse in
            // onPostExecute, which falls into its catch and shows the failure alert.
            String result = "";
            try {
                HashMap<String, String> parameterToSend;
                parameterToSend = new HashMap<String, String>();
                parameterToSend.put("api", api);
                parameterToSend.put("command", "orderlistdetails");
                parameterToSend.put("username",username);
                ServiceHandler objService = new ServiceHandler();
                result = objService.makeServiceCall(Constant.api_v2, parameterToSend);
            } catch (Exception e) {
                e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null reply shows the no-records text and the failure alert. As with every failure
            // path here, the alert's OK finishes the activity.
            if(s!= null){
                try{
            JSONObject jsonObject = new JSONObject(s);
                if (jsonObject != null) {
                    // Success needs Status "Success" and a "data" key. Any other Status with
                    // "data", or a reply without "data", goes to the error branches below.
                    if (jsonObject.getString("Status").equals("Success") && jsonObject.has("data")) {
                        // The static list is replaced before parsing. If a required key is missing
                        // partway through, the catch below runs, the list keeps the orders parsed
                        // so far, and the adapter is not rebuilt.
                        orderlist = new ArrayList<>();
                        for (int i = 0; i < jsonObject.getJSONArray("data").length(); i++) {
                            // Entries without "params" are skipped. For the rest, only the first
                            // params object and its first payment entry are read.
                            if (jsonObject.getJSONArray("data").getJSONObject(i).has("params")) {
                                JSONObject orderObj = jsonObject.getJSONArray("data").getJSONObject(i);
                                orderModel order = new orderModel();
                                order.setApikey(orderObj.getString("apikey"));
                                order.setUsername(orderObj.getString("username"));
                                JSONArray objParam = orderObj.getJSONArray("params");
                                // Order lines parsing
                                JSONArray objorderlines = objParam.getJSONObject(0).getJSONArray("orderlines");
                                ArrayList<orderLines> orderlnobj = new ArrayList<>();
                                for (int j = 0; j < objorderlines.length(); j++) {
                                    orderLines ord = new orderLines();
                                    ord.setStockid(objorderlines.getJSONObject(j).getString("stockid"));
                                    ord.setPrice(objorderlines.getJSONObject(j).getDouble("price"));
                                    ord.setQuantity(objorderlines.getJSONObject(j).getDouble("Qty"));
                                    ord.setDescription(objorderlines.getJSONObject(j).getString("description"));
                                    orderlnobj.add(ord);
                                }
                                order.setOrderln(orderlnobj);
                                // order param
                                order.setCustName(objParam.getJSONObject(0).getString("custName"));
                                order.setOrderNote(objParam.getJSONObject(0).getString("note"));
                                order.setFilename(orderObj.getString("filename"));
                                order.setCustomerName(orderObj.getString("customername"));
                                order.setCustaddress(orderObj.getString("customeraddress"));
                                order.setStatus(orderObj.getString("status"));
                                JSONArray objpayment = objParam.getJSONObject(0).getJSONArray("payment");
                                order.setPayment_type(objpayment.getJSONObject(0).getString("type"));
                                order.setPayment_refno(objpayment.getJSONObject(0).getString("refno"));
                                orderlist.add(order);
                            }
                        }
                        // The adapter receives api and username through its public fields, set
                        // right after it is built.
                        orderAdpt = new orderAdapter(OrderTracking.this,getApplicationContext(),orderlist);
                        orderAdpt.api = api;
                        orderAdpt.username = username;
                        OrderRecyler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        OrderRecyler.setAdapter(orderAdpt);
                        orderAdpt.notifyDataSetChanged();
                        // The no-records text is hidden on any successful reply, even when no
                        // entry had "params" and the list is empty.
                        txt_norecord.setVisibility(View.GONE);
                        progressDialog.dismiss();
                    } else if(jsonObject.getString("Status").equals("error") && jsonObject.has("data")){

                         // The server's own "message" is shown for error replies, so that key must
                         // be present, or the catch below shows the generic text instead.
                         txt_norecord.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        showAlertDialog(jsonObject.getString("message"));
                    }else{
                        txt_norecord.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        showAlertDialog("Unable to retrive assigned Orders! Please try again later");
                    }
                } else {
                    txt_norecord.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    showAlertDialog("Unable to retrive assigned Orders! Please try again later");
                }
                }catch (Exception e){
                    // Any JSON or parsing failure ends here with the generic alert, which closes
                    // the activity on OK.
                    txt_norecord.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    showAlertDialog("Unable to retrive assigned Orders! Please try again later");
                }
        } else{
                txt_norecord.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                showAlertDialog("Unable to retrive assigned Orders! Please try again later");
            }
        }
    }
}
