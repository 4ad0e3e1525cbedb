package com.Welrolix.invoice;

import static com.Welrolix.invoice.ExpenseTest.KEY;
import static com.Welrolix.invoice.ExpenseTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Welrolix.invoice.Activity.Login_Activity;
import com.Welrolix.invoice.Activity.OrderTracking;
import com.Welrolix.invoice.Activity.Sales_Activity;
import com.Welrolix.invoice.Activity.pin_login;
import com.Welrolix.invoice.Model.orderModel;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.PrefUtils;
import com.Welrolix.invoice.Utility.Simple_alert;

import backend.Backend;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Order tracking, with the drawer's summary and logout. */
@RunWith(RobolectricTestRunner.class)
public class OrderTrackingTest {
    private Backend backend;
    private OrderTracking screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(443);
        Constant.network_status = true;
        Constant.network_status_first = true;
        OrderTracking.orderAdpt = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The assigned orders are listed; refresh fetches them again. */
    @Test
    public void ordersListedAndRefreshed() throws Exception {
        open(KEY);
        assertEquals(2, list.getChildCount());
        assertEquals("Alice Brown", text(row(0), R.id.tvCustomerName));
        assertEquals("CARD", text(row(1), R.id.tvPaymentType));

        ((ObjectNode) backend.data().get("orders").get(0)).put("status", "denied");
        screen.findViewById(R.id.refresh_orders).performClick();
        waitFor(() -> list.getChildCount() == 1 && text(row(0), R.id.tvCustomerName).equals("Bob Smith"));
        assertEquals("Bob Smith", text(row(0), R.id.tvCustomerName));
    }

    /** Accept reaches the server, then Process opens the sales screen with the order. */
    @Test
    public void acceptThenProcessOpensSales() throws Exception {
        open(KEY);
        row(0).findViewById(R.id.rdAccepted).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Order Accepted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("accepted", backend.data().at("/orders/0/status").asText());

        row(0).findViewById(R.id.btnprocess).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.invoiceonly).performClick();
        Intent sales = shadowOf(screen).getNextStartedActivity();
        assertEquals(Sales_Activity.class.getName(), sales.getComponent().getClassName());
        assertEquals("INVOICE_ONLY", sales.getStringExtra("action"));
        orderModel order = (orderModel) sales.getSerializableExtra("orderModel");
        assertEquals("ORD-1001", order.getFilename());
        assertEquals(2, order.getOrderln().size());
    }

    /** Deny asks first; yes tells the server about that order alone and drops it from the list. */
    @Test
    public void denyAfterConfirmRemovesOrder() throws Exception {
        ArrayNode orders = (ArrayNode) backend.data().get("orders");
        orders.add(((ObjectNode) orders.get(1).deepCopy()).put("filename", "ORD-1003").put("status", "accepted"));
        open(KEY);
        row(1).findViewById(R.id.rdRejected).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to Deny this order?", text(confirm.getWindow().getDecorView(), R.id.text_dialog));
        confirm.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Order Denied Successfully", ShadowToast.getTextOfLatestToast());
        row(1).performClick();
        for (int n = 0; n < 20; n++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[ORD-1002 denied]", backend.requests().stream().filter(q -> q.path("command").asText().equals("driverorderstatus"))
                .map(q -> q.path("filename").asText() + " " + q.path("status").asText()).collect(Collectors.toList()).toString());
        assertEquals("initiated denied accepted", orders.get(0).get("status").asText() + " " + orders.get(1).get("status").asText()
                + " " + orders.get(2).get("status").asText());
        assertEquals(2, OrderTracking.orderAdpt.getItemCount());
    }

    /** Answering no to the deny question leaves the order as it was. */
    @Test
    public void denyThenNoKeepsOrder() throws Exception {
        open(KEY);
        String before = OrderTracking.orderAdpt.getItem(1).getStatus();
        row(1).findViewById(R.id.rdRejected).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, OrderTracking.orderAdpt.getItem(1).getStatus());
        assertFalse(((RadioButton) row(1).findViewById(R.id.rdRejected)).isChecked());
        assertTrue(backend.requests().stream().noneMatch(q -> q.path("command").asText().equals("driverorderstatus")));
    }

    /** Directions open a maps VIEW intent to the customer's address. */
    @Test
    public void directionsOpenMaps() throws Exception {
        open(KEY);
        row(0).performClick();
        ShadowLooper.idleMainLooper();
        row(0).findViewById(R.id.showdirection).performClick();
        Intent maps = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        Uri uri = maps.getData();
        assertEquals("www.google.com", uri.getHost());
        assertEquals("45 Elm Road,Springfield", uri.getQueryParameter("destination"));
    }

    /** Offline, or a server refusal, shows an alert whose OK closes the screen. */
    @Test
    public void offlineOrRefusedAlertsAndCloses() throws Exception {
        Constant.network_status = false;
        Constant.network_status_first = false;
        screen = Robolectric.buildActivity(OrderTracking.class, intent(KEY)).setup().get();
        assertAlertCloses("An Active Internet Connection is required!, Please check your Internet Connection.");
        assertTrue(backend.requests().isEmpty());

        Constant.network_status = true;
        open("wrong-key");
        assertAlertCloses("Invalid api key");
    }

    /** The drawer's summary shows today's counts and totals. */
    @Test
    public void summaryShowsTodaysSales() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "SalesPro_DATA/RECEIPT");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "Summary.summary"))) {
            w.write("{\"summary\":[{\"date\":\"" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\",\"cash_count\":2,"
                    + "\"Cash_amount\":12.5,\"card_count\":1,\"Card_amount\":6.99,\"unpaid_count\":1,\"Unpaid_amount\":3,"
                    + "\"gift_count\":0,\"Gift_amount\":0,\"cheque_count\":0,\"cheque_amount\":0}]}");
        }
        open(KEY);
        screen.findViewById(R.id.show_nevigation_drawer).performClick();
        screen.findViewById(R.id.layout_sale_summary).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("12.50", text(summary.getWindow().getDecorView(), R.id.tv_cash_amt));
        assertEquals("22.49", text(summary.getWindow().getDecorView(), R.id.tv_total_amount));
        assertEquals("4", text(summary.getWindow().getDecorView(), R.id.tv_total_count));
    }

    /** Logout clears the logged-in flag and shows login, which then does not ask for the PIN. */
    @Test
    public void logoutShowsLoginWithoutPin() throws Exception {
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "pinpassword", "5678");
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "Isuserlogged", "true");
        open(KEY);
        screen.findViewById(R.id.show_nevigation_drawer).performClick();
        screen.findViewById(R.id.layout_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("false", PrefUtils.getString(screen, "Isuserlogged"));
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        Login_Activity shown = Robolectric.buildActivity(Login_Activity.class, login).setup().get();
        Intent next = shadowOf(shown).getNextStartedActivity();
        assertTrue(next == null || !next.getComponent().getClassName().equals(pin_login.class.getName()));
    }

    private void assertAlertCloses(String message) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(message, text(alert.getWindow().getDecorView(), R.id.text_dialog));
        alert.findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    private void open(String api) throws Exception {
        screen = Robolectric.buildActivity(OrderTracking.class, intent(api)).setup().visible().get();
        list = screen.findViewById(R.id.rvOrders);
        waitFor(() -> list.getChildCount() > 0 || ShadowDialog.getLatestDialog() instanceof Simple_alert);
    }

    private static Intent intent(String api) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderTracking.class).putExtra("api", api).putExtra("username", "demo");
    }

    private View row(int i) {
        return list.getChildAt(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
