/*
 * Builds a screen of four dropdowns (GL account, tax authority, tax province, currency) whose
 * choices are kept in the private "expSettings" preferences. For each dropdown, onCreate reads
 * rows from DBHelper when its count is above zero. Otherwise it starts an AsyncTask that posts a
 * command with the api and username values to Constant.api_v2, hands the reply's "data" object to
 * DBHelper, then reads the rows back to fill the dropdown. Each dropdown's visible names and its
 * code list are filled together in row order, so a selected position indexes straight into the
 * code list. The selection listeners write the code and position to preferences, and onCreate uses
 * the stored position to restore the choice.
 */
package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.Welrolix.invoice.Model.ExpenceseModel;
import com.Welrolix.invoice.Model.GLAccountModel;
import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.ServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four code lists are fields shared between onCreate and the inner tasks. Whichever path fills
 * a dropdown also appends to its list, and the listeners read those lists by spinner position.
 */
public class ExpensensSettingsActivity extends Activity{
    Spinner spinner_GLAccount, spinner_taxAuth, spinner_taxProvice, spinner_currancy;
    String api, userName;
    Button bt_save;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Each list runs parallel to the names shown in one spinner, and entry i holds the code for
     * spinner row i. For example, names ["A","B"] with codes ["10","20"] means picking "B" (i = 1)
     * stores "20". The lists are only appended to and never cleared.
     */
    ArrayList<String> currancyCode = new ArrayList<>();
    ArrayList<String> backacountCode = new ArrayList<>();
    ArrayList<String> taxAuthorityCode = new ArrayList<>();
    ArrayList<String> taxprovincesCode = new ArrayList<>();

