package com.Welrolix.invoice.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Welrolix.invoice.Adpter.Customer_list_adpter;
import com.Welrolix.invoice.Model.CategoryModel;
import com.Welrolix.invoice.Model.CustomerModel;
import com.Welrolix.invoice.Model.MainActivityModel;
import com.Welrolix.invoice.Model.orderModel;
import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.PrefUtils;
import com.Welrolix.invoice.Utility.ScanActivity;
import com.Welrolix.invoice.Utility.Simple_alert;
import com.Welrolix.invoice.Utility.TabFragment_recycler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The sales screen: one product page per category (first "Popular"), search, cart, customer, and
 * checkout as an unpaid invoice or a paid one (cash, or card through MainActivity and the PAX
 * terminal). Each sale is queued as RECEIPT/refno.invoice for POS_Service and shown by RecepitView.
 */
public class Sales_Activity extends FragmentActivity {
    public static List<String> categori_list_code = new ArrayList<>();
    public static ViewPager viewPager;
    public static EditText edSearchQuery;
    public static TextView select_customer;
    public static int pos_cust;
    public static String selected_cust_click, selected_cust_email, customer_id;
    private final ArrayList<String> categori_list_name = new ArrayList<>();
    private final ArrayList<MainActivityModel> cart = new ArrayList<>();
    private ListView lv_cart;
    private TextView tv_total;
    private Bundle bundle;
    private orderModel order;
    private String refno;
    private double total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);
        bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        edSearchQuery = findViewById(R.id.ed_search);
        select_customer = findViewById(R.id.tv_customer);
        viewPager = findViewById(R.id.pager);
        lv_cart = findViewById(R.id.lv_cart);
        tv_total = findViewById(R.id.tv_total);
        pos_cust = -1;
        selected_cust_click = selected_cust_email = customer_id = "";
        // the product adapter hides the keyboard through the focused view
        edSearchQuery.requestFocus();

        categori_list_code = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(this);
        for (CategoryModel category : dbHelper.show_Category_db()) {
            categori_list_code.add(category.getCategoryCode());
            categori_list_name.add(category.getCategoryName());
        }
        if (!categori_list_code.contains("all")) {
            categori_list_code.add(0, "all");
            categori_list_name.add(0, getString(R.string.sales_popular));
        }
        order = (orderModel) bundle.getSerializable("orderModel");
        if (order != null) {
            cart.addAll(dbHelper.get_product(order.getOrderln()));
            selected_cust_click = order.getCustomerName();
            customer_id = order.getCustName();
            select_customer.setText(selected_cust_click);
        }
        dbHelper.closeDb();

        viewPager.setAdapter(new ProductPages());
        edSearchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // a scanned code ends with a newline
                if (s.toString().contains("\n")) {
                    edSearchQuery.setText(s.toString().replace("\n", ""));
                } else {
                    viewPager.setAdapter(new ProductPages());
                }
            }
        });
        findViewById(R.id.bt_scan).setOnClickListener(v -> startActivity(new Intent(this, ScanActivity.class)));
        findViewById(R.id.bt_scan_customer).setOnClickListener(v ->
                startActivity(new Intent(this, ScanActivity.class).putExtra("SCAN", "CUSTOMER")));
        select_customer.setOnClickListener(v -> pickCustomer());
        lv_cart.setOnItemLongClickListener((parent, view, position, id) -> {
            cart.remove(position);
            refreshCart();
            return true;
        });
        final boolean invoiceOnly = "INVOICE_ONLY".equals(bundle.getString("action"));
        Button bt_checkout = findViewById(R.id.bt_checkout);
        bt_checkout.setText(invoiceOnly ? R.string.sales_invoice : R.string.sales_pay);
        bt_checkout.setOnClickListener(v -> {
            if (cart.isEmpty()) {
                showAlertDialog(getString(R.string.sales_cart_empty));
                return;
            }
            refno = String.valueOf(System.currentTimeMillis());
            if (invoiceOnly) {
                saveSale("UNPAID", "0.00", "", "");
            } else {
                showPayDialog();
            }
        });
        refreshCart();
    }

    /**
     * Adds a product to the cart, or raises the quantity of its line. qty 0 means one piece; a
     * serialised product comes with the picked serial numbers and their count.
     */
    public void populateList(String name, String description, double qty, double price, String code, double actualPrice,
                             double taxPct, double breakupQty, double discount, double actDiscount, double manualDiscount,
                             Integer controlled, Integer serialised, Integer serialCount, String salesCategory,
                             ArrayList<String> serialValues, ArrayList<String> serialKeys) {
        double add = qty > 0 ? qty : 1;
        for (MainActivityModel line : cart) {
            if (line.getProductCode().equals(code)) {
                line.setProdutQuantity(line.getProdutQuantity() + add);
                line.getSerial_pro_key().addAll(serialKeys);
                line.getSerial_pro_value().addAll(serialValues);
                refreshCart();
                return;
            }
        }
        cart.add(new MainActivityModel(name, description, price, add, code, actualPrice, taxPct, breakupQty, discount,
                actDiscount, manualDiscount, serialCount, controlled, serialised, salesCategory,
                new ArrayList<>(serialKeys), new ArrayList<>(serialValues)));
        refreshCart();
    }

    private void refreshCart() {
        ArrayList<String> rows = new ArrayList<>();
        total = 0;
        for (MainActivityModel line : cart) {
            double q = line.getProdutQuantity();
            total += line.getProdcutPrice() * q;
            rows.add(line.getProductName() + "  x" + qty(q) + "  " + money(line.getProdcutPrice() * q)
                    + "\nPrice " + money(line.getActualPrice()) + "  Discount " + money(line.getProductDiscount() * q)
                    + "  Tax " + money(line.get_cal_Product_tax() * q)
                    + (line.getSerial_pro_value().isEmpty() ? "" : "\nS/N " + TextUtils.join(", ", line.getSerial_pro_value())));
        }
        total = Math.round(total * 100) / 100.0;
        lv_cart.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        tv_total.setText("Total: " + money(total));
    }

    private void pickCustomer() {
        DBHelper dbHelper = new DBHelper(this);
        final ArrayList<CustomerModel> customers = dbHelper.show_Customr_db("");
        dbHelper.closeDb();
        final Dialog dialog = new Dialog(this);
        ListView list = new ListView(this);
        list.setAdapter(new Customer_list_adpter(this, customers));
        list.setOnItemClickListener((parent, view, position, id) -> {
            pos_cust = position;
            selected_cust_click = customers.get(position).getCustomerName();
            selected_cust_email = customers.get(position).getCustomerEmail();
            customer_id = customers.get(position).getCustomerCode();
            select_customer.setText(selected_cust_click);
            dialog.dismiss();
        });
        dialog.setContentView(list);
        dialog.show();
    }

    private void showPayDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sales_pay);
        ((TextView) dialog.findViewById(R.id.tv_pay_total)).setText("Total: " + money(total));
        final EditText ed_tendered = dialog.findViewById(R.id.ed_tendered);
        final TextView tv_change = dialog.findViewById(R.id.tv_change);
        ed_tendered.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_change.setText("Change: " + money(tendered(ed_tendered) - total));
            }
        });
        dialog.findViewById(R.id.bt_cash).setOnClickListener(v -> {
            double tendered = tendered(ed_tendered);
            if (tendered < total) {
                showAlertDialog(getString(R.string.sales_short_cash));
                return;
            }
            dialog.dismiss();
            saveSale("CASH", money(tendered), "", "");
        });
        dialog.findViewById(R.id.bt_card).setOnClickListener(v -> {
            DBHelper dbHelper = new DBHelper(this);
            String processor = dbHelper.show_setting("name ='Check_box'");
            dbHelper.closeDb();
            if (!processor.equals("one")) {
                showAlertDialog(getString(R.string.sales_no_pax));
                return;
            }
            dialog.dismiss();
            // MainActivity runs Payment_Activity and hands its result back (amount in cents)
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("action", "Sale_evm_print");
            intent.putExtra("EDC_Type", "CREDIT");
            intent.putExtra("Trans_type", "SALE");
            intent.putExtra("Amount", String.valueOf(Math.round(total * 100)));
            intent.putExtra("ECR_Ref", refno);
            intent.putExtra("Number", refno);
            startActivityForResult(intent, 1000);
        });
        dialog.findViewById(R.id.bt_pay_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1000) return;
        if (data != null && "000000".equals(data.getStringExtra("Result_code"))) {
            saveSale("CARD", money(total), data.getStringExtra("Bogus_Account_Num"), data.getStringExtra("Ref_Num"));
        } else {
            showAlertDialog(getString(R.string.sales_card_declined));
        }
    }

    /**
     * Queues the invoice (command makeinvoicewithserial when unpaid, which POS_Service logs as
     * Unpaid; makeinvoice when paid), writes the receipt page and the day's summary, and shows the
     * receipt.
     */
    private void saveSale(String type, String tendered, String maskedCard, String cardRef) {
        try {
            StringBuilder receipt = new StringBuilder();
            String[] keys = {"Company_name", "address1", "address2", "phone", "email", "Companyno", "Taxno"};
            String[] labels = {"", "", "", "Tel: ", "", "Company No: ", "Tax No: "};
            DBHelper dbHelper = new DBHelper(this);
            for (int i = 0; i < keys.length; i++) {
                String value = dbHelper.show_setting("name ='" + keys[i] + "'");
                if (!value.equals("")) receipt.append(labels[i]).append(value).append("\n");
            }
            dbHelper.closeDb();
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            receipt.append("Invoice: ").append(refno).append("\nDate: ").append(date)
                    .append("\nCustomer: ").append(selected_cust_click).append("\n--------------------------------\n");
            JSONArray lines = new JSONArray();
            double sub = 0, disc = 0, tax = 0;
            for (MainActivityModel line : cart) {
                double q = line.getProdutQuantity();
                sub += line.getActualPrice() * q;
                disc += line.getProductDiscount() * q;
                tax += line.get_cal_Product_tax() * q;
                receipt.append(line.getProductName()).append("\n  ").append(qty(q)).append(" x ")
                        .append(money(line.getProdcutPrice())).append(" = ").append(money(line.getProdcutPrice() * q)).append("\n");
                for (String serial : line.getSerial_pro_value()) receipt.append("  S/N ").append(serial).append("\n");
                lines.put(new JSONObject().put("stockid", line.getProductCode()).put("description", line.getProductName())
                        .put("Qty", q).put("price", money(line.getActualPrice())).put("discount", money(line.getProductDiscount()))
                        .put("taxrate", line.getProductTaxAmt()).put("tax", money(line.get_cal_Product_tax() * q))
                        .put("total", money(line.getProdcutPrice() * q))
                        .put("serialkeys", new JSONArray(line.getSerial_pro_key()))
                        .put("serialnumbers", new JSONArray(line.getSerial_pro_value())));
            }
            receipt.append("--------------------------------\nSubtotal: ").append(money(sub)).append("\nDiscount: ").append(money(disc))
                    .append("\nTax: ").append(money(tax)).append("\nTOTAL: ").append(money(total)).append("\n");
            JSONObject payment = new JSONObject().put("type", type).put("refno", refno).put("amount", money(total));
            if (type.equals("CASH")) {
                String change = money(Double.parseDouble(tendered) - total);
                payment.put("cashTendered", tendered).put("change", change);
                receipt.append("Cash: ").append(tendered).append("\nChange: ").append(change).append("\n");
            } else if (type.equals("CARD")) {
                payment.put("maskedCardNum", maskedCard).put("cardRefNum", cardRef);
                receipt.append("Card: ").append(maskedCard).append("\nCard ref: ").append(cardRef).append("\n");
            } else {
                receipt.append("UNPAID\n");
            }
            JSONObject invoice = new JSONObject()
                    .put("command", type.equals("UNPAID") ? "makeinvoicewithserial" : "makeinvoice")
                    .put("api", bundle.getString("api")).put("username", bundle.getString("username"))
                    .put("invoiceno", refno).put("date", date).put("custCode", customer_id)
                    .put("custName", selected_cust_click).put("custEmail", selected_cust_email)
                    .put("note", order != null ? order.getOrderNote() : "").put("orderfilename", order != null ? order.getFilename() : "")
                    .put("orderlines", lines).put("subtotal", money(sub)).put("discount", money(disc)).put("tax", money(tax))
                    .put("total", money(total)).put("payment", new JSONArray().put(payment));

            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT");
            dir.mkdirs();
            write(new File(dir, refno + ".invoice"), invoice.toString());
            String text = receipt.toString();
            write(new File(getFilesDir(), "Receipt.html"), "<html><head><meta charset=\"utf-8\"></head><body><pre>"
                    + TextUtils.htmlEncode(text) + "</pre></body></html>");
            updateSummary(new File(dir, "Summary.summary"), type);

            Intent intent = new Intent(this, RecepitView.class);
            intent.putExtra("recepit", text);
            intent.putExtra("merchant", "MERCHANT COPY\n" + text);
            intent.putExtra("api", bundle.getString("api"));
            intent.putExtra("username", bundle.getString("username"));
            intent.putExtra("useremail", bundle.getString("useremail"));
            intent.putExtra("companyemail", bundle.getString("companyemail"));
            intent.putExtra("custemail", selected_cust_email);
            intent.putExtra("custname", selected_cust_click);
            startActivity(intent);
            if (type.equals("CASH") && PrefUtils.getInt(this, "checked_cash_drawer") == 1) {
                startActivity(new Intent(this, MainActivity.class).putExtra("action_cash_drawer", "Open_drawer"));
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            showAlertDialog(getString(R.string.sales_save_failed));
        }
    }

    /**
     * Adds the sale to today's entry of Summary.summary, which the home and order-tracking summary
     * dialogs read; an entry of an earlier day is replaced.
     */
    private void updateSummary(File file, String type) throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        JSONObject day = new JSONObject();
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                JSONObject last = new JSONObject(br.readLine()).getJSONArray("summary").getJSONObject(0);
                if (last.getString("date").equals(today)) day = last;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String[] counts = {"cash_count", "card_count", "unpaid_count", "gift_count", "cheque_count"};
        String[] amounts = {"Cash_amount", "Card_amount", "Unpaid_amount", "Gift_amount", "cheque_amount"};
        int kind = type.equals("CASH") ? 0 : type.equals("CARD") ? 1 : 2;
        day.put("date", today);
        for (int i = 0; i < counts.length; i++) {
            day.put(counts[i], day.optInt(counts[i]) + (i == kind ? 1 : 0));
            day.put(amounts[i], Math.round((day.optDouble(amounts[i], 0) + (i == kind ? total : 0)) * 100) / 100.0);
        }
        write(file, new JSONObject().put("summary", new JSONArray().put(day)).toString());
    }

    private static void write(File file, String content) throws Exception {
        ProductPayment.write(file.getParentFile(), file.getName(), content);
    }

    private double tendered(EditText ed_tendered) {
        String text = ed_tendered.getText().toString();
        try {
            return text.equals("") ? total : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String qty(double q) {
        return q == Math.rint(q) ? String.valueOf((long) q) : String.valueOf(q);
    }

    private void showAlertDialog(String msg) {
        final Simple_alert smd = new Simple_alert(this, false, true);
        smd.btnok.setOnClickListener(v -> smd.dismiss());
        smd.showDialog(msg);
    }

    private class ProductPages extends FragmentStatePagerAdapter {
        ProductPages() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return new TabFragment_recycler();
        }

        @Override
        public int getCount() {
            return categori_list_code.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categori_list_name.get(position);
        }
    }
}
