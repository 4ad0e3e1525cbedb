package com.Welrolix.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Welrolix.invoice.Activity.Diagnostics;
import com.Welrolix.invoice.Activity.ExpensensSettingsActivity;
import com.Welrolix.invoice.Activity.Login_Activity;
import com.Welrolix.invoice.Activity.Logview_activity;
import com.Welrolix.invoice.Activity.OrderTracking;
import com.Welrolix.invoice.Activity.PayBills;
import com.Welrolix.invoice.Activity.PinSettingsActivity;
import com.Welrolix.invoice.Activity.Printer_Setting_Activity;
import com.Welrolix.invoice.Activity.ProductPayment;
import com.Welrolix.invoice.Activity.Sales_Activity;
import com.Welrolix.invoice.Activity.Setting_Activity;
import com.Welrolix.invoice.Activity.Splash_Activity;
import com.Welrolix.invoice.Activity.Sync_Activity;
import com.Welrolix.invoice.Activity.home_activity;
import com.Welrolix.invoice.Activity.pin_login;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.LocationService;
import com.Welrolix.invoice.Utility.PrefUtils;

import backend.Backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileWriter;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The home screen as the PIN screen opens it after a sync. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String API = "7f3k9q2w-demo-pos-key";
    private Backend backend;
    private home_activity home;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(443);
        Constant.network_status = true;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DBHelper db = new DBHelper(app);
        db.insert_setting("api", API, "authenticate", "name ='api'");
        db.insert_Countries("{\"data\":{\"Status\":\"Success\",\"data\":{\"0\":\"Canada\",\"1\":\"India\"}}}");
        PrefUtils.setString(app, "Isuserlogged", "true");
        PrefUtils.setString(app, "pinpassword", "4321");
        home = Robolectric.buildActivity(home_activity.class, new Intent().putExtra("api", API)
                .putExtra("comman", "listitemsbylimit").putExtra("username", "demo")).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String tap(int id) {
        home.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String alert() {
        return text(ShadowDialog.getLatestDialog(), R.id.text_dialog);
    }

    private ObjectNode request(String command) throws InterruptedException {
        for (int n = 0; n < 100; n++) {
            ShadowLooper.idleMainLooper();
            for (ObjectNode q : backend.requests()) if (q.path("command").asText().equals(command)) return q;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void drawerItemsAndCardsOpenTheirScreens() {
        home.findViewById(R.id.show_nevigation_drawer).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.sliding_1).getVisibility());
        assertEquals(home_activity.class.getName(), tap(R.id.layout_dashbord));
        assertEquals(Setting_Activity.class.getName(), tap(R.id.layout_Emv_Settings));
        assertEquals(Printer_Setting_Activity.class.getName(), tap(R.id.layout_printer_Settings));
        assertEquals(Logview_activity.class.getName(), tap(R.id.layout_sale_log));
        assertEquals(ExpensensSettingsActivity.class.getName(), tap(R.id.layout_expenseSetting));
        assertEquals(PinSettingsActivity.class.getName(), tap(R.id.layout_changepin));
        assertEquals(Diagnostics.class.getName(), tap(R.id.layout_diagnostics));
        assertNull(tap(R.id.layout_data_sync));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(Sync_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Without default expense settings the expense cards lead to them first.
        assertNull(tap(R.id.crd_pro_payment));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(ExpensensSettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.getSharedPreferences("expSettings", Context.MODE_PRIVATE).edit().putString("Currency", "USD").commit();
        assertEquals(ProductPayment.class.getName(), tap(R.id.crd_pro_payment));
        assertEquals(PayBills.class.getName(), tap(R.id.crd_paybill));
        assertEquals(OrderTracking.class.getName(), tap(R.id.crd_orderTracker));
        assertEquals(Sales_Activity.class.getName(), tap(R.id.crd_create_invoice));
        assertEquals(Sales_Activity.class.getName(), tap(R.id.crd_invoice_pay));
        assertTrue(home.isFinishing());
    }

    @Test
    public void todaysSummaryShowsCountsAndTotals() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "SalesPro_DATA/RECEIPT");
        dir.mkdirs();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        try (FileWriter w = new FileWriter(new File(dir, "Summary.summary"))) {
            w.write("{\"summary\":[{\"date\":\"" + today + "\",\"cash_count\":2,\"Cash_amount\":12.5,\"card_count\":1,"
                    + "\"Card_amount\":20,\"unpaid_count\":1,\"Unpaid_amount\":7.25,\"gift_count\":0,\"Gift_amount\":0,"
                    + "\"cheque_count\":0,\"cheque_amount\":0}]}\n");
        }
        tap(R.id.layout_sale_summary);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("2", text(d, R.id.tv_cash_count));
        assertEquals("12.50", text(d, R.id.tv_cash_amt));
        assertEquals("20.00", text(d, R.id.tv_card_amount));
        assertEquals("7.25", text(d, R.id.tv_unpaid_amount));
        assertEquals("4", text(d, R.id.tv_total_count));
        assertEquals("39.75", text(d, R.id.tv_total_amount));
    }

    @Test
    public void addCustomerReachesServerAndLocalTable() throws Exception {
        tap(R.id.crd_add_custmor);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_cust_phone)).setText("5550199");
        form.findViewById(R.id.bt_addcust_save).performClick();
        assertEquals("Please Enter Customer Name", alert());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) form.findViewById(R.id.et_custname)).setText("Dana Lee");
        ((EditText) form.findViewById(R.id.et_cust_phone)).setText("");
        form.findViewById(R.id.bt_addcust_save).performClick();
        assertEquals("Please Enter Customer either Email id or Phone number", alert());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) form.findViewById(R.id.et_cust_phone)).setText("5550199");
        form.findViewById(R.id.bt_addcust_save).performClick();
        ObjectNode sent = request("addcustomer");
        assertEquals("Dana Lee", sent.path("customerName").asText());
        assertEquals("na", sent.path("customerEmail").asText());
        assertEquals("Canada", sent.path("customerCountry").asText());
        assertEquals("demo", sent.path("user").asText());
        for (int n = 0; n < 20 && form.isShowing(); n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(form.isShowing());
        assertEquals("Customer Dana Lee added with code C004", alert());
        Cursor c = new DBHelper(home).getReadableDatabase().rawQuery(
                "select Cust_code, Cust_phone from tbl_welrolix_customer where Cust_name = ?", new String[]{"Dana Lee"});
        assertTrue(c.moveToFirst());
        assertEquals("C004", c.getString(0));
        assertEquals("5550199", c.getString(1));
        c.close();
        assertEquals(1, backend.requests().stream().filter(q -> q.path("command").asText().equals("addcustomer")).count());
    }

    @Test
    public void customerSyncReplacesLocalCustomersWithTheServers() throws Exception {
        ((ArrayNode) backend.data().get("customers")).addObject().put("customerCode", "C900").put("customerName", "Ravi Shah")
                .put("customerEmail", "ravi@example.com").put("customerPhone", "5550123");
        tap(R.id.layout_custmer_sync);
        assertEquals("Do you want to sync custmer", alert());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("", request("getDebtorsListbyMobile").path("phone").asText("-"));
        Cursor c = null;
        for (int n = 0; n < 40 && (c == null || c.getCount() == 0); n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            c = new DBHelper(home).getReadableDatabase().rawQuery(
                    "select Cust_code from tbl_welrolix_customer where Cust_name = ?", new String[]{"Ravi Shah"});
        }
        assertTrue(c.moveToFirst());
        assertEquals("C900", c.getString(0));
        c.close();
    }

    @Test
    public void logoutShowsStartScreenAndNoPinNext() {
        tap(R.id.layout_logout);
        assertEquals("Do you want to Logout..!", alert());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(Splash_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("false", PrefUtils.getString(home, "Isuserlogged"));

        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertFalse(next != null && next.getComponent().getClassName().equals(pin_login.class.getName()));
    }

    @Test
    public void openingHomeStartsLocationServiceWhichReportsLocations() throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        assertEquals(API, started.getStringExtra("api"));
        assertEquals("demo", started.getStringExtra("username"));

        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(43.65);
        at.setLongitude(-79.38);
        shadowOf(lm).simulateLocation(at);
        assertEquals("43.65", request("updatelocation").path("latitude").asText());
        for (int n = 0; n < 10; n++) Thread.sleep(50);
        assertEquals(1, backend.data().get("positions").size());
        assertEquals("demo", backend.data().get("positions").get(0).path("username").asText());
    }

    @Test
    public void backAsksThenLeaves() {
        home.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Close Application ?", shadowOf(ask).getTitle().toString());
        SecurityManager before = System.getSecurityManager();
        final int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, exit[0]);
        assertEquals(Intent.CATEGORY_HOME, shadowOf(home).getNextStartedActivity().getCategories().iterator().next());
        assertTrue(home.isFinishing());
    }
}
