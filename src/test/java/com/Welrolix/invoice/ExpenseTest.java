package com.Welrolix.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.Welrolix.invoice.Activity.ExpensensSettingsActivity;
import com.Welrolix.invoice.Activity.PayBills;
import com.Welrolix.invoice.Activity.ProductPayment;
import com.Welrolix.invoice.Utility.DBHelper;

import backend.Backend;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Expense settings, product payment and pay bills. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseTest {
    static final String KEY = "7f3k9q2w-demo-pos-key";
    private Backend backend;
    private SharedPreferences exp;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(443);
        exp = RuntimeEnvironment.getApplication().getSharedPreferences("expSettings", 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Nothing synced yet, so the four lists come from the stand-in; each pick is kept in expSettings. */
    @Test
    public void settingsFetchedPickedAndSaved() throws Exception {
        ExpensensSettingsActivity a = open(ExpensensSettingsActivity.class);
        Spinner gl = a.findViewById(R.id.spiner_GLAccount), auth = a.findViewById(R.id.spinner_TaxAuthority),
                prov = a.findViewById(R.id.spiner_TaxProvince), cur = a.findViewById(R.id.spiner_currancy);
        waitFor(() -> cur.getAdapter() != null);
        assertEquals(4, gl.getCount());
        assertEquals("PST 8%", auth.getItemAtPosition(1));
        assertEquals("Quebec", prov.getItemAtPosition(1));
        assertEquals("Pound Sterling", cur.getItemAtPosition(2));

        gl.setSelection(1);
        auth.setSelection(1);
        prov.setSelection(1);
        cur.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals("6100", exp.getString("GLAccount", ""));
        assertEquals("2310", exp.getString("taxAuth", ""));
        assertEquals("PST 8%", exp.getString("taxAuthname", ""));
        assertEquals("2", exp.getString("taxProvinces", ""));
        assertEquals("GBP", exp.getString("Currency", ""));

        a.findViewById(R.id.bt_Save).performClick();
        assertEquals("Expense Settings saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /** With synced tables nothing is fetched and the saved choices are shown again. */
    @Test
    public void syncedListsShownWithSavedChoices() throws Exception {
        seed();
        exp.edit().putString("GLAccount", "6200").putInt("GLAccountPosition", 2).putString("Currency", "EUR")
                .putInt("CurrencyPos", 1).commit();
        int sent = backend.requests().size();
        ExpensensSettingsActivity a = open(ExpensensSettingsActivity.class);
        ShadowLooper.idleMainLooper();
        assertEquals("Rent", ((Spinner) a.findViewById(R.id.spiner_GLAccount)).getSelectedItem());
        assertEquals("Euro", ((Spinner) a.findViewById(R.id.spiner_currancy)).getSelectedItem());
        assertEquals(2, ((Spinner) a.findViewById(R.id.spinner_TaxAuthority)).getCount());
        assertEquals(sent, backend.requests().size());
    }

    /** Products bought from a supplier into a location are queued as a .propay file. */
    @Test
    public void productPaymentQueued() throws Exception {
        seed();
        exp.edit().putString("Currency", "USD").commit();
        ProductPayment a = open(ProductPayment.class);
        ((Spinner) a.findViewById(R.id.sp_supplier)).setSelection(1);
        ((Spinner) a.findViewById(R.id.sp_location)).setSelection(1);
        addProduct(a, 0, "2");
        addProduct(a, 2, "3");
        assertEquals("39.30", ((TextView) a.findViewById(R.id.tv_Total)).getText().toString());

        a.findViewById(R.id.bt_save).performClick();
        JSONObject q = queued(".propay");
        assertEquals("productpayment", q.getString("command"));
        assertEquals("S02", q.getString("suppliercode"));
        assertEquals("LOC2", q.getString("locationcode"));
        assertEquals("USD", q.getString("currency"));
        assertEquals(KEY, q.getString("api"));
        JSONArray lines = q.getJSONArray("lines");
        assertEquals(2, lines.length());
        assertEquals("I2001", lines.getJSONObject(0).getString("stockid"));
        assertEquals("36.00", lines.getJSONObject(0).getString("total"));
        assertEquals("I2003", lines.getJSONObject(1).getString("stockid"));
        assertEquals("39.30", q.getString("total"));
        assertTrue(a.isFinishing());
    }

    /** A line needs a quantity, and nothing is queued without lines. */
    @Test
    public void productPaymentRefusesEmptyInput() throws Exception {
        seed();
        ProductPayment a = open(ProductPayment.class);
        a.findViewById(R.id.bt_add).performClick();
        assertEquals(a.getString(R.string.exp_enter_qty), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.bt_save).performClick();
        assertEquals(a.getString(R.string.exp_nothing_to_save), ShadowToast.getTextOfLatestToast());
        assertFalse(receipts().exists());
    }

    /** Expense lines with tax are listed through GLCartAdapter, totalled and queued as a .paybill file. */
    @Test
    public void billsTotalledAndQueued() throws Exception {
        seed();
        exp.edit().putString("taxAuth", "2300").putString("taxAuthname", "GST 5%").putString("Currency", "USD")
                .putString("GLAccount", "5000").commit();
        PayBills a = open(PayBills.class);
        Spinner account = a.findViewById(R.id.sp_account);
        assertEquals(3, account.getCount());
        account.setSelection(1);
        ((EditText) a.findViewById(R.id.ed_amount)).setText("100");
        ((EditText) a.findViewById(R.id.ed_tax)).setText("5");
        a.findViewById(R.id.bt_add).performClick();
        account.setSelection(2);
        ((EditText) a.findViewById(R.id.ed_amount)).setText("50");
        a.findViewById(R.id.bt_add).performClick();

        LinearLayout rows = a.findViewById(R.id.layout_lines);
        assertEquals(2, rows.getChildCount());
        assertEquals("6100 - Office Supplies", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_glCode)).getText().toString());
        assertEquals("2300-GST 5%", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_gltaxcode)).getText().toString());
        assertTrue(rows.getChildAt(0).findViewById(R.id.layout_tax).isShown());
        assertFalse(rows.getChildAt(1).findViewById(R.id.layout_tax).isShown());
        assertEquals("155.00", ((TextView) a.findViewById(R.id.tv_Total)).getText().toString());

        a.findViewById(R.id.bt_save).performClick();
        JSONObject q = queued(".paybill");
        assertEquals("paybills", q.getString("command"));
        assertEquals("155.00", q.getString("total"));
        assertEquals("5000", q.getString("bankaccount"));
        JSONObject first = q.getJSONArray("lines").getJSONObject(0);
        assertEquals("6100", first.getString("glcode"));
        assertEquals("5.00", first.getString("tax"));
        assertEquals("2300", first.getString("taxauthority"));
        assertEquals("6200", q.getJSONArray("lines").getJSONObject(1).getString("glcode"));
    }

    private void addProduct(ProductPayment a, int product, String qty) {
        ((Spinner) a.findViewById(R.id.sp_product)).setSelection(product);
        ShadowLooper.idleMainLooper();
        ((EditText) a.findViewById(R.id.ed_qty)).setText(qty);
        a.findViewById(R.id.bt_add).performClick();
    }

    /** Fills the expense tables as Sync_Activity does, from the stand-in's lists. */
    private void seed() throws Exception {
        JSONObject d = new JSONObject(backend.data().toString());
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        Handler h = new Handler(Looper.getMainLooper());
        db.InsertSupplier(d, h);
        db.InsertLocation(d, h);
        db.InsertExpencesSetting(d, h);
        db.InsertTaxAuthurity(d, h);
        db.InsetTaxProvices(d, h);
        db.InsertCurrency(d, h);
        DBHelper.Exptotalproducts = 0;
        DBHelper.Exppagelimit = 2000;
        db.InsertExpencesProList(KEY, "demo", h);
        db.closeDb();
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("api", KEY).putExtra("username", "demo");
        return Robolectric.buildActivity(type, in).setup().visible().get();
    }

    private static File receipts() {
        return new File(Environment.getExternalStorageDirectory(), "SalesPro_DATA/RECEIPT");
    }

    private static JSONObject queued(String ext) throws Exception {
        File[] files = receipts().listFiles((dir, name) -> name.endsWith(ext));
        assertEquals(1, files.length);
        return new JSONObject(new String(Files.readAllBytes(files[0].toPath())));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}
