package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.Welrolix.invoice.Adpter.GLCartAdapter;
import com.Welrolix.invoice.Model.GLAccountModel;
import com.Welrolix.invoice.Model.PaybillsModel;
import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Expense lines on GL accounts, taxed with the tax authority of the expense settings: queued as a
 * .paybill file, which POS_Service posts.
 */
public class PayBills extends Activity {
    Spinner sp_paymenttype, sp_account;
    EditText ed_amount, ed_tax;
    LinearLayout layout_lines;
    ArrayList<PaybillsModel> paymentTypes;
    ArrayList<GLAccountModel> accounts;
    ArrayList<GLAccountModel> glLines = new ArrayList<>();
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bills);
        sp_paymenttype = (Spinner) findViewById(R.id.sp_paymenttype);
        sp_account = (Spinner) findViewById(R.id.sp_account);
        ed_amount = (EditText) findViewById(R.id.ed_amount);
        ed_tax = (EditText) findViewById(R.id.ed_tax);
        layout_lines = (LinearLayout) findViewById(R.id.layout_lines);
        sp = getSharedPreferences("expSettings", MODE_PRIVATE);

        DBHelper dbHelper = new DBHelper(this);
        paymentTypes = dbHelper.ShowPaymentType();
        accounts = dbHelper.ShowExpencesCategory("");
        dbHelper.closeDb();
        ArrayList<String> names = new ArrayList<>();
        for (PaybillsModel type : paymentTypes) names.add(type.GetPaymentTypeName());
        sp_paymenttype.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, names));
        names = new ArrayList<>();
        for (GLAccountModel account : accounts) names.add(account.getAccCode() + " - " + account.getAccName());
        sp_account.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, names));

        ((Button) findViewById(R.id.bt_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLine();
            }
        });
        ((Button) findViewById(R.id.bt_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void addLine() {
        int pos = sp_account.getSelectedItemPosition();
        double amount, tax;
        try {
            amount = Double.parseDouble(ed_amount.getText().toString());
            String taxText = ed_tax.getText().toString();
            tax = taxText.equals("") ? 0 : Double.parseDouble(taxText);
        } catch (NumberFormatException e) {
            amount = 0;
            tax = 0;
        }
        if (pos < 0 || amount <= 0 || tax < 0) {
            Toast.makeText(this, R.string.exp_enter_amount, Toast.LENGTH_LONG).show();
            return;
        }
        GLAccountModel account = accounts.get(pos);
        glLines.add(new GLAccountModel(account.getAccName(), account.getAccCode(), amount, tax,
                sp.getString("taxAuth", ""), sp.getString("taxAuthname", "")));
        // Every line is bound once by a new adapter, which writes the total into tv_Total.
        layout_lines.removeAllViews();
        GLCartAdapter adapter = new GLCartAdapter(this, glLines);
        for (int i = 0; i < adapter.getCount(); i++) layout_lines.addView(adapter.getView(i, null, layout_lines));
        ed_amount.setText("");
        ed_tax.setText("");
    }

    private void save() {
        if (glLines.isEmpty()) {
            Toast.makeText(this, R.string.exp_nothing_to_save, Toast.LENGTH_LONG).show();
            return;
        }
        int typePos = sp_paymenttype.getSelectedItemPosition();
        String refno = String.valueOf(System.currentTimeMillis());
        try {
            JSONArray lines = new JSONArray();
            double total = 0;
            for (GLAccountModel line : glLines) {
                total += line.GetGLAmount() + line.GetTaxAmount();
                lines.put(new JSONObject().put("glcode", line.getAccCode()).put("glname", line.getAccType())
                        .put("amount", ProductPayment.money(line.GetGLAmount())).put("taxauthority", line.getTaxAuth())
                        .put("taxauthorityname", line.getTaxAuthname()).put("tax", ProductPayment.money(line.GetTaxAmount())));
            }
            JSONObject object = new JSONObject().put("command", "paybills")
                    .put("api", getIntent().getStringExtra("api")).put("username", getIntent().getStringExtra("username"))
                    .put("refno", refno).put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                    .put("paymenttype", typePos < 0 ? "" : paymentTypes.get(typePos).GetPaymentTypeId())
                    .put("currency", sp.getString("Currency", "")).put("bankaccount", sp.getString("GLAccount", ""))
                    .put("taxprovince", sp.getString("taxProvinces", "")).put("lines", lines).put("total", ProductPayment.money(total));
            ProductPayment.write(new File(Environment.getExternalStorageDirectory() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT"),
                    refno + ".paybill", object.toString());
            Toast.makeText(this, R.string.exp_saved, Toast.LENGTH_LONG).show();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.exp_save_failed, Toast.LENGTH_LONG).show();
        }
    }
}