    /**
     * Sets up the views, reads the extras and opens preferences, then fills each spinner and
     * attaches its listener. On the network path the listener is attached before the task's
     * onPostExecute sets the adapter, since that callback runs on the UI thread after onCreate
     * returns.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_settings_sreen);
        spinner_GLAccount = (Spinner) findViewById(R.id.spiner_GLAccount);
        spinner_taxAuth = (Spinner) findViewById(R.id.spinner_TaxAuthority);
        spinner_taxProvice = (Spinner) findViewById(R.id.spiner_TaxProvince);
        spinner_currancy = (Spinner) findViewById(R.id.spiner_currancy);
        bt_save = (Button) findViewById(R.id.bt_Save);
        // Only shows a toast and closes the screen; the choices are already written by the spinner
        // listeners each time a selection changes.
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ExpensensSettingsActivity.this,"Expense Settings saved Successfully",Toast.LENGTH_LONG).show();
                finish();
            }
        });
        // With no extras, api and userName stay null and are put into every request map as null
        // values.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            api = bundle.getString("api");
            userName = bundle.getString("username");
        }
        // The editor is created once and reused by all four listeners.
        sharedPreferences = getSharedPreferences("expSettings", MODE_PRIVATE);
        editor = sharedPreferences.edit();

  // A count above zero means rows are already stored locally, so no network call is made. A count
  // of zero takes the else branch and starts GIAccount.
  if (new DBHelper(ExpensensSettingsActivity.this).GetExpencesSettingsCount() > 0) {
            ArrayList<String> accName = new ArrayList<>();
            ArrayList<GLAccountModel> accountModelArrayList = new DBHelper(ExpensensSettingsActivity.this).ShowExpencesSettings();
            for (GLAccountModel glAccountModel : accountModelArrayList) {
                accName.add(glAccountModel.getAccName());
                backacountCode.add(glAccountModel.getAccCode());
            }
            // Names and codes were appended in the same loop, which keeps adapter positions
            // aligned with backacountCode.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ExpensensSettingsActivity.this, R.layout.spinner_item, accName);
            spinner_GLAccount.setAdapter(arrayAdapter);
            // The position is restored only when a code was saved before. The empty default means
            // nothing was saved, and the spinner keeps its first row. For example, a saved
            // "GLAccountPosition" of 2 selects the third row.
            if (!sharedPreferences.getString("GLAccount", "").equals("")) {
                spinner_GLAccount.setSelection(sharedPreferences.getInt("GLAccountPosition", 0));
            }
        } else {
            new GIAccount().execute();
        }

        spinner_GLAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i maps to backacountCode.get(i). The code and the position are saved
                // under two keys so the next visit can reselect by index. commit writes
                // synchronously before returning.
                editor.putString("GLAccount", backacountCode.get(i));
                editor.putInt("GLAccountPosition", i);
                editor.commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Tax Authority

        if (new DBHelper(ExpensensSettingsActivity.this).GetTaxAuthorityCount() > 0) {
            ArrayList<String> accName = new ArrayList<>();
            // Reached only when the tax authority table already has rows. Each row gives the
            // description to show and the GL code to store.
            ArrayList<ExpenceseModel> accountModelArrayList = new DBHelper(ExpensensSettingsActivity.this).GetTaxAuthurity();
            for (ExpenceseModel glAccountModel : accountModelArrayList) {
                accName.add(glAccountModel.GetTaxAuthDesc());
                taxAuthorityCode.add(glAccountModel.GetTaxAuthGLCode());
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ExpensensSettingsActivity.this, R.layout.spinner_item, accName);
            spinner_taxAuth.setAdapter(arrayAdapter);
            if (!sharedPreferences.getString("taxAuth", "").equals("")) {
                spinner_taxAuth.setSelection(sharedPreferences.getInt("taxAuthPosition", 0));
            }
        } else {
            new TaxAuthority().execute();
        }

        spinner_taxAuth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                editor.putString("taxAuth", taxAuthorityCode.get(i));
                // Besides the code and position, the visible description of the chosen row is
                // saved under "taxAuthname".
                editor.putString("taxAuthname", spinner_taxAuth.getSelectedItem().toString());
                editor.putInt("taxAuthPosition", i);
                editor.commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Tax Province

        if (new DBHelper(ExpensensSettingsActivity.this).GetTaxProvicesCount() > 0) {
            // Reached only when province rows are already stored. Each row supplies a name to show
            // and an id to store. The id is saved under "taxProvinces" and the position under
            // "taxPro".
            ArrayList<String> accName = new ArrayList<>();
            ArrayList<ExpenceseModel> accountModelArrayList = new DBHelper(ExpensensSettingsActivity.this).GetTaxProvinces();
            for (ExpenceseModel glAccountModel : accountModelArrayList) {
                accName.add(glAccountModel.GetTaxprovinceName());
                taxprovincesCode.add(glAccountModel.GetTaxprovinceId());
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ExpensensSettingsActivity.this, R.layout.spinner_item, accName);
            spinner_taxProvice.setAdapter(arrayAdapter);
            if (!sharedPreferences.getString("taxProvinces", "").equals("")) {
                spinner_taxProvice.setSelection(sharedPreferences.getInt("taxPro", 0));
            }
        } else {
            new TaxProvinces().execute();
        }

        spinner_taxProvice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // i indexes taxprovincesCode, which was filled in step with the names in whichever
                // branch set the adapter.
                editor.putString("taxProvinces", taxprovincesCode.get(i));
                editor.putInt("taxPro", i);
                editor.commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        //Currencies
        if (new DBHelper(ExpensensSettingsActivity.this).GetCurrencyCount() > 0) {
            // Reached only when currency rows are already stored. Each row supplies a name to show
            // and a code to store under "Currency", with the position under "CurrencyPos".
            ArrayList<String> currName = new ArrayList<>();
            ArrayList<ExpenceseModel> currencyModelArrayList = new DBHelper(ExpensensSettingsActivity.this).GetCurrecny();
            for (ExpenceseModel glAccountModel : currencyModelArrayList) {
                currName.add(glAccountModel.GetCurrenceName());
                currancyCode.add(glAccountModel.GetCurrenceCode());
            }
            ArrayAdapter<String> currAdapter = new ArrayAdapter<String>(ExpensensSettingsActivity.this, R.layout.spinner_item, currName);
            spinner_currancy.setAdapter(currAdapter);
            if (!sharedPreferences.getString("Currency", "").equals("")) {
                spinner_currancy.setSelection(sharedPreferences.getInt("CurrencyPos", 0));
            }
        } else {
            new Currencies().execute();
        }

        spinner_currancy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Same pattern as the other listeners: spinner position i picks the currency code
                // from currancyCode.
                editor.putString("Currency", currancyCode.get(i));
                editor.putInt("CurrencyPos", i);
                editor.commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    // ---------------------------GI Account--------------------------------//
    public class GIAccount extends AsyncTask<String, String, String> {
        /**
         * Created and shown in onPreExecute on the UI thread, and dismissed in onPostExecute once
         * a reply string arrives.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ExpensensSettingsActivity.this);
            progressDialog.setMessage("Loading... ");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * Runs off the UI thread. The request is a map of "command" plus the api and username from
         * the launching intent, and whatever string makeServiceCall returns is passed on to
         * onPostExecute.
         */
        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> parms = new HashMap<>();
            parms.put("command", "glaccountgroup");
            parms.put("api", api);
            parms.put("username", userName);
            ServiceHandler serviceHandler = new ServiceHandler();
            String response = serviceHandler.makeServiceCall(Constant.api_v2, parms);

