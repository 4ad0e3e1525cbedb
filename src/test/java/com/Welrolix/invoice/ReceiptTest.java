package com.Welrolix.invoice;

import static com.Welrolix.invoice.SalesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.Welrolix.invoice.Activity.MainActivity;
import com.Welrolix.invoice.Activity.Payment_Activity;
import com.Welrolix.invoice.Activity.RecepitView;
import com.Welrolix.invoice.Activity.home_activity;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.PrefUtils;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Checkout queues the invoice, shows the receipt and counts the day; then the receipt screen. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {
    Backend backend;

    @Before
    public void seed() throws Exception {
        backend = catalogue();
    }

    @After
    public void stop() {
        backend.stop();
    }

    static JSONObject payment() throws Exception {
        return invoice().getJSONArray("payment").getJSONObject(0);
    }

    static JSONObject today() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(receipts(), "Summary.summary").toPath())))
                .getJSONArray("summary").getJSONObject(0);
    }

    @Test
    public void invoiceOnlyQueuesUnpaidInvoiceShowsReceiptAndCountsSummary() throws Exception {
        start(session().putExtra("action", "INVOICE_ONLY"));
        checkout();
        assertEquals("The cart is empty", alert());
        assertFalse(receipts().exists());

        tap("Espresso");
        tap("Espresso");
        checkout();
        assertEquals("makeinvoicewithserial P1001", invoice().getString("command") + " "
                + invoice().getJSONArray("orderlines").getJSONObject(0).getString("stockid"));
        assertEquals("UNPAID 5.25", payment().getString("type") + " " + payment().getString("amount"));
        assertTrue(next(sales, RecepitView.class).getStringExtra("recepit").contains("Espresso\n  2 x 2.63 = 5.25"));
        assertTrue(sales.isFinishing());
        assertEquals("1 5.25", today().getInt("unpaid_count") + " " + today().getDouble("Unpaid_amount"));
    }

    @Test
    public void cashPaymentGivesChangeQueuesPaidInvoiceAndOpensDrawer() throws Exception {
        PrefUtils.setInt(RuntimeEnvironment.getApplication(), "checked_cash_drawer", 1);
        start(session().putExtra("action", "INVOICE_AND_PAY"));
        tap("Espresso");
        checkout();
        Dialog pay = ShadowDialog.getLatestDialog();
        TextView tendered = pay.findViewById(R.id.ed_tendered);
        tendered.setText("2");
        pay.findViewById(R.id.bt_cash).performClick();
        assertEquals("Cash tendered is less than the total", alert());
        tendered.setText("10");
        assertEquals("Change: 7.37", ((TextView) pay.findViewById(R.id.tv_change)).getText().toString());
        pay.findViewById(R.id.bt_cash).performClick();

        assertEquals("makeinvoice", invoice().getString("command"));
        assertEquals("CASH 2.63 10.00 7.37", payment().getString("type") + " " + payment().getString("amount") + " "
                + payment().getString("cashTendered") + " " + payment().getString("change"));
        assertEquals("Open_drawer", next(sales, MainActivity.class).getStringExtra("action_cash_drawer"));
        assertTrue(next(sales, RecepitView.class).getStringExtra("recepit").contains("Change: 7.37"));
        assertEquals("1 2.63", today().getInt("cash_count") + " " + today().getDouble("Cash_amount"));
    }

    @Test
    public void cardPaymentRunsOnPaxThroughMainActivity() throws Exception {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insert_setting("Check_box", "one", "check", "name ='Check_box'");
        db.closeDb();
        start(session().putExtra("action", "INVOICE_AND_PAY"));
        Constant.network_status_first = false; // MainActivity's offline branch: no back-office page
        tap("Espresso");
        checkout();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_card).performClick();
        Intent toMain = next(sales, MainActivity.class);
        assertEquals("Sale_evm_print 263", toMain.getStringExtra("action") + " " + toMain.getStringExtra("Amount"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent toPax = next(main, Payment_Activity.class);
        Payment_Activity pax = Robolectric.buildActivity(Payment_Activity.class, toPax).setup().get();
        await(pax::isFinishing);
        shadowOf(main).receiveResult(toPax, shadowOf(pax).getResultCode(), shadowOf(pax).getResultIntent());
        assertTrue(main.isFinishing());
        shadowOf(sales).receiveResult(toMain, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());

        assertEquals("CARD 2.63", payment().getString("type") + " " + payment().getString("amount"));
        assertTrue(next(sales, RecepitView.class).getStringExtra("recepit").contains("Card ref: " + payment().getString("cardRefNum")));
        assertEquals("1 2.63", today().getInt("card_count") + " " + today().getDouble("Card_amount"));
    }

    @Test
    public void receiptShownPrintsAndGoesHome() throws Exception {
        start(session().putExtra("action", "INVOICE_ONLY"));
        tap("Potato Chips");
        checkout();
        RecepitView receipt = Robolectric.buildActivity(RecepitView.class, next(sales, RecepitView.class)).setup().get();
        File page = new File(receipt.getFilesDir(), "Receipt.html");
        assertEquals("file:///" + page, shadowOf((WebView) receipt.findViewById(R.id.web_recepit)).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(page.toPath())).contains("Potato Chips\n  1 x 1.50 = 1.50"));

        receipt.findViewById(R.id.bt_print).performClick();
        Intent print = next(receipt, MainActivity.class);
        assertEquals("Sale_print", print.getStringExtra("action"));
        assertTrue(print.getStringExtra("Receipt_data").contains("TOTAL: 1.50"));
        receipt.findViewById(R.id.bt_home).performClick();
        assertEquals("demo", next(receipt, home_activity.class).getStringExtra("username"));
        assertTrue(receipt.isFinishing());
        assertFalse(page.exists());
    }
}
