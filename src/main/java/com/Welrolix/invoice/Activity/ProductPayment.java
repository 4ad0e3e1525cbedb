package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Welrolix.invoice.Model.MainActivityModel;
import com.Welrolix.invoice.Model.Original_price_model;
import com.Welrolix.invoice.Model.ProductPaymentModel;
import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Products bought from a supplier into a location: the lines are queued as a .propay file, which
 * POS_Service posts.
 */
public class ProductPayment extends Activity {
    Spinner sp_supplier, sp_location, sp_product;
    EditText ed_qty, ed_price;
    TextView tv_Total;
    ArrayList<ProductPaymentModel> suppliers, locations;
    ArrayList<MainActivityModel> products;
    ArrayList<String> lineText = new ArrayList<>();
    ArrayAdapter<String> lineAdapter;
    JSONArray lines = new JSONArray();
    double total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_payment);
        sp_supplier = (Spinner) findViewById(R.id.sp_supplier);
        sp_location = (Spinner) findViewById(R.id.sp_location);
        sp_product = (Spinner) findViewById(R.id.sp_product);
        ed_qty = (EditText) findViewById(R.id.ed_qty);
        ed_price = (EditText) findViewById(R.id.ed_price);
        tv_Total = (TextView) findViewById(R.id.tv_Total);

        DBHelper dbHelper = new DBHelper(this);
        suppliers = dbHelper.ShowSupplier();
        locations = dbHelper.ShowLocation();
        products = dbHelper.ShowExpProduct("1");
        dbHelper.closeDb();
        ArrayList<String> names = new ArrayList<>();
        for (ProductPaymentModel supplier : suppliers) names.add(supplier.getSupplierName());
        sp_supplier.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, names));
        names = new ArrayList<>();
        for (ProductPaymentModel location : locations) names.add(location.GetLocatName());
        sp_location.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, names));
        names = new ArrayList<>();
        for (MainActivityModel product : products) names.add(product.getProductName());
        sp_product.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, names));
        sp_product.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ed_price.setText(money(products.get(i).getActualPrice()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        lineAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, lineText);
        ((ListView) findViewById(R.id.lv_lines)).setAdapter(lineAdapter);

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
        int pos = sp_product.getSelectedItemPosition();
        double qty, price;
        try {
            qty = Double.parseDouble(ed_qty.getText().toString());
            price = Double.parseDouble(ed_price.getText().toString());
        } catch (NumberFormatException e) {
            qty = 0;
            price = 0;
        }
        if (pos < 0 || qty <= 0) {
            Toast.makeText(this, R.string.exp_enter_qty, Toast.LENGTH_LONG).show();
            return;
        }
        MainActivityModel product = products.get(pos);
        Original_price_model line = new Original_price_model(product.getProductName(), qty, product.getProductCode(), price, product.getProductTaxAmt());
        double amount = line.getProdcutPrice() * qty;
        total += amount;
        try {
            lines.put(new JSONObject().put("stockid", line.getProductCode()).put("description", line.getProductName())
                    .put("units", product.getproductUnits()).put("Qty", qty).put("price", money(price))
                    .put("taxrate", product.getProductTaxAmt()).put("total", money(amount)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        lineText.add(line.getProductName() + "  " + qty + " x " + money(line.getProdcutPrice()) + " = " + money(amount));
        lineAdapter.notifyDataSetChanged();
        tv_Total.setText(money(total));
        ed_qty.setText("");
    }

    private void save() {
        if (lines.length() == 0 || sp_supplier.getSelectedItemPosition() < 0 || sp_location.getSelectedItemPosition() < 0) {
            Toast.makeText(this, R.string.exp_nothing_to_save, Toast.LENGTH_LONG).show();
            return;
        }
        ProductPaymentModel supplier = suppliers.get(sp_supplier.getSelectedItemPosition());
        ProductPaymentModel location = locations.get(sp_location.getSelectedItemPosition());
        SharedPreferences sp = getSharedPreferences("expSettings", MODE_PRIVATE);
        String refno = String.valueOf(System.currentTimeMillis());
        try {
            JSONObject object = new JSONObject().put("command", "productpayment")
                    .put("api", getIntent().getStringExtra("api")).put("username", getIntent().getStringExtra("username"))
                    .put("refno", refno).put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                    .put("suppliercode", supplier.getSupplierCode()).put("suppliername", supplier.getSupplierName())
                    .put("locationcode", location.GetLocatCode()).put("currency", sp.getString("Currency", ""))
                    .put("bankaccount", sp.getString("GLAccount", "")).put("taxauthority", sp.getString("taxAuth", ""))
                    .put("taxprovince", sp.getString("taxProvinces", "")).put("lines", lines).put("total", money(total));
            write(new File(Environment.getExternalStorageDirectory() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT"),
                    refno + ".propay", object.toString());
            Toast.makeText(this, R.string.exp_saved, Toast.LENGTH_LONG).show();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.exp_save_failed, Toast.LENGTH_LONG).show();
        }
    }

    static void write(File dir, String name, String content) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(content);
            writer.close();
        } catch (Exception e) {
            try {
                writer.close();
            } catch (Exception ignored) {
            }
            file.delete();
            throw e;
        }
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