            return response;
        }

        /**
         * Runs on the UI thread. The reply must be a JSON object whose "Status" equals "Success".
         * A missing key or unparsable text throws JSONException, which is printed and leaves the
         * spinner without an adapter.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {

                progressDialog.dismiss();

                try {
                    JSONObject object = new JSONObject(s);
                    if (object != null && object.getString("Status").equals("Success")) {

                        ArrayList<String> accName = new ArrayList<>();

                        // The reply's rows are stored, then read back from DBHelper to fill the
                        // spinner.
                        new DBHelper(ExpensensSettingsActivity.this).InsertExpencesSetting(object.getJSONObject("data"), new Handler());
                        ArrayList<GLAccountModel> accountModelArrayList = new DBHelper(ExpensensSettingsActivity.this).ShowExpencesSettings();
                        for (GLAccountModel glAccountModel : accountModelArrayList) {
                            accName.add(glAccountModel.getAccName());
                            backacountCode.add(glAccountModel.getAccCode());
                        }

                            // The adapter is built only after the loop, so its names line up index
                            // by index with the codes just appended to backacountCode.
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ExpensensSettingsActivity.this, R.layout.spinner_item, accName);
                            spinner_GLAccount.setAdapter(arrayAdapter);

                            String message = object.getString("message");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //----------------------------------------------------------------------//

    // ---------------------------Tax Authority--------------------------------//
    public class TaxAuthority extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ExpensensSettingsActivity.this);
            progressDialog.setMessage("Loading... ");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Same request shape as GIAccount, with the "taxauthoritylist" command.
            HashMap<String, String> parms = new HashMap<>();
            parms.put("command", "taxauthoritylist");
            parms.put("api", api);
            parms.put("username", userName);
            ServiceHandler serviceHandler = new ServiceHandler();
            String response = serviceHandler.makeServiceCall(Constant.api_v2, parms);

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    // The dialog closes before parsing starts, so a reply that fails to parse
                    // still removes it.
                    progressDialog.dismiss();

                    JSONObject object = new JSONObject(s);
                    if (object != null && object.getString("Status").equals("Success")) {

                        ArrayList<String> accName = new ArrayList<>();

                        // The rows are stored first and then read back, so the spinner shows what
                        // DBHelper holds. Later visits then take the stored-rows branch in
                        // onCreate instead of calling the server.
                        new DBHelper(ExpensensSettingsActivity.this).InsertTaxAuthurity(object.getJSONObject("data"), new Handler());
                        ArrayList<ExpenceseModel> accountModelArrayList = new DBHelper(ExpensensSettingsActivity.this).GetTaxAuthurity();
                        for (ExpenceseModel glAccountModel : accountModelArrayList) {
                            accName.add(glAccountModel.GetTaxAuthDesc());
                            taxAuthorityCode.add(glAccountModel.GetTaxAuthGLCode());
                        }

                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ExpensensSettingsActivity.this, R.layout.spinner_item, accName);
                            spinner_taxAuth.setAdapter(arrayAdapter);

                            String message = object.getString("message");
                       }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //-----------------------------------------------------------//

    // ---------------------------Tax Provinces--------------------------------//
    public class TaxProvinces extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ExpensensSettingsActivity.this);
            progressDialog.setMessage("Loading... ");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> parms = new HashMap<>();
            // Same request shape, with the "taxprovinceslist" command.
            parms.put("command", "taxprovinceslist");
            parms.put("api", api);
            parms.put("username", userName);
            ServiceHandler serviceHandler = new ServiceHandler();
            String response = serviceHandler.makeServiceCall(Constant.api_v2, parms);

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {

                progressDialog.dismiss();

                try {
                    JSONObject object = new JSONObject(s);
                    if (object != null && object.getString("Status").equals("Success")) {

                        ArrayList<String> accName = new ArrayList<>();

                        // Stores the provinces from "data" and reads them back, appending ids to
                        // taxprovincesCode in the same order as the names.
                        new DBHelper(ExpensensSettingsActivity.this).InsetTaxProvices(object.getJSONObject("data"), new Handler());
                        ArrayList<ExpenceseModel> accountModelArrayList = new DBHelper(ExpensensSettingsActivity.this).GetTaxProvinces();
                        for (ExpenceseModel glAccountModel : accountModelArrayList) {
                            accName.add(glAccountModel.GetTaxprovinceName());
                            taxprovincesCode.add(glAccountModel.GetTaxprovinceId());
                        }

                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ExpensensSettingsActivity.this, R.layout.spinner_item, accName);
                            spinner_taxProvice.setAdapter(arrayAdapter);

                            String message = object.getString("message");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //-----------------------------------------------------------//

    // ---------------------------Currencie--------------------------------//
    public class Currencies extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ExpensensSettingsActivity.this);
            progressDialog.setMessage("Loading... ");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> parms = new HashMap<>();
            // Same request shape, with the "currencieslist" command.
            parms.put("command", "currencieslist");
            parms.put("api", api);
            parms.put("username", userName);
            ServiceHandler serviceHandler = new ServiceHandler();
            String response = serviceHandler.makeServiceCall(Constant.api_v2, parms);

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {

                progressDialog.dismiss();

                try {
                    JSONObject object = new JSONObject(s);
                    if (object != null && object.getString("Status").equals("Success")) {

                        ArrayList<String> accName = new ArrayList<>();

                        // Stores currencies from "data", then reads them back so the names and
                        // currancyCode are filled in matching order before the adapter is set.
                        new DBHelper(ExpensensSettingsActivity.this).InsertCurrency(object.getJSONObject("data"), new Handler());
                        ArrayList<ExpenceseModel> accountModelArrayList = new DBHelper(ExpensensSettingsActivity.this).GetCurrecny();
                        for (ExpenceseModel glAccountModel : accountModelArrayList) {
                            accName.add(glAccountModel.GetCurrenceName());
                            currancyCode.add(glAccountModel.GetCurrenceCode());
                        }

                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ExpensensSettingsActivity.this, R.layout.spinner_item, accName);
                            spinner_currancy.setAdapter(arrayAdapter);

                        String message = object.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //-----------------------------------------------------------//
}
