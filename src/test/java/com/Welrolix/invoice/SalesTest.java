package com.Welrolix.invoice;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Welrolix.invoice.Activity.OrderTracking;
import com.Welrolix.invoice.Activity.Pro_Description;
import com.Welrolix.invoice.Activity.Sales_Activity;
import com.Welrolix.invoice.Activity.home_activity;
import com.Welrolix.invoice.Adpter.Recycler_view_adpter;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.ScanActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import me.dm7.barcodescanner.zbar.Result;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sales screen, its cart, scans and customers; helpers shared with ReceiptTest. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {
    static final String KEY = "7f3k9q2w-demo-pos-key";
    static Sales_Activity sales;
    Backend backend;

    @Before
    public void seed() throws Exception {
        backend = catalogue();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Starts the backend and syncs its catalogue as Sync_Activity does. */
    static Backend catalogue() throws Exception {
        Backend backend = Backend.start(443);
        Constant.network_status = Constant.network_status_first = true;
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insert_setting("api", KEY, "api", "name='api'");
        db.insert_setting("username", "demo", "username", "name='username'");
        db.Insert_product_db(KEY, "demo", new Handler(Looper.getMainLooper()));
        db.inseart_categori(KEY, "demo");
        db.closeDb();
        return backend;
    }

    static Intent session() {
        return new Intent().putExtra("api", KEY).putExtra("username", "demo");
    }

    /** Opens the sales screen with the extras home's "Invoice only" / "Invoice & pay" cards send. */
    static void start(Intent intent) {
        sales = Robolectric.buildActivity(Sales_Activity.class, intent).setup().get();
        idleMainLooper();
    }

    static void layout(View v) {
        layout(v, 2000);
    }

    static void layout(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 2000, height);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog)).getText().toString();
    }

    /** The product buttons of the tab shown. */
    static List<TextView> products() {
        List<TextView> out = new ArrayList<>();
        for (Fragment f : sales.getSupportFragmentManager().getFragments())
            if (f.getUserVisibleHint() && f.getView() != null) {
                RecyclerView rv = f.getView().findViewById(R.id.rvNumbers);
                layout(rv);
                for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i).findViewById(R.id.bt_product));
            }
        return out;
    }

    static List<String> names() {
        return products().stream().map(b -> b.getText().toString()).collect(toList());
    }

    static View product(String name) {
        for (TextView b : products()) if (b.getText().toString().equals(name)) return b;
        throw new AssertionError(name + " not in " + names());
    }

    static void tap(String name) {
        // a device keeps the focus on the search box, which the adapter reads to hide the keyboard
        shadowOf(sales).setCurrentFocus(Sales_Activity.edSearchQuery);
        product(name).performClick();
        idleMainLooper();
    }

    static void checkout() {
        sales.findViewById(R.id.bt_checkout).performClick();
        idleMainLooper();
    }

    /** Swipes tab by tab to tab i. */
    static void swipeTo(int i) {
        ViewPager pager = sales.findViewById(R.id.pager);
        while (pager.getCurrentItem() < i) pager.setCurrentItem(pager.getCurrentItem() + 1);
        idleMainLooper();
    }

    static List<String> cart() {
        ListView lv = sales.findViewById(R.id.lv_cart);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) out.add(lv.getItemAtPosition(i).toString());
        return out;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static File receipts() {
        return new File(Environment.getExternalStorageDirectory(), "SalesPro_DATA/RECEIPT");
    }

    /** The one queued .invoice. */
    static JSONObject invoice() throws Exception {
        File[] files = receipts().listFiles((dir, name) -> name.endsWith(".invoice"));
        assertEquals(1, files.length);
        return new JSONObject(new String(Files.readAllBytes(files[0].toPath())));
    }

    static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void homeInvoiceOnlyShowsATabPerCategoryAndSearchFilters() {
        home_activity home = Robolectric.buildActivity(home_activity.class, session()).setup().get();
        home.findViewById(R.id.crd_create_invoice).performClick();
        start(next(home, Sales_Activity.class));

        PagerAdapter tabs = ((ViewPager) sales.findViewById(R.id.pager)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getCount(); i++) titles.add(tabs.getPageTitle(i).toString());
        assertEquals(asList("Popular", "Drinks", "Bakery", "Electronics", "Snacks"), titles);
        assertEquals(asList("Chocolate Bar", "Espresso", "Orange Juice", "Potato Chips"), names());
        swipeTo(1);
        assertEquals(asList("Espresso", "Orange Juice"), names());
        // a tab tap jumps straight to a page that was not built yet
        ((ViewPager) sales.findViewById(R.id.pager)).setCurrentItem(3);
        idleMainLooper();
        assertEquals(asList("Barcode Scanner", "USB Cable"), names());

        Sales_Activity.edSearchQuery.setText("choc");
        idleMainLooper();
        assertEquals(asList("Chocolate Bar"), names());
        assertEquals("Invoice", text(sales, R.id.bt_checkout));
    }

    @Test
    public void tapAddsLinesWithQuantityBreakSerialsFromServerAndLongPressDescribes() throws Exception {
        start(session().putExtra("action", "INVOICE_ONLY"));
        for (int i = 0; i < 4; i++) tap("Orange Juice");
        assertEquals(asList("Orange Juice  x4  12.80\nPrice 3.20  Discount 0.00  Tax 0.00"), cart());
        tap("Orange Juice");
        tap("Espresso");
        assertEquals(asList("Orange Juice  x5  14.40\nPrice 3.20  Discount 1.60  Tax 0.00",
                "Espresso  x1  2.63\nPrice 2.50  Discount 0.00  Tax 0.13"), cart());
        assertEquals("Total: 17.03", text(sales, R.id.tv_total));

        product("Espresso").performLongClick();
        Pro_Description about = Robolectric.buildActivity(Pro_Description.class, next(sales, Pro_Description.class)).setup().get();
        assertEquals("Single shot", text(about, R.id.tv_description));

        for (JsonNode p : backend.data().get("products"))
            if (p.get("productCode").asText().equals("P1005"))
                for (int i = 4; i <= 12; i++) ((ObjectNode) p.get("serials")).put("SR" + i, String.format("SCN-%04d", i));
        swipeTo(3);
        Recycler_view_adpter.Serial_pro_dialog = null;
        tap("Barcode Scanner");
        await(() -> Recycler_view_adpter.Serial_pro_dialog != null && Recycler_view_adpter.Serial_pro_dialog.isShowing());
        ListView serials = Recycler_view_adpter.Serial_pro_dialog.findViewById(R.id.list_serial_pro);
        layout(serials, 300);
        assertTrue(serials.getChildCount() < 12);
        serials.getChildAt(0).findViewById(R.id.rowTextView).performClick();
        serials.getChildAt(2).findViewById(R.id.rowTextView).performClick();
        serials.setSelection(11);
        layout(serials, 300);
        serials.getChildAt(serials.getChildCount() - 1).findViewById(R.id.rowTextView).performClick();
        Recycler_view_adpter.bt_done.performClick();
        assertEquals("Barcode Scanner  x3  307.05\nPrice 89.00  Discount 0.00  Tax 40.05\nS/N SCN-0001, SCN-0003, SCN-0012", cart().get(2));
    }

    void scan(int button, String code) {
        sales.findViewById(button).performClick();
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, next(sales, ScanActivity.class)).setup().get();
        Result result = new Result();
        result.setContents(code);
        scanner.handleResult(result);
        assertTrue(scanner.isFinishing());
        idleMainLooper();
    }

    @Test
    public void scanPutsProductCodeInSearchOrSelectsCustomer() {
        start(session().putExtra("action", "INVOICE_ONLY"));
        scan(R.id.bt_scan, "P1007");
        assertEquals("P1007", Sales_Activity.edSearchQuery.getText().toString());
        assertEquals(asList("Potato Chips"), names());

        scan(R.id.bt_scan_customer, "5550142");
        assertEquals("Alice Brown", text(sales, R.id.tv_customer));
        assertEquals("C002", Sales_Activity.customer_id);
        scan(R.id.bt_scan_customer, "C404");
        assertEquals("Customer Not FoundC404", ShadowToast.getTextOfLatestToast());
        assertEquals("Alice Brown", text(sales, R.id.tv_customer));
    }

    @Test
    public void customerPickedFromSyncedList() {
        start(session().putExtra("action", "INVOICE_ONLY"));
        sales.findViewById(R.id.tv_customer).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        layout(list);
        assertEquals(3, list.getChildCount());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("Bob Smith", text(sales, R.id.tv_customer));
        assertEquals("C003", Sales_Activity.customer_id);
        assertFalse(picker.isShowing());
    }

    @Test
    public void processedOrderOpensSalesWithItsLines() throws Exception {
        OrderTracking.orderAdpt = null;
        OrderTracking orders = Robolectric.buildActivity(OrderTracking.class, session()).setup().get();
        await(() -> OrderTracking.orderAdpt != null);
        RecyclerView list = orders.findViewById(R.id.rvOrders);
        layout(list);
        list.getChildAt(0).findViewById(R.id.rdAccepted).performClick();
        list.getChildAt(0).findViewById(R.id.btnprocess).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.invoiceonly).performClick();
        start(next(orders, Sales_Activity.class));

        assertEquals(asList("Espresso  x2  5.25\nPrice 2.50  Discount 0.00  Tax 0.25",
                "Croissant  x3  5.40\nPrice 1.80  Discount 0.00  Tax 0.00"), cart());
        assertEquals("Alice Brown", text(sales, R.id.tv_customer));
        checkout();
        assertEquals("C002 ORD-1001 10.65", invoice().getString("custCode") + " " + invoice().getString("orderfilename")
                + " " + invoice().getString("total"));
    }
}
