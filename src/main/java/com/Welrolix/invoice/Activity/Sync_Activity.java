/*
 * Runs the first full data download after login as a chain of AsyncTasks, where each task's
 * onPostExecute starts the next one. Each step fills the local database through DBHelper and
 * reports progress to one shared ProgressDialog through Synchandler. onCreate starts the chain
 * with ProductMenuItemsAsync. Next come getDebtorsListbyMobile and countrieslist, but only when
 * Get_Customer_db() returns 10 or less. Then come paypaldetails, ProductList, supplierlist,
 * locationlist, glaccountgroup, taxauthoritylist, taxprovinceslist and currencieslist. Progress is
 * kept in the preference flags Synced_SalesData, Synced_Settings and Synced_Expenses, and isSynced
 * becomes true only when all three read true at the currency step. A registered receiver keeps
 * Constant.network_status current, and the single button either returns to login or, once labelled
 * Continue, goes on to PIN setup or the home screen.
 */
package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.NetworkChange_receiver;
import com.Welrolix.invoice.Utility.PrefUtils;
import com.Welrolix.invoice.Utility.ServiceHandler;
import com.Welrolix.invoice.Utility.Simple_alert;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state every task in the chain reads: api and username from the launching intent, the
 * one ProgressDialog and the status views. The tasks are inner classes, so they read these fields
 * when they run, not when they are created.
 */
public class Sync_Activity extends Activity {

    /**
     * Created once in onCreate and used directly by ProductMenuItemsAsync, ProductList and the
     * customer and country tasks. The other server-list steps each build their own DBHelper in
     * onPostExecute.
     */
    DBHelper dbHelper;
    /**
     * Status labels for the three sync groups. Each one switches to its Synced text when the
     * matching preference flag is set to true.
     */
    TextView SyncSales, SyncSettings,SyncExpenses;
    /**
     * Status images for the same three groups, set to tick_green at the same moment as the
     * matching label.
     */
    ImageView ImgSyncSales, ImgSyncSettings,ImgSyncExpenses;

    /**
     * Held in a field so onDestroy can unregister the same instance that the latest onResume
     * registered.
     */
    NetworkChange_receiver netcheck;
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Filled from the launching intent's extras in onCreate; command comes from the key "comman".
     * api and username go with every server call, and api, username, useremail and companyemail
     * are forwarded to the next screen. useremail and companyemail stay null when their keys are
     * absent.
     */
    String api, command, username, useremail, companyemail;
    private static SharedPreferences sharedpreferences;
    /**
     * The only action button, and its text is its state. With any label other than Continue, a
     * click goes back to login. Currencies relabels it Continue once the chain ends with a usable
     * reply.
     */
    Button btn_tryagain;
    /**
     * Shared by every task. Each onPreExecute resets its message, progress and style and shows it.
     * Synchandler changes its max and progress while DBHelper works.
     */
    ProgressDialog progressDialog;

    // Receives progress updates posted by DBHelper while it inserts synced data
    final Handler Synchandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // An empty Bundle is ignored. Otherwise MAX and CURRENT set the bar, and a missing key
            // reads as 0. For example, MAX 200 and CURRENT 50 shows a quarter-filled bar, and MSG
            // replaces the text. The Handler is built with the activity on the main thread, so
            // messages posted from a background thread still change the dialog on the main thread.
            if (!msg.getData().isEmpty()) {
                Bundle bndl=msg.getData();
                int max = bndl.getInt("MAX"), current = bndl.getInt("CURRENT");

                progressDialog.setMax(max);
                progressDialog.setProgress(current);
                progressDialog.setMessage(bndl.getString("MSG"));

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sync_screen);

