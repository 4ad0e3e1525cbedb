/*
 * Shows a username and password login screen, tracks whether the device is online, and on approval
 * sends the user on to the next screen. At start-up it decides the online state in one of two
 * ways: a background status request when an api setting is stored in the database, or a single
 * ping otherwise. The result goes into the shared flags Constant.network_status and
 * Constant.network_status_first and into the offline icon, and a connectivity receiver registered
 * in onResume keeps them current afterwards. The login button starts LoginAsync only when either
 * flag is true. On an approved status, LoginAsync saves login preferences and opens either the
 * home or the sync screen, depending on the isSynced preference.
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
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.NetworkChange_receiver;
import com.Welrolix.invoice.Utility.PrefUtils;
import com.Welrolix.invoice.Utility.ServiceHandler;
import com.Welrolix.invoice.Utility.Simple_alert;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class using for authenticate user details.
 */

public class Login_Activity extends Activity {

    /**
     * Read by the login button when it is clicked, and cleared by LoginAsync when the server
     * answers with an Error status.
     */
    EditText edtusername, edtpass;
    private static SharedPreferences sharedpreferences;

    /**
     * Offline indicator: made VISIBLE wherever the code sets the network flags false, and GONE
     * wherever it sets them true.
     */
    ImageView img_offline;
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Kept in a field so that a later onResume can unregister the previous receiver before
     * registering a new one, and so that onDestroy can unregister it.
     */
    NetworkChange_receiver netcheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        Button bt_login = (Button) findViewById(R.id.bt_login);
        edtusername = (EditText) findViewById(R.id.et_user_name);
        edtpass = (EditText) findViewById(R.id.et_password);
        img_offline = (ImageView) findViewById(R.id.img_offline);

        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new NetworkChange_receiver(), intentFilter);

        DBHelper objDBHelper = new DBHelper(this);

        try {
            // A non-empty show_setting result for the api row selects the server status check; an
            // empty one falls back to a single ping to decide the first online state.
            if (!objDBHelper.show_setting("name ='api'").equals("")) {//only if api is stored in database
                // The task's onPostExecute cannot run before onCreate returns, so the
                // network_status_first test further down still sees the value it had before this
                // check.
                NetWorkcheck result = new NetWorkcheck(Login_Activity.this);
                result.execute();
            } else {
                // Reading from the process waits for its first byte of output; -c 1 sends a single
                // echo request.
                Process process = Runtime.getRuntime().exec("ping -c 1 -i 1 sms.invoiceapp.example");
                // Any other first byte, or end of stream (-1), marks the device offline.
                if (process.getInputStream().read() == 80) { // 80 is 'P', the first character of ping's output
                    Constant.network_status_first=true;
                    Constant.network_status = true;
                    img_offline.setVisibility(View.GONE);
                } else {
                    Constant.network_status_first=false;
                    Constant.network_status = false;
                    img_offline.setVisibility(View.VISIBLE);
                }
            }


        } catch (IOException e) {
            // An IOException from exec or read skips both branches, so the flags keep whatever
            // values they already had.
            e.printStackTrace();
        }


        // ===============for PinLogin=======================================
        if (!PrefUtils.getString(Login_Activity.this, "pinpassword").equals("")) {
            // The pin screen opens only when a non-empty pinpassword and an Isuserlogged value of
            // true are both saved; this activity is not finished here, so the rest of onCreate
            // still runs.
            if (PrefUtils.getString(Login_Activity.this, "Isuserlogged").equals("true")) {//Second Time Open the app
                Intent int1 = new Intent(this, pin_login.class);
                startActivity(int1);
            }
        }
        // ===================================================


        if (objDBHelper.show_setting("name ='PassWord'").equals(""))
        objDBHelper.insert_setting("PassWord", "1234", "Offline",
                "name ='PassWord'");
        // Closed only after the PassWord check above, which inserts a default row only when
        // show_setting finds no existing value, so later launches leave a stored value unchanged.
        objDBHelper.closeDb();


        // Forces the offline state while network_status_first is false; that flag becomes true
        // only after a successful status check, a successful ping, or a CONNECTED broadcast.
        if (!Constant.network_status_first) {
            img_offline.setVisibility(View.VISIBLE);
            Constant.network_status = false;
        }


        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Login is attempted when either flag is true; the offline toast appears only when
                // both are false.
                if (Constant.network_status || Constant.network_status_first) {
                    // The field text is captured at click time and sent with the command
                    // authenticate.
                    new LoginAsync(edtusername.getText().toString(), edtpass.getText().toString(), "authenticate").execute();
                } else {
                    Toast.makeText(Login_Activity.this, " Its look like you are offline, Please check your Internet Connection!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listens for both the custom NETCHECK action and platform connectivity changes; the
        // receiver below acts only on broadcasts that carry a message string.
        IntentFilter intentFilter = new IntentFilter("NETCHECK");
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);

        if (netcheck != null) {
            unregisterReceiver(netcheck);
        }
        netcheck = new NetworkChange_receiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String netstatus = intent.getExtras().getString("message");
                if (netstatus != null) {
                    // Only the exact message CONNECTED counts as online; any other non-null
                    // message turns both flags false and shows the offline icon.
                    if (netstatus.equals("CONNECTED")) {
                        img_offline.setVisibility(View.GONE);
                        Constant.network_status = true;
                        Constant.network_status_first=true;
                    } else {
                        img_offline.setVisibility(View.VISIBLE);
                        Constant.network_status = false;
                        Constant.network_status_first=false;
                    }
                }
            }
        };

        registerReceiver(netcheck, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver created by the most recent onResume.
        unregisterReceiver(netcheck);
    }

    public void dialog(boolean value) {

    }


    /**
     * Background status request that sends the stored api value with the command checkposStatus to
     * Constant.api_v2, then updates the shared network flags and the offline icon on the UI
     * thread.
     */
    public class NetWorkcheck extends
            AsyncTask<String, String, String> {

        Activity activity;

        public NetWorkcheck(Activity activity) {
            this.activity = activity;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            // Starts empty, so an exception or a null response both reach onPostExecute as the
            // empty string, which is treated as offline.
            String result = "";
            try {
                //check database connection-------
                DBHelper objDBHelper = new DBHelper(activity);

                HashMap<String, String> parameterToSend = new HashMap<>();

                parameterToSend.put("api", objDBHelper.show_setting("name ='api'"));
                parameterToSend.put("command", "checkposStatus");

                // The helper is closed right after the api value is read, before the network call
                // begins.
                objDBHelper.closeDb();

                ServiceHandler serviceHandler = new ServiceHandler();
                result = serviceHandler.makeServiceCall_namevalue2(Constant.api_v2, parameterToSend);

                if (result == null)
                    result = "";

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Three outcomes mean offline: an empty result, an empty message, or any message
                // other than success. A parse failure or a missing message key throws
                // JSONException and leaves the flags and the icon unchanged.
                if (!result.equals("")) {
                    JSONObject JSONObject = new JSONObject(result);
                    if (!(JSONObject.getString("message").equals(""))) {
                        if (JSONObject.getString("message").equals("success")) {
                            Constant.network_status_first=true;
                            Constant.network_status = true;
                            img_offline.setVisibility(View.GONE);
                        } else {
                            Constant.network_status = false;
                            Constant.network_status_first=false;
                            img_offline.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Constant.network_status = false;
                        Constant.network_status_first=false;
                        img_offline.setVisibility(View.VISIBLE);
                    }
                } else {
                    Constant.network_status = false;
                    Constant.network_status_first=false;
                    img_offline.setVisibility(View.VISIBLE);
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * The OK button either retries or closes the dialog: when flag is true it runs a new status
     * check and starts this screen again with its launching intent, and any other flag just
     * dismisses the dialog.
     */
    private void showAlertDialog(String msg, final String flag) {
        final Simple_alert smd = new Simple_alert(Login_Activity.this, false, true);
        Button dialogokButton = smd.btnok;
        dialogokButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (flag.equals("true")) {

                        new NetWorkcheck(Login_Activity.this).execute();
                        startActivity(getIntent());
                    } else {
                        smd.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        smd.showDialog(msg);
    }


    /**
     * Sends the credentials to the fixed login service and routes the reply. Approved opens the
     * next screen and finishes this one, Error clears the fields and shows the server message, and
     * an empty reply offers a retry dialog.
     */
    private class LoginAsync extends AsyncTask<String, String, String> {
        final String password;
        final String command;
        final String username;
        /**
         * Also assigned in doInBackground; onPostExecute works from its own parameter, which holds
         * the same value.
         */
        String result = "";
        ProgressDialog progressDialog;

        public LoginAsync(String username, String password, String command) {
            super();
            this.password = password;
            this.command = command;
            this.username = username;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Login_Activity.this);
            progressDialog.setMessage("Loading... ");
            // Touches outside the dialog do not close it; onPostExecute dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();


        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> parameterToSend = new HashMap<>();
            parameterToSend.put("command", command);
            parameterToSend.put("username", username);
            parameterToSend.put("password", password);
            ServiceHandler serviceHandler = new ServiceHandler();
            // Unlike NetWorkcheck, this request uses makeServiceCall and a fixed service address
            // rather than Constant.api_v2.
            result = serviceHandler.makeServiceCall("https://www.invoiceapp.example/GiftRewardPaymentApi/Services/restfulservices", parameterToSend);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty reply is treated as a network failure and gets the retry alert, with flag
            // true.
            if (!result.equals("")) {
                try {
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    // Status values other than approved and Error fall through, so nothing is
                    // shown once the progress dialog has closed.
                    if (jsonObject.getString("status").equals("approved")) {

                        // On approval, the login flag is set, any saved PIN is cleared and the
                        // returned username is stored as pinuser. The pin-login branch in onCreate
                        // therefore stays off until a new PIN is saved.
                        PrefUtils.setString(Login_Activity.this.getApplicationContext(), "Isuserlogged", "true");
                        PrefUtils.setString(Login_Activity.this.getApplicationContext(), "pinpassword", "");
                        PrefUtils.setString(Login_Activity.this.getApplicationContext(), "pinuser", jsonObject.getString("username"));

                        // An isSynced value of true goes straight to the home screen; any other
                        // value goes to the sync screen first.
                        if (PrefUtils.getString(Login_Activity.this, "isSynced").equals("true")) {

                            Intent homeIntent = new Intent(Login_Activity.this, home_activity.class);

                            // Each account field is copied only when the response has it, so the
                            // next screen may receive only some of api, username, useremail and
                            // companyemail.
                            if (jsonObject.has("api")) {
                                homeIntent.putExtra("api", jsonObject.getString("api"));
                            }
                            if (jsonObject.has("username")) {
                                homeIntent.putExtra("username", jsonObject.getString("username"));
                            }
                            if (jsonObject.has("useremail")) {
                                homeIntent.putExtra("useremail", jsonObject.getString("useremail"));
                            }
                            if (jsonObject.has("companyemail")) {
                                homeIntent.putExtra("companyemail", jsonObject.getString("companyemail"));
                            }

                            startActivity(homeIntent);

                        } else {


                            Intent synIntent = new Intent(Login_Activity.this, Sync_Activity.class);
                            if (jsonObject.has("api")) {
                                synIntent.putExtra("api", jsonObject.getString("api"));
                            }
                            if (jsonObject.has("username")) {
                                synIntent.putExtra("username", jsonObject.getString("username"));
                            }
                            if (jsonObject.has("useremail")) {
                                synIntent.putExtra("useremail", jsonObject.getString("useremail"));
                            }
                            if (jsonObject.has("companyemail")) {
                                synIntent.putExtra("companyemail", jsonObject.getString("companyemail"));
                            }


                            startActivity(synIntent);
                        }

                        // Finishing removes the login screen from the back stack on both approved
                        // paths.
                        finish();

                    } else if (jsonObject.getString("status").equals("Error")) {

                        // The alert for an Error reply gets an empty flag, so its OK button only
                        // dismisses it.
                        edtusername.setText("");
                        edtpass.setText("");
                        showAlertDialog(jsonObject.getString("message"), "");
                    }

                } catch (Exception e) {
                    // A malformed reply or a missing status key ends here, with no message shown
                    // to the user.
                    e.printStackTrace();
                }
            } else {
                progressDialog.dismiss();
                showAlertDialog("Something Went Wrong,try again later OR You are offline..!", "true");

            }


        }
    }

}