        // Honeycomb and later wrap the activity in the Holo light dialog theme. Older versions use
        // the activity's own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(new ContextThemeWrapper(Sync_Activity.this, android.R.style.Theme_Holo_Light_Dialog));
        } else {
            progressDialog = new ProgressDialog(Sync_Activity.this);
        }
        // A touch outside the dialog does not close it, so between tasks only a dismiss call or
        // the back key takes it away.
        progressDialog.setCanceledOnTouchOutside(false);
        dbHelper = new DBHelper(Sync_Activity.this);
        SyncSales = (TextView) findViewById(R.id.tv_prod_sales);
        SyncSettings = (TextView) findViewById(R.id.tv_settings);
        SyncExpenses = (TextView) findViewById(R.id.tv_expenses);

        ImgSyncSales = (ImageView) findViewById(R.id.salesprod_status);
        ImgSyncSettings = (ImageView) findViewById(R.id.setting);
        ImgSyncExpenses = (ImageView) findViewById(R.id.expenses);

        btn_tryagain = (Button) findViewById(R.id.tryagin);
        btn_tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue means the chain reached Currencies. A PIN that is empty or equals 1234
                // counts as unset and leads to pinChangeRequest. Any other PIN goes straight to
                // home_activity with the same four extras.
                if (btn_tryagain.getText().toString().equals("Continue")) {
                    if (PrefUtils.getString(Sync_Activity.this, "pinpassword").equals("") || PrefUtils.getString(Sync_Activity.this, "pinpassword").equals("1234")) {
                        pinChangeRequest();
                    } else {
                        Intent tmpInt = new Intent(Sync_Activity.this, home_activity.class);
                        tmpInt.putExtra("api", api);
                        tmpInt.putExtra("username", username);
                        tmpInt.putExtra("useremail", useremail);
                        tmpInt.putExtra("companyemail", companyemail);
                        tmpInt.putExtra("action", "PIN_CHANGE_REQUEST");
                        startActivity(tmpInt);
                    }
                } else {
                    // The retry path needs either network flag to be true. It clears the login
                    // flag and both PIN preferences, then opens Login_Activity. This activity is
                    // not finished here.
                    if (Constant.network_status_first || Constant.network_status) {
                        SyncSales.setText("Sales Data (Syncing...)");
                        SystemClock.sleep(500);

                        PrefUtils.setString(getApplicationContext(), "Isuserlogged", "false");
                        PrefUtils.setString(getApplicationContext(), "pinpassword", "");
                        PrefUtils.setString(getApplicationContext(), "pinuser", "");
                        Intent LoginIntent = new Intent(Sync_Activity.this, Login_Activity.class);
                        startActivity(LoginIntent);

                    } else {
                        showAlertDialog("An Active Internet Connection is required!, Please check your Internet Connection.");

                    }
                }
            }
        });

        // Either network flag must be true to start. Otherwise only the alert is shown and no task
        // runs. When the intent carries no extras, nothing starts either.
        if (Constant.network_status_first || Constant.network_status) {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                api = bundle.getString("api");
                // The key is spelled "comman" as it stands. The value is passed only to
                // ProductMenuItemsAsync.
                command = bundle.getString("comman");
                username = bundle.getString("username");

                if (bundle.containsKey("useremail")) {
                    useremail = bundle.getString("useremail");
                }
                if (bundle.containsKey("companyemail")) {
                    companyemail = bundle.getString("companyemail");
                }


                SyncSales.setText("Sales Data (Syncing...)");
                SystemClock.sleep(500);
                 // isSynced is set to false before the chain starts, and only Currencies sets it
                 // back to true. Leaving the screen partway, or a failure in any step, therefore
                 // leaves it false.
                 PrefUtils.setString(this, "isSynced", "false");
                // The task gets api, command and username as constructor arguments and keeps them
                // in its own fields.
                ProductMenuItemsAsync in = new ProductMenuItemsAsync(api, command, username);
                in.execute();

            }

        } else {
            showAlertDialog("An Active Internet Connection is required!, Please check your Internet Connection.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens both for the app's NETCHECK broadcast and for system connectivity changes.
        // Either intent must carry a "message" extra to change the flag.
        IntentFilter intentFilter = new IntentFilter("NETCHECK");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver from an earlier onResume is released before a new one is registered.
        if (netcheck != null) {
            unregisterReceiver(netcheck);
        }
        netcheck = new NetworkChange_receiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getExtras().getString("message");
                // Only the exact text CONNECTED sets the flag to true, and any other non-null
                // message sets it to false. A null message leaves the flag as it was.
                if (status != null) {
                    if (status.equals("CONNECTED")) {
                        Constant.network_status = true;
                    } else {
                        Constant.network_status = false;
                    }
                }
            }
        };
        registerReceiver(netcheck, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that the latest onResume registered.
        unregisterReceiver(netcheck);
    }

    /**
     * Shows a Simple_alert asking for a 4 digit PIN. Its btnok closes the alert and opens
     * PinSettingsActivity with api, username, useremail, companyemail and action
     * PIN_CHANGE_REQUEST. An exception while starting it is only printed.
     */
    private void pinChangeRequest() {

        final Simple_alert smd = new Simple_alert(Sync_Activity.this, false, true);
        Button dialogYesButton = smd.btnok;
        dialogYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    smd.dismiss();
                    Intent tmpInt = new Intent(Sync_Activity.this, PinSettingsActivity.class);
                    tmpInt.putExtra("api", api);
                    tmpInt.putExtra("username", username);
                    tmpInt.putExtra("useremail", useremail);
                    tmpInt.putExtra("companyemail", companyemail);
                    tmpInt.putExtra("action", "PIN_CHANGE_REQUEST");
                    startActivity(tmpInt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smd.showDialog("Please set 4 digit PIN for quick login!");
    }

    /**
     * Shows msg in a Simple_alert whose btnok only closes it. Every error and completion message
     * on this screen goes through here, and it starts no further work.
     */
    private void showAlertDialog(final String msg) {
        final Simple_alert smd = new Simple_alert(Sync_Activity.this, false, true);
        Button dialogokButton = smd.btnok;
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

    /**
     * Last step of the chain. It fetches currencieslist and, on a Success reply, stores the data
     * object through InsertCurrency. It then marks the expense group synced and picks one of the
     * two completion messages.
     */
    public class Currencies extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Please wait while ,Suppliers get synced");
            progressDialog.setProgress(1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("command", "currencieslist");
            hashMap.put("api", api);
            hashMap.put("username", username);
            ServiceHandler serviceHandler = new ServiceHandler();

            // Each server step posts to Constant.api_v2 with a command name plus api and username.
            // The reply string, null included, reaches onPostExecute on the main thread unchanged.
            return serviceHandler.makeServiceCall(Constant.api_v2, hashMap);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // On a null reply, a non-Success status or a JSON error, the dialog is closed, the
            // button is shown with its retry label and an alert asks the user to try again.
            boolean handled = false;
            if (res != null) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject != null) {
                        // getString throws JSONException when Status is absent. That goes to the
                        // catch and then to the failure branch below.
                        if (jsonObject.getString("Status").equals("Success")) {
                            DBHelper dbHelper = new DBHelper(Sync_Activity.this);
                            dbHelper.InsertCurrency(jsonObject.getJSONObject("data"), Synchandler);

                            PrefUtils.setString(Sync_Activity.this, "Synced_Expenses", "true");
                            ImgSyncExpenses.setImageResource(R.drawable.tick_green);
                            SyncExpenses.setText("Expense Data (Synced)");
                            progressDialog.dismiss();
                            // The button is made visible here on success.
                            btn_tryagain.setVisibility(View.VISIBLE);
                            handled = true;

                            // All three flags must read true. Synced_Expenses was set just above,
                            // so the outcome rests on the other two, set earlier by
                            // ProductMenuItemsAsync, GetCustomerListbyMobile or GetCountryList.
                            // Both branches relabel the button Continue; only the message differs.
                            if (PrefUtils.getString(Sync_Activity.this, "Synced_SalesData").equals("true") && PrefUtils.getString(Sync_Activity.this, "Synced_Settings").equals("true") && PrefUtils.getString(Sync_Activity.this, "Synced_Expenses").equals("true")) {
                                PrefUtils.setString(Sync_Activity.this, "isSynced", "true");
                                btn_tryagain.setText("Continue");
                                showAlertDialog("All the Settings has been synced successfully.");
                            } else {
                                btn_tryagain.setText("Continue");
                                showAlertDialog("All or Some of the settings are not updated please try again.");
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (!handled) {
                progressDialog.dismiss();
                btn_tryagain.setVisibility(View.VISIBLE);
                showAlertDialog("All or Some of the settings are not updated please try again.");
            }
        }
    }

    /**
     * Fetches taxprovinceslist and stores a Success reply's data object through InsetTaxProvices.
     * It then starts Currencies.
     */
    public class TaxProvinces extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Please wait while ,Suppliers get synced");
            progressDialog.setProgress(1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("command", "taxprovinceslist");
            hashMap.put("api", api);
            hashMap.put("username", username);
            ServiceHandler serviceHandler = new ServiceHandler();

            return serviceHandler.makeServiceCall(Constant.api_v2, hashMap);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // Any non-null reply moves on to the next step, whether or not Status was Success or
            // the JSON parsed. Only a null reply ends the chain at this step.
            if (res != null) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject != null) {
                        if (jsonObject.getString("Status").equals("Success")) {
                            DBHelper dbHelper = new DBHelper(Sync_Activity.this);
                            dbHelper.InsetTaxProvices(jsonObject.getJSONObject("data"), Synchandler);
                            progressDialog.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Started after the try/catch, so a parse error or a non-Success status still
                // leads to Currencies.
                Currencies currencies_obj = new Currencies();
                currencies_obj.execute();
            }
        }
    }

    /**
     * Fetches taxauthoritylist and stores a Success reply through InsertTaxAuthurity. It then
     * starts TaxProvinces on any non-null reply.
     */
    public class TaxAuthority extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Please wait while ,Suppliers get synced");
            progressDialog.setProgress(1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("command", "taxauthoritylist");
            hashMap.put("api", api);
            hashMap.put("username", username);
            ServiceHandler serviceHandler = new ServiceHandler();

            return serviceHandler.makeServiceCall(Constant.api_v2, hashMap);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res != null) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject != null) {
                        if (jsonObject.getString("Status").equals("Success")) {
                            DBHelper dbHelper = new DBHelper(Sync_Activity.this);
                            dbHelper.InsertTaxAuthurity(jsonObject.getJSONObject("data"), Synchandler);
                            progressDialog.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TaxProvinces taxProvinces = new TaxProvinces();
                taxProvinces.execute();
            }
        }
    }

    /**
     * Fetches glaccountgroup. A Success reply's data object goes to InsertExpencesSetting, and
     * TaxAuthority follows on any non-null reply.
     */
    public class GIAccount extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Please wait while ,Suppliers get synced");
            progressDialog.setProgress(1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("command", "glaccountgroup");
            hashMap.put("api", api);
            hashMap.put("username", username);
            ServiceHandler serviceHandler = new ServiceHandler();

            return serviceHandler.makeServiceCall(Constant.api_v2, hashMap);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res != null) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject != null) {
                        if (jsonObject.getString("Status").equals("Success")) {
                            DBHelper dbHelper = new DBHelper(Sync_Activity.this);
                            dbHelper.InsertExpencesSetting(jsonObject.getJSONObject("data"), Synchandler);
                            progressDialog.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TaxAuthority taxAuthority = new TaxAuthority();
                taxAuthority.execute();
            }
        }
    }

    /**
     * Fetches locationlist for InsertLocation, then starts GIAccount on any non-null reply.
     */
    public class LocationAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Please wait while ,Suppliers get synced");
            progressDialog.setProgress(1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("command", "locationlist");
            hashMap.put("api", api);
            hashMap.put("username", username);
            ServiceHandler serviceHandler = new ServiceHandler();

            return serviceHandler.makeServiceCall(Constant.api_v2, hashMap);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res != null) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject != null) {
                        if (jsonObject.getString("Status").equals("Success")) {
                            DBHelper dbHelper = new DBHelper(Sync_Activity.this);
                            dbHelper.InsertLocation(jsonObject.getJSONObject("data"), Synchandler);
                            progressDialog.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                GIAccount gi = new GIAccount();
                gi.execute();
            }
        }
    }

    /**
     * The first server-list step after ProductList. It fetches supplierlist for InsertSupplier,
     * then starts LocationAsync on any non-null reply.
     */
    public class SupplierAsnyc extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Please wait while ,Suppliers get synced");
            progressDialog.setProgress(1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("command", "supplierlist");
            hashMap.put("api", api);
            hashMap.put("username", username);
            ServiceHandler serviceHandler = new ServiceHandler();

            return serviceHandler.makeServiceCall(Constant.api_v2, hashMap);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res != null) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject != null) {
                        if (jsonObject.getString("Status").equals("Success")) {
                            DBHelper dbHelper = new DBHelper(Sync_Activity.this);
                            dbHelper.InsertSupplier(jsonObject.getJSONObject("data"), Synchandler);
                            progressDialog.dismiss();

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LocationAsync location = new LocationAsync();
                location.execute();
            }
        }
    }

    /**
     * Marks the expense group as syncing and runs InsertExpencesProList on the background thread.
     * That call takes api, username and Synchandler, so DBHelper does the request itself and
     * reports progress. The task returns null, and onPostExecute ignores the result and moves on
     * to SupplierAsnyc.
     */
    public class ProductList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            SyncExpenses.setText("Expense Data (Syncing...)");
            progressDialog.setMessage("Please wait while ,Purchase Products synced");
            progressDialog.setProgress(1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            dbHelper.InsertExpencesProList(api,username,Synchandler);

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            SystemClock.sleep(100);
            // The dialog is dismissed first, because execute() runs SupplierAsnyc's onPreExecute
            // synchronously and shows it again.
            progressDialog.dismiss();
            SupplierAsnyc pm = new SupplierAsnyc();
            pm.execute();
        }
    }

    /**
     * Fetches paypaldetails and stores data.access_token under the paypalclientid preference. It
     * has no onPreExecute, so it never shows the dialog itself.
     */
    public class GetPaypalClintID extends AsyncTask<String, String, String> {
        String res;

        @Override
        protected String doInBackground(String... strings) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String, String> parameterToSend = new HashMap<String, String>();
            parameterToSend.put("api", api);
            parameterToSend.put("command", "paypaldetails");
            parameterToSend.put("username", username);

            return serviceHandler.makeServiceCall(Constant.api_v2, parameterToSend);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a null or empty reply stops the chain here. A non-Success status or a JSON
            // error still goes on to ProductList.
            if (s != null && !s.equals("")) {

                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(s);
                    // A Success reply without a data object or an access_token key throws
                    // JSONException, so the preference keeps its earlier value.
                    if (jsonObject.getString("Status").equals("Success")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        if (jsonObject1 != null) {
                            PrefUtils.setString(Sync_Activity.this, "paypalclientid", jsonObject1.getString("access_token"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (jsonObject != null && jsonObject.has("data")) {
                        try {
                            if (jsonObject.getJSONObject("data").getString("status").equals("error")) {
                                if (jsonObject.getJSONObject("data").getString("message").equals("Please Re-login! Your Session is expired")) {
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                ProductList productList = new ProductList();
                productList.execute();
            }

        }
    }


    /**
     * Fetches countrieslist and hands the raw reply string to insert_Countries. On a non-empty
     * reply it marks the sales and settings groups synced, then starts GetPaypalClintID.
     */
    private class GetCountryList extends AsyncTask<String, String, String> {
        String phone = "";

        private GetCountryList(String Mobile) {
            super();
            phone = Mobile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait while ,Countries get synced");
            progressDialog.setProgress(1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Starts as the empty string, which onPostExecute treats as failure. An exception
            // during the call leaves it empty.
            String result = "";
            try {
                final HashMap<String, String> parameterToSend = new HashMap<String, String>();
                parameterToSend.put("api", api);
                parameterToSend.put("command", "countrieslist");
                parameterToSend.put("username", username);


                ServiceHandler objService = new ServiceHandler();
                result = objService.makeServiceCall(Constant.api_v2, parameterToSend);

            } catch (Exception e) {
                e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String res) {
            // An empty reply stops the chain with an alert. The sync flags that
            // GetCustomerListbyMobile set before starting this task stay true.
            if (!res.equals("")) {
                dbHelper.insert_Countries(res);

                PrefUtils.setString(Sync_Activity.this, "Synced_SalesData", "true");
                ImgSyncSales.setImageResource(R.drawable.tick_green);
                SyncSales.setText("Sales Data (Synced)");

                PrefUtils.setString(Sync_Activity.this, "Synced_Settings", "true");
                ImgSyncSettings.setImageResource(R.drawable.tick_green);
                SyncSettings.setText("App Settings (Synced)");
                // Started before the dismiss. It has no onPreExecute, so the dismiss still closes
                // the dialog, and ProductList shows it again later.
                new GetPaypalClintID().execute();
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                showAlertDialog("Something Went Wrong,try again later");
            }
        }
    }

    /**
     * Runs only when ProductMenuItemsAsync finds Get_Customer_db() at 10 or less. It posts
     * getDebtorsListbyMobile with the phone given to the constructor, and sends no username. The
     * caller passes an empty string.
     */
    private class GetCustomerListbyMobile extends AsyncTask<String, String, String> {
        String phone = "";

        private GetCustomerListbyMobile(String Mobile) {
            super();
            phone = Mobile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait while ,Customers get synced");
            progressDialog.setProgress(1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                final HashMap<String, String> parameterToSend = new HashMap<String, String>();
                parameterToSend.put("api", api);
                parameterToSend.put("command", "getDebtorsListbyMobile");
                parameterToSend.put("phone", phone);

                ServiceHandler objService = new ServiceHandler();
                result = objService.makeServiceCall(Constant.api_v2, parameterToSend);

            } catch (Exception e) {
                e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String res) {
            // A non-empty reply goes to insert_Customer_db as raw text. Both the sales and
            // settings flags are set before the country list runs, so they are already true even
            // if GetCountryList fails afterwards.
            if (!res.equals("")) {
                dbHelper.insert_Customer_db(res);

                PrefUtils.setString(Sync_Activity.this, "Synced_SalesData", "true");
                ImgSyncSales.setImageResource(R.drawable.tick_green);
                SyncSales.setText("Sales Data (Synced)");

                PrefUtils.setString(Sync_Activity.this, "Synced_Settings", "true");
                ImgSyncSettings.setImageResource(R.drawable.tick_green);
                SyncSettings.setText("App Settings (Synced)");
                progressDialog.dismiss();
                new GetCountryList("").execute();
            } else {
                progressDialog.dismiss();
                showAlertDialog("Something Went Wrong,try again later");
            }
        }
    }

    /**
     * First step of the chain. Its own api, command and username fields hide the activity fields
     * of the same names, so inside this task those names mean the constructor arguments.
     */
    private class ProductMenuItemsAsync extends AsyncTask<String, String, String> {
        /**
         * Always the empty string. doInBackground returns it on success and null on failure, and
         * onPostExecute tells the two apart only by checking for null.
         */
        final String result;
        final String api;
        final String command;
        final String username;

        public ProductMenuItemsAsync(String api, String command, String username) {
            result = "";
            this.api = api;
            this.command = command;
            this.username = username;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait while ,Sales Products synced");
            progressDialog.setProgress(1);
            // Max starts at 0 until Synchandler supplies a MAX value from DBHelper.
            progressDialog.setMax(0);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

        }

        public String doInBackground(String... params) {

            try {

                // The local data is wiped before refilling. Any exception in this block is printed
                // and null is returned, so onPostExecute stops the chain and shows an alert.
                dbHelper.Delete_All("");
                // api and username are written through insert_setting before the product and
                // category calls, which take the same two values as arguments.
                dbHelper.insert_setting("api", api, "authenticate", "name ='api'");
                dbHelper.insert_setting("username", username, "authenticate", "name ='username'");
                // Receives Synchandler so it can post MAX, CURRENT and MSG while it runs on this
                // background thread.
                dbHelper.Insert_product_db(api, username, Synchandler);
                dbHelper.inseart_categori(api, username);


            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return result;
        }

        public void onPostExecute(String result) {
            try {
                SystemClock.sleep(2000);
                progressDialog.dismiss();
                // null comes only from the catch in doInBackground. The button is shown so the
                // user can go back to login and start over.
                if (result == null) {
                    btn_tryagain.setVisibility(View.VISIBLE);
                    showAlertDialog("Something Went Wrong,try again later");
                    return;
                }

                // The value returned by Get_Customer_db picks the route. At 10 or less, for
                // example 10, the customer and country lists are fetched first. Above 10, for
                // example 11, both flags are set here and the chain jumps straight to
                // GetPaypalClintID without fetching countries.
                if (dbHelper.Get_Customer_db() <= 10) {
                    GetCustomerListbyMobile gc = new GetCustomerListbyMobile("");
                    gc.execute();
                } else {

                    PrefUtils.setString(Sync_Activity.this, "Synced_SalesData", "true");
                    ImgSyncSales.setImageResource(R.drawable.tick_green);
                    SyncSales.setText("Sales Data (Synced)");

                    PrefUtils.setString(Sync_Activity.this, "Synced_Settings", "true");
                    ImgSyncSettings.setImageResource(R.drawable.tick_green);
                    SyncSettings.setText("App Settings (Synced)");
                    new GetPaypalClintID().execute();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
